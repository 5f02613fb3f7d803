/*
 * Shows the track info dialog for an audio item using only the item's own title and description,
 * after closing the progress dialog and stopping the lookup.
 */
package com.MiviVan.CareulDeAsi;

final class AudioItemInfoRunnable implements Runnable {
    AudioItemInfoRunnable(final AudioPlayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    final AudioPlayerActivity owner;
    final AudioItem item;

    @Override
    public final void run() {
        // remove progress dialog
        this.owner.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this.owner);
        AudioPlayerActivity.refreshControls(this.owner);

        this.owner.infoTitle = this.item.title;
        // Artist, album, genre and comment are blanked with empty strings, matching the listener's
        // path when no track info arrives.
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        // All info fields are assigned before the dialog is prepared, the same order the listener
        // keeps.
        AudioPlayerActivity.prepareTrackInfoDialog(this.owner);
        this.owner.infoDialogShowing = true;                            // enable info

        // show track info dialog
        this.owner.showDialog(2);
    }
};
