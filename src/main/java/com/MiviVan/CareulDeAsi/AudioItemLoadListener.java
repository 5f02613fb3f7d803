package com.MiviVan.CareulDeAsi;

/**
 * Receives the result of resolving the track info of an audio item.
 */
final class AudioItemLoadListener implements TrackResolver.LoadListener {
    AudioItemLoadListener(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    final AudioplayerActivity owner;
    final AudioItem item;

    @Override
    public final void onLoaded(ResolvedTrackInfo info) {
        this.owner.onTrackResolved(this.item, info);
    }

    /**
     * Any other error code leaves the owner untouched. Nothing here shows an error or resumes
     * playback.
     */
    @Override
    public final void onError(String resolverName, int errorCode) {
        // remember the name only for error codes -3 and -1
        if(errorCode == -3 || 
                errorCode == -1) {
            this.owner.resolverName = resolverName;
        }
    }
};
