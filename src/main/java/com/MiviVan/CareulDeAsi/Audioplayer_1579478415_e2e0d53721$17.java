package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_e2e0d53721$17 implements TrackInfoListener {
    final Audioplayer_1579478415_e2e0d53721 this$0;
    final AudioItem item;

    Audioplayer_1579478415_e2e0d53721$17(Audioplayer_1579478415_e2e0d53721 this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The player is released before the track fields change and dialog 2 opens. Null track
        // info clears artist, album and genre so values from the previous track are not shown.
        this$0.removeDialog(3);
        this$0.releaseAudioPlayer();

        this$0.trackTitle = item.title;
        if(trackInfo != null) {
            this$0.trackArtist = trackInfo.artist;
            this$0.trackAlbum = trackInfo.album;
            this$0.trackGenre = trackInfo.genre;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackDescription = item.description;
        this$0.setTrackInfoText();
        this$0.trackInfoShown = true;
        this$0.showAudioNotification();
        this$0.showDialog(2);
    }
}
