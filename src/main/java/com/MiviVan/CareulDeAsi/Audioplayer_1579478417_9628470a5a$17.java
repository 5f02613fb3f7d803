package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9628470a5a$17 implements TrackInfoListener {
    final Audioplayer_1579478417_9628470a5a activity;
    final AudioItem item;

    Audioplayer_1579478417_9628470a5a$17(Audioplayer_1579478417_9628470a5a pthis, AudioItem item) {
        this.activity = pthis;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1579478417_9628470a5a.prepareTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoComment = "";
        this.activity.trackInfoDescription = this.item.description;
        Audioplayer_1579478417_9628470a5a.applyTrackInfo(this.activity);
        this.activity.trackInfoChanged = true;
        Audioplayer_1579478417_9628470a5a.refreshTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
