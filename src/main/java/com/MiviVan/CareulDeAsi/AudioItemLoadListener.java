package com.MiviVan.CareulDeAsi;

/**
 * Receives the result of resolving the track info of an audio item.
 */
final class AudioItemLoadListener implements TrackDownloader.DownloadListener {
    AudioItemLoadListener(final AudioPlayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    final AudioPlayerActivity owner;
    final AudioItem item;

    @Override
    public final void onResult(TrackResult trackResult) {
        AudioPlayerActivity.handleTrackResult(this.owner, this.item, trackResult);
    }

    /**
     * Any other error code leaves the owner untouched. Nothing here shows an error or resumes
     * playback.
     */
    @Override
    public final void onFailure(String message, int errorCode) {
        // remember the message only for error codes -3 and -1
        if(errorCode == -3 || 
                errorCode == -1) {
            this.owner.errorMessage = message;
        }
    }
};
