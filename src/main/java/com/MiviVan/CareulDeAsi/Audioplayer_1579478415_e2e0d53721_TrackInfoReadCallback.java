package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_e2e0d53721_TrackInfoReadCallback implements TrackInfoListener {
    final AudioPlayerActivity this$0;
    final AudioItem item;

    Audioplayer_1579478415_e2e0d53721_TrackInfoReadCallback(AudioPlayerActivity this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The player is released before the track fields change and dialog 2 opens. Null track
        // info clears artist, album and genre so values from the previous track are not shown.
        this$0.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this$0);

        this$0.infoTitle = item.title;
        if(trackInfo != null) {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoGenre = trackInfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(this$0);
        this$0.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(this$0);
        this$0.showDialog(2);
    }
}
