package com.MiviVan.CareulDeAsi;

/**
 * A fallback that shows only the item's title and description, with artist, album, genre and
 * comment blanked, without waiting for track info.
 */
final class Audioplayer_1579478416_0c00473f6b_ApplyTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final AudioPlayerActivity activity;

    Audioplayer_1579478416_0c00473f6b_ApplyTrackInfoRunnable(AudioPlayerActivity activity,
                                         AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this.activity);
        AudioPlayerActivity.refreshControls(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(this.activity);
        this.activity.infoDialogShowing = true;
        this.activity.showDialog(2);
    }
}
