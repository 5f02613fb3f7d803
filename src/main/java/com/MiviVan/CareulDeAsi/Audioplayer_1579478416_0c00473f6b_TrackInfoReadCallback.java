package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_0c00473f6b_TrackInfoReadCallback implements TrackInfoListener {
    final AudioItem item;
    final AudioPlayerActivity activity;

    Audioplayer_1579478416_0c00473f6b_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed whether or not track info arrived.
        this.activity.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this.activity);
        this.activity.infoTitle = this.item.title;
        // With no track info, artist, album and genre are blanked so values from an earlier track
        // are not shown. Title and description always come from the item.
        if (trackinfo != null) {
            this.activity.infoArtist = trackinfo.artist;
            this.activity.infoAlbum = trackinfo.album;
            this.activity.infoGenre = trackinfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(this.activity);
        this.activity.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(this.activity);
        this.activity.showDialog(2);
    }
}
