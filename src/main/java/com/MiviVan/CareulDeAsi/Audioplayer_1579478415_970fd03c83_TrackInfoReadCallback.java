/*
 * Turns a finished track-info lookup for one item into the info dialog: dialog 3 is removed, the
 * lookup stopped, the info fields filled from the item and the lookup's result, then dialog 2
 * prepared and shown.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_970fd03c83_TrackInfoReadCallback
implements TrackInfoListener {
    Audioplayer_1579478415_970fd03c83_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem audioItem) {
        this.player = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this.player);
        this.player.infoTitle = this.item.title;
        // Without a result, artist, album and genre are set empty rather than left from an earlier
        // track.
        if (trackInfo != null) {
            this.player.infoGenre = trackInfo.genre;
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
        } else {
            this.player.infoGenre = "";
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
        }
        this.player.infoGenre = "";
        // The description shown is the item's description, not its url.
        this.player.infoDescription = this.item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(this.player);
        this.player.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(this.player);
        this.player.showDialog(2);
    }

    final AudioPlayerActivity player;
    final AudioItem item;
}
