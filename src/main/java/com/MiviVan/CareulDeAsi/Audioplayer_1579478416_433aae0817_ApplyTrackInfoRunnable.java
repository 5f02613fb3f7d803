/*
 * Opens the info dialog for the stored item with no looked-up metadata: it closes dialog 3, stops
 * the lookup, fills the activity's info fields, then shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_433aae0817_ApplyTrackInfoRunnable
        implements Runnable
{
    final AudioPlayerActivity owner;
    final AudioItem item;
    @Override
    public final void run()
    {
        owner.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(owner);
        // Here refreshControls runs before the fields are set, unlike the TrackInfoListener
        // version.
        AudioPlayerActivity.refreshControls(owner);
        // Only the title and url come from the item; genre, artist, album and comment are cleared
        // so nothing from an earlier track shows.
        owner.infoTitle = item.title;
        owner.infoGenre = "";
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoDescription = item.url;
        AudioPlayerActivity.prepareTrackInfoDialog(owner);
        owner.infoDialogShowing = true;
        owner.showDialog(2);
    }
    Audioplayer_1579478416_433aae0817_ApplyTrackInfoRunnable(AudioPlayerActivity player, AudioItem audioItem)
    {
        owner = player;
        item = audioItem;
    }
}
