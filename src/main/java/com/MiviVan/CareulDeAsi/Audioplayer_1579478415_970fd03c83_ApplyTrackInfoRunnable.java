package com.MiviVan.CareulDeAsi;

/**
 * Runnable that shows dialog 2 for an item with every info field empty. It matches the null-result
 * track info path, except refreshControls runs before the fields are set rather than after them.
 */
final class Audioplayer_1579478415_970fd03c83_ApplyTrackInfoRunnable
implements Runnable {
    Audioplayer_1579478415_970fd03c83_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem audioItem) {
        this.player = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this.player);
        AudioPlayerActivity.refreshControls(this.player);
        this.player.infoTitle = this.item.title;
        this.player.infoGenre = "";
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoDescription = this.item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(this.player);
        this.player.infoDialogShowing = true;
        this.player.showDialog(2);
    }

    final AudioPlayerActivity player;
    final AudioItem item;
}
