/*
 * Fills the activity's track-info fields from an AudioItem and opens the info dialog, after
 * closing the progress dialog and stopping the lookup.
 */
package com.MiviVan.CareulDeAsi;

final class ShowTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity outer;
    final AudioItem item;

    ShowTrackInfoRunnable(final AudioPlayerActivity outer,
                          final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // 3: progress dialog
        outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(outer);
        AudioPlayerActivity.refreshControls(outer);

        // Only the title and the URL, shown as the description, are known, so the other fields are
        // cleared to drop an earlier track's values.
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";

        outer.infoDescription = item.url;
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        outer.infoDialogShowing = true;

        // 2: track info dialog
        outer.showDialog(2);
    }
}
