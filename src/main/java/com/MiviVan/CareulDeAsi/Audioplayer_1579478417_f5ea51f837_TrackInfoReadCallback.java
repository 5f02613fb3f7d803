/*
 * Handles the answer to a track-info lookup for one AudioItem. It closes dialog 3, stops the
 * lookup, takes the title and URL from the item and artist, album and genre from the answer, and
 * clears the comment. It then prepares the dialog data, raises infoDialogShowing, refreshes the
 * controls and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_f5ea51f837_TrackInfoReadCallback implements TrackInfoListener {
    final AudioPlayerActivity owner;
    final AudioItem item;

    Audioplayer_1579478417_f5ea51f837_TrackInfoReadCallback(final AudioPlayerActivity activity, final AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        owner.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(owner);
        owner.infoTitle = item.title;
        // A null result leaves artist, album and genre empty rather than null.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.url;
        AudioPlayerActivity.prepareTrackInfoDialog(owner);
        // The flag is raised after prepareTrackInfoDialog, so it is already true when
        // refreshControls runs.
        owner.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(owner);
        owner.showDialog(2);
    }
}
