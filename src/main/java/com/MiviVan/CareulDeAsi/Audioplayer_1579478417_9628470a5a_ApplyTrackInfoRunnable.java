/*
 * Fallback for one item without lookup data. Title and description come from the item, the other
 * info fields are blanked, and dialog 3 is replaced by dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9628470a5a_ApplyTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity activity;
    final AudioItem item;

    Audioplayer_1579478417_9628470a5a_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this.activity);
        // refreshControls is called here before infoDialogShowing is set to true.
        AudioPlayerActivity.refreshControls(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        // This variant uses item.description, not item.url, for the description field.
        this.activity.infoDescription = this.item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(this.activity);
        this.activity.infoDialogShowing = true;
        this.activity.showDialog(2);
    }
}
