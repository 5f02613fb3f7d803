/*
 * Listener tied to one activity and item for a track download: onResult passes the result with
 * that item to handleTrackResult, and onFailure may store the message in the activity's
 * errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_ee4b3c9972_TrackDownloadCallback implements TrackDownloader.DownloadListener {
    final AudioPlayerActivity outer;
    final AudioItem item;

    Audioplayer_1579478416_ee4b3c9972_TrackDownloadCallback(final AudioPlayerActivity outer,
                      final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onFailure(String message, final int statusCode) {
        // Status codes -3 and -1 record the message in outer.errorMessage. All other codes are
        // ignored.
        if (statusCode == -3
                || statusCode == -1) {
            // A later -3 or -1 failure overwrites the earlier message.
            outer.errorMessage = message;
        }
    }

    @Override
    public final void onResult(final TrackResult result) {
        AudioPlayerActivity.handleTrackResult(outer, item, result);
    }
}
