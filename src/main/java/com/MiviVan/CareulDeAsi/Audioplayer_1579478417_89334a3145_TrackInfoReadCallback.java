/*
 * Handles the result of a track info lookup for one item: it removes dialog 3, stops the lookup,
 * fills the owner's info fields and then shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_89334a3145_TrackInfoReadCallback implements TrackInfoListener
{

    final AudioPlayerActivity owner;
    final AudioItem item;

    Audioplayer_1579478417_89334a3145_TrackInfoReadCallback(AudioPlayerActivity tplayer, AudioItem taudioitem)
    {
        owner = tplayer;
        item = taudioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(owner);
        owner.infoTitle = item.title;
        // A null result blanks genre, artist and album, so no values from a previous track remain.
        // Title and url always come from the item.
        if(trackinfo != null)
        {
            owner.infoGenre = trackinfo.genre;
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
        } else
        {
            owner.infoGenre = "";
            owner.infoArtist = "";
            owner.infoAlbum = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.url;
        AudioPlayerActivity.prepareTrackInfoDialog(owner);
        // Set after prepareTrackInfoDialog and before refreshControls, so refreshControls runs
        // with the flag already true.
        owner.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(owner);
        owner.showDialog(2);
    }
}
