/*
 * Connects one download to the activity: every result goes to handleTrackResult with the stored
 * item, and a failure with code -3 or -1 stores its message.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_0c00473f6b_TrackDownloadCallback implements TrackDownloader.DownloadListener {
    final AudioItem item;
    final AudioPlayerActivity activity;

    Audioplayer_1579478416_0c00473f6b_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackresult) {
        AudioPlayerActivity.handleTrackResult(this.activity, this.item, trackresult);
    }

    @Override
    public final void onFailure(String message, int code) {
        // Other codes return without touching errorMessage, so it still holds the last stored
        // message.
        if (code == -3 || code == -1) {
            this.activity.errorMessage = message;
        }
    }
}
