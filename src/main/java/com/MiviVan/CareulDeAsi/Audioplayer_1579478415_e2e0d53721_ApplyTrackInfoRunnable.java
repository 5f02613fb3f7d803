package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_e2e0d53721_ApplyTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity this$0;
    final AudioItem item;

    Audioplayer_1579478415_e2e0d53721_ApplyTrackInfoRunnable(AudioPlayerActivity this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }
    @Override
    public final void run() {
        // This path has no track info. Artist, album, genre and comment are cleared, while title
        // and description come from the item.
        this$0.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this$0);
        AudioPlayerActivity.refreshControls(this$0);

        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(this$0);
        this$0.infoDialogShowing = true;
        this$0.showDialog(2);
    }
}
