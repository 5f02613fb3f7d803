/*
 * Applies received track info for the stored item to the activity. It closes dialog 3, stops the
 * lookup, fills the info fields and prepares the dialog, then sets infoDialogShowing, refreshes
 * controls and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_433aae0817_TrackInfoReadCallback
        implements TrackInfoListener
{
    final AudioPlayerActivity owner;
    final AudioItem item;
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(owner);
        owner.infoTitle = item.title;
        // With null info, genre, artist and album become empty strings rather than keeping the
        // previous track's values.
        if (trackInfo != null)
        {
            owner.infoGenre = trackInfo.genre;
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
        }
        else
        {
            owner.infoGenre = "";
            owner.infoArtist = "";
            owner.infoAlbum = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.url;
        // Called only once every info field holds this item's values.
        AudioPlayerActivity.prepareTrackInfoDialog(owner);
        owner.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(owner);
        owner.showDialog(2);
    }
    Audioplayer_1579478416_433aae0817_TrackInfoReadCallback(AudioPlayerActivity player, AudioItem audioItem)
    {
        owner = player;
        item = audioItem;
    }
}
