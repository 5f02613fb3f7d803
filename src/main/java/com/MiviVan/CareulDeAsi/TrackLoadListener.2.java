package com.MiviVan.CareulDeAsi;

final class TrackLoadListener implements AudioLoader.DownloadListener {
    final Audioplayer_1579478416_ee4b3c9972 outer;
    final AudioItem item;

    TrackLoadListener(final Audioplayer_1579478416_ee4b3c9972 outer,
                      final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onStatus(String path, final int statusCode) {
        // Status codes -3 and -1 record the path in outer.lastTrackPath. All other codes are
        // ignored.
        if (statusCode == -3
                || statusCode == -1) {
            outer.lastTrackPath = path;
        }
    }

    @Override
    public final void onResult(final TrackResult result) {
        outer.onTrackDownloaded(item, result);
    }
}
