package com.MiviVan.CareulDeAsi;

/**
 * Shows the track dialog once track info has arrived for this item.
 */
final class Audioplayer_1579478416_433aae0817$17
        implements TrackInfoListener
{
    final Audioplayer_1579478416_433aae0817 owner;
    final AudioItem item;
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // The fields are filled before showDialog(2), so the dialog is built from them.
        owner.removeDialog(3);
        owner.clearTrackDialog();
        owner.itemName = item.name;
        if (trackInfo != null)
        {
            owner.trackTitle = trackInfo.title;
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
        }
        else
        {
            // A null result shows empty fields rather than values left over from an earlier track.
            owner.trackTitle = "";
            owner.trackArtist = "";
            owner.trackAlbum = "";
        }
        owner.trackDetail = "";
        owner.itemUrl = item.url;
        owner.refreshTrackFields();
        owner.hasTrackInfo = true;
        owner.prepareTrackView();
        owner.showDialog(2);
    }
    Audioplayer_1579478416_433aae0817$17(Audioplayer_1579478416_433aae0817 player, AudioItem paramAudioItem)
    {
        owner = player;
        item = paramAudioItem;
    }
}
