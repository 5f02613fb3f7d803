/*
 * Receives the track info looked up for one item, closes dialog 3, stops the lookup and shows
 * dialog 2 with the activity's info fields set from the item and the result.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_e2e0d53721_TrackInfoReadCallback implements TrackInfoListener {
    final AudioPlayerActivity outer;
    final AudioItem item;

    Audioplayer_1579478415_e2e0d53721_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(outer);

        outer.infoTitle = item.title;
        // With a null result the three metadata fields are blanked; title and description always
        // come from the item.
        if(trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        outer.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(outer);
        outer.showDialog(2);
    }
}
