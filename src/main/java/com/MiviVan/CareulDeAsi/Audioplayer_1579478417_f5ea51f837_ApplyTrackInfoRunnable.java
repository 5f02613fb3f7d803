/*
 * Runnable that opens dialog 2 for an AudioItem using only its title and URL, with artist, album,
 * genre and comment set to empty strings. Before that it closes dialog 3 and stops the lookup.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_f5ea51f837_ApplyTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity owner;
    final AudioItem item;

    Audioplayer_1579478417_f5ea51f837_ApplyTrackInfoRunnable(final AudioPlayerActivity activity, final AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(owner);
        // refreshControls is called before any info field or infoDialogShowing is assigned, so at
        // that point they still hold whatever they held before this run.
        AudioPlayerActivity.refreshControls(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.url;
        AudioPlayerActivity.prepareTrackInfoDialog(owner);
        owner.infoDialogShowing = true;
        owner.showDialog(2);
    }
}
