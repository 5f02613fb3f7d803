package com.MiviVan.CareulDeAsi;

/**
 * Forwards results for one audio item to the owning activity.
 */
final class TrackDownloadListener implements TrackDownloader.DownloadListener {
    final Audioplayer_1579478417_f5ea51f837 owner;
    final AudioItem item;

    TrackDownloadListener(final Audioplayer_1579478417_f5ea51f837 activity, final AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackResult(final TrackResult trackResult) {
        Audioplayer_1579478417_f5ea51f837.access$3300(owner, item, trackResult);
    }

    @Override
    public final void onTrackError(final String message, final int code) {
        // Only codes -3 and -1 record the message. All other codes are ignored.
        if (code == -3 || code == -1) {
            owner.trackError = message;
        }
    }
}
