package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_0c00473f6b$17 implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1579478416_0c00473f6b activity;

    Audioplayer_1579478416_0c00473f6b$17(Audioplayer_1579478416_0c00473f6b audioplayer_1579478416_0c00473f6b, AudioItem item) {
        this.activity = audioplayer_1579478416_0c00473f6b;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed whether or not track info arrived.
        this.activity.removeDialog(3);
        Audioplayer_1579478416_0c00473f6b.access$5300(this.activity);
        this.activity.infoTitle = this.item.title;
        // With no track info, artist, album and year are blanked so values from an earlier track
        // are not shown. Title and description always come from the item.
        if (trackinfo != null) {
            this.activity.infoArtist = trackinfo.artist;
            this.activity.infoAlbum = trackinfo.album;
            this.activity.infoYear = trackinfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1579478416_0c00473f6b.access$5100(this.activity);
        this.activity.showingTrackInfo = true;
        Audioplayer_1579478416_0c00473f6b.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
