/*
 * Download listener for one item: results go to AudioPlayerActivity.handleTrackResult along with
 * that item, and failures only record their message.
 */
package com.MiviVan.CareulDeAsi;

final class TrackLoadListener implements TrackDownloader.DownloadListener {
    final AudioPlayerActivity activity;
    final AudioItem audiotrack;

    TrackLoadListener(AudioPlayerActivity activity, AudioItem audiotrack) {
        this.activity = activity;
        this.audiotrack = audiotrack;
    }

    @Override
    public final void onResult(TrackResult trackresult) {
        AudioPlayerActivity.handleTrackResult(activity, audiotrack, trackresult);
    }

    @Override
    public final void onFailure(String message, int code) {
        // Only codes -3 and -1 store the message; any other code is ignored and leaves the earlier
        // errorMessage in place.
        if(code == -3 || code == -1)
            activity.errorMessage = message;
    }
}
