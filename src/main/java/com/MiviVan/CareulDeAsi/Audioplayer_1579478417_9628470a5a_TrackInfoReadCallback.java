/*
 * Callback for a track info lookup on one item. It removes dialog 3, stops the lookup, copies
 * artist, album and genre from the result, and then shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9628470a5a_TrackInfoReadCallback implements TrackInfoListener {
    final AudioPlayerActivity activity;
    final AudioItem item;

    Audioplayer_1579478417_9628470a5a_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this.activity);
        this.activity.infoTitle = this.item.title;
        // On a null result, artist, album and genre become empty strings rather than null.
        // infoComment is cleared in every case.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        // Description comes from item.description, as in this variant's ApplyTrackInfoRunnable.
        this.activity.infoDescription = this.item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(this.activity);
        // The flag is set before refreshControls and showDialog(2) run.
        this.activity.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(this.activity);
        this.activity.showDialog(2);
    }
}
