package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9628470a5a$18 implements Runnable {
    final Audioplayer_1579478417_9628470a5a activity;
    final AudioItem item;

    Audioplayer_1579478417_9628470a5a$18(Audioplayer_1579478417_9628470a5a pthis, AudioItem item) {
        this.activity = pthis;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1579478417_9628470a5a.prepareTrackInfo(this.activity);
        Audioplayer_1579478417_9628470a5a.refreshTrackInfoDialog(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoComment = "";
        this.activity.trackInfoDescription = this.item.description;
        Audioplayer_1579478417_9628470a5a.applyTrackInfo(this.activity);
        this.activity.trackInfoChanged = true;
        this.activity.showDialog(2);
    }
}
