/*
 * Routes the download result for the stored item to handleTrackResult and records certain failure
 * messages on the activity.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9628470a5a_TrackDownloadCallback implements TrackDownloader.DownloadListener {
    final AudioPlayerActivity activity;
    final AudioItem item;

    Audioplayer_1579478417_9628470a5a_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        AudioPlayerActivity.handleTrackResult(this.activity, this.item, trackResult);
    }

    @Override
    public final void onFailure(String str, int level) {
        // Only levels -3 and -1 store the message; any other level leaves errorMessage as it was.
        if (level == -3 || level == -1) {
            this.activity.errorMessage = str;
        }
    }
}
