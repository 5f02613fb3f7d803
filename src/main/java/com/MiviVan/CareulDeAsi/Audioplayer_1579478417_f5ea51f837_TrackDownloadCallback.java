/*
 * Download listener bound to one activity and one AudioItem. It hands each result on with that
 * item and can only store a failure message in errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_f5ea51f837_TrackDownloadCallback implements TrackDownloader.DownloadListener {
    final AudioPlayerActivity owner;
    final AudioItem item;

    Audioplayer_1579478417_f5ea51f837_TrackDownloadCallback(final AudioPlayerActivity activity, final AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onResult(final TrackResult trackResult) {
        AudioPlayerActivity.handleTrackResult(owner, item, trackResult);
    }

    @Override
    public final void onFailure(final String message, final int code) {
        // Any other code, zero and positive values included, is ignored, and errorMessage keeps
        // its earlier value.
        if (code == -3 || code == -1) {
            owner.errorMessage = message;
        }
    }
}
