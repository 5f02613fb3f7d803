package com.MiviVan.CareulDeAsi;

/**
 * Runnable that shows dialog 2 with only the item's title and description. Artist, album, genre
 * and comment are left empty.
 */
final class Audioplayer_1579485171_55a665c53c_ApplyTrackInfoRunnable
        implements Runnable{
            final AudioPlayerActivity this$0;
            final AudioItem audioItem;
    Audioplayer_1579485171_55a665c53c_ApplyTrackInfoRunnable(AudioPlayerActivity outer, AudioItem audioitem)
    {
        this$0 = outer;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this$0);
        // Called here before the fields are filled, unlike the track info callback, which calls it
        // after.
        AudioPlayerActivity.refreshControls(this$0);
        this$0.infoTitle = audioItem.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = audioItem.description;
        AudioPlayerActivity.prepareTrackInfoDialog(this$0);
        this$0.infoDialogShowing = true;
        this$0.showDialog(2);
        return;
    }
}
