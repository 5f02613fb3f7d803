/*
 * Lookup listener that closes dialog 3, stops the lookup and shows dialog 2 filled from the item's
 * title and description plus the lookup's artist, album and genre.
 */
package com.MiviVan.CareulDeAsi;

final class TrackInfoCallback implements TrackInfoListener {
    final AudioPlayerActivity activity;
    final AudioItem audiotrack;

    TrackInfoCallback(AudioPlayerActivity activity, AudioItem audiotrack) {
        this.activity = activity;
        this.audiotrack = audiotrack;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(activity);
        activity.infoTitle = audiotrack.title;
        // A null result still shows the dialog, with empty artist, album and genre.
        if(trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // The comment field is always empty, whatever the lookup returned.
        activity.infoComment = "";
        activity.infoDescription = audiotrack.description;
        AudioPlayerActivity.prepareTrackInfoDialog(activity);
        activity.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(activity);
        activity.showDialog(2);
    }
}
