/*
 * Listens to one track download for the activity, passing each result to handleTrackResult with
 * the item it was made for.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_970fd03c83_TrackDownloadCallback
implements TrackDownloader.DownloadListener {
    Audioplayer_1579478415_970fd03c83_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem audioItem) {
        this.player = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        AudioPlayerActivity.handleTrackResult(this.player, this.item, trackResult);
    }

    @Override
    public final void onFailure(String message, int code) {
        // Only codes -3 and -1 store their message; any other code keeps the earlier errorMessage.
        if (code == -3 || code == -1) {
            this.player.errorMessage = message;
        }
    }

    final AudioPlayerActivity player;
    final AudioItem item;
}
