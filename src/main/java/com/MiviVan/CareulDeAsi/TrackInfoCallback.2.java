package com.MiviVan.CareulDeAsi;

final class TrackInfoCallback implements TrackInfoListener {
    final Audioplayer_1579478416_ee4b3c9972 outer;
    final AudioItem item;

    TrackInfoCallback(final Audioplayer_1579478416_ee4b3c9972 outer,
                      final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // 3: progress dialog
        outer.removeDialog(3);
        outer.resetProgress();

        outer.infoTitle = item.title;

        // A null trackInfo still shows the dialog, with empty artist, album and year instead of
        // values left from an earlier track.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }

        outer.infoComment = "";
        outer.infoUrl = item.url;

        // All fields are set before updateTrackInfo() and showDialog(2), so the dialog shows this
        // item.
        outer.updateTrackInfo();
        outer.trackInfoShown = true;

        outer.refreshControls();
        // 2: track info dialog
        outer.showDialog(2);
    }
}
