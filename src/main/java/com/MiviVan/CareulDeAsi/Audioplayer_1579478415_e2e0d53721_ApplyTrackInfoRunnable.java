/*
 * Shows dialog 2 for one item using only the item's own title and description; artist, album,
 * genre and comment are set empty.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_e2e0d53721_ApplyTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity outer;
    final AudioItem item;

    Audioplayer_1579478415_e2e0d53721_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(outer);
        // Unlike in the read callback, refreshControls is called before the info fields are
        // changed and before infoDialogShowing is set.
        AudioPlayerActivity.refreshControls(outer);

        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        outer.infoDialogShowing = true;
        outer.showDialog(2);
    }
}
