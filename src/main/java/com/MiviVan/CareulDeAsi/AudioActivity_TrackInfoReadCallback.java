/*
 * Handles the end of a track-info lookup for one item: it removes dialog 3, stops the lookup,
 * fills the activity's info fields from the item and the result, then prepares and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class AudioActivity_TrackInfoReadCallback implements TrackInfoListener
{
    final AudioItem audioItem;
    final AudioPlayerActivity owner;

    AudioActivity_TrackInfoReadCallback(AudioPlayerActivity owner, AudioItem audioItem)
    {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(owner);
        owner.infoTitle = audioItem.title;
        // A null result leaves artist, album and genre empty rather than keeping the previous
        // track's values; the description is the item's url.
        if (trackInfo != null)
        {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        }
        else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = audioItem.url;
        AudioPlayerActivity.prepareTrackInfoDialog(owner);
        owner.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(owner);
        owner.showDialog(2);
    }
}
