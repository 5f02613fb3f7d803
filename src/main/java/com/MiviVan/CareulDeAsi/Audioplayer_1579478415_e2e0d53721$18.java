package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_e2e0d53721$18 implements Runnable {
    final Audioplayer_1579478415_e2e0d53721 this$0;
    final AudioItem item;

    Audioplayer_1579478415_e2e0d53721$18(Audioplayer_1579478415_e2e0d53721 this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }
    @Override
    public final void run() {
        // This path has no track info. Artist, album, genre and comment are cleared, while title
        // and description come from the item.
        this$0.removeDialog(3);
        this$0.releaseAudioPlayer();
        this$0.showAudioNotification();

        this$0.trackTitle = item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackDescription = item.description;
        this$0.setTrackInfoText();
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
