/*
 * Runnable that ends a track-info lookup and shows dialog 2 for one item using only its own title
 * and description, with artist, album, genre and comment left empty.
 */
package com.MiviVan.CareulDeAsi;

final class ShowTrackRunnable implements Runnable {
    final AudioPlayerActivity activity;
    final AudioItem audiotrack;

    ShowTrackRunnable(AudioPlayerActivity activity, AudioItem audiotrack) {
        this.activity = activity;
        this.audiotrack = audiotrack;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(activity);
        // Here refreshControls runs before the fields are set, unlike in TrackInfoCallback.
        AudioPlayerActivity.refreshControls(activity);
        activity.infoTitle = audiotrack.title;
        // Empty strings rather than null are stored for the fields the item doesn't supply.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = audiotrack.description;
        AudioPlayerActivity.prepareTrackInfoDialog(activity);
        activity.infoDialogShowing = true;
        activity.showDialog(2);
    }
}
