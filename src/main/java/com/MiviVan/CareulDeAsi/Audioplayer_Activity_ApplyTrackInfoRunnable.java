/*
 * Runnable that replaces dialog 3 with dialog 2, filled only from the item: it stops the lookup
 * and refreshes the controls first, then writes title and description from the item and blanks the
 * four other fields.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_Activity_ApplyTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity outer;
    final AudioItem item;

    Audioplayer_Activity_ApplyTrackInfoRunnable(AudioPlayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this.outer);
        AudioPlayerActivity.refreshControls(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        // The dialog is prepared from the fields just written, and infoDialogShowing is set before
        // showDialog(2) opens it.
        AudioPlayerActivity.prepareTrackInfoDialog(this.outer);
        this.outer.infoDialogShowing = true;
        this.outer.showDialog(2);
    }
}
