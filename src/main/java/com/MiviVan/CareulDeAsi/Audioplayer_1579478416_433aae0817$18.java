package com.MiviVan.CareulDeAsi;

/**
 * Shows the track dialog with empty track fields, showing only the item's name and URL.
 */
final class Audioplayer_1579478416_433aae0817$18
        implements Runnable
{
    final Audioplayer_1579478416_433aae0817 owner;
    final AudioItem item;
    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.clearTrackDialog();
        // Here prepareTrackView runs before the fields are set, unlike the TrackInfoListener
        // version.
        owner.prepareTrackView();
        owner.itemName = item.name;
        owner.trackTitle = "";
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackDetail = "";
        owner.itemUrl = item.url;
        owner.refreshTrackFields();
        owner.hasTrackInfo = true;
        owner.showDialog(2);
    }
    Audioplayer_1579478416_433aae0817$18(Audioplayer_1579478416_433aae0817 player, AudioItem i)
    {
        owner = player;
        item = i;
    }
}
