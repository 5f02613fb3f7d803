package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_ee4b3c9972_TrackInfoReadCallback implements TrackInfoListener {
    final AudioPlayerActivity outer;
    final AudioItem item;

    Audioplayer_1579478416_ee4b3c9972_TrackInfoReadCallback(final AudioPlayerActivity outer,
                      final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // 3: progress dialog
        outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(outer);

        outer.infoTitle = item.title;

        // A null trackInfo still shows the dialog, with empty artist, album and genre instead of
        // values left from an earlier track.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }

        outer.infoComment = "";
        outer.infoDescription = item.url;

        // All fields are set before prepareTrackInfoDialog() and showDialog(2), so the dialog shows this
        // item.
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        outer.infoDialogShowing = true;

        AudioPlayerActivity.refreshControls(outer);
        // 2: track info dialog
        outer.showDialog(2);
    }
}
