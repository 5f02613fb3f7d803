package com.MiviVan.CareulDeAsi;

/**
 * Forwards one track's loader callbacks to the activity.
 */
final class TrackLoadListener implements AudioLoader.DownloadListener {
    final AudioPlayerActivity activity;
    final AudioItem audiotrack;

    TrackLoadListener(AudioPlayerActivity activity, AudioItem audiotrack) {
        this.activity = activity;
        this.audiotrack = audiotrack;
    }

    @Override
    public final void onComplete(TrackResult trackresult) {
        activity.handleTrackResult(audiotrack, trackresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only codes -3 and -1 store the message; all other codes are ignored.
        if(i == -3 || i == -1)
            activity.downloadError = s;
    }
}
