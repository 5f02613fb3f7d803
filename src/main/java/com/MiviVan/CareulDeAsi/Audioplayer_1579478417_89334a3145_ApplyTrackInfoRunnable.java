/*
 * Fills the owner's info fields for one item without lookup data. Title and url come from the
 * item, genre, artist, album and comment are blanked, and dialog 3 is replaced by dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_89334a3145_ApplyTrackInfoRunnable
    implements Runnable
{

    final AudioPlayerActivity owner;
    final AudioItem item;

    Audioplayer_1579478417_89334a3145_ApplyTrackInfoRunnable(AudioPlayerActivity tplayer, AudioItem taudioitem)
    {
        owner = tplayer;
        item = taudioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(owner);
        // refreshControls runs before infoDialogShowing is set to true.
        AudioPlayerActivity.refreshControls(owner);
        owner.infoTitle = item.title;
        owner.infoGenre = "";
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        // This variant fills infoDescription from item.url, not item.description.
        owner.infoDescription = item.url;
        AudioPlayerActivity.prepareTrackInfoDialog(owner);
        owner.infoDialogShowing = true;
        owner.showDialog(2);
    }
}
