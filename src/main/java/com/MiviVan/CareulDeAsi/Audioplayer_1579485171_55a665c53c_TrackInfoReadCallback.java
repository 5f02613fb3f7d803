/*
 * Handles a track-info answer for one AudioItem. It closes dialog 3, stops the lookup and sets the
 * title from the item and artist, album and genre from the answer. The comment is cleared and the
 * item's description is used. It then prepares the dialog, sets infoDialogShowing, refreshes the
 * controls and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579485171_55a665c53c_TrackInfoReadCallback
        implements TrackInfoListener{
            final AudioPlayerActivity outer;
            final AudioItem audioItem;
    Audioplayer_1579485171_55a665c53c_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem audioitem)
    {
        outer = activity;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(outer);
        outer.infoTitle = audioItem.title;
        if (trackInfo != null)
        {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else
        {
            // without track info, still show the dialog with empty fields
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = audioItem.description;
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        // The flag is raised before refreshControls, so the controls are refreshed while it is
        // already true, and only then is dialog 2 shown.
        outer.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(outer);
        outer.showDialog(2);
    }
}
