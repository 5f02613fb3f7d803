package com.MiviVan.CareulDeAsi;

/* Shows the track info dialog without extra track info */
final class Audioplayer_1579478416_2c23a119a1_ApplyTrackInfoRunnable
    implements Runnable
{
    final AudioPlayerActivity this$0;
    final AudioItem item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this$0);
        AudioPlayerActivity.refreshControls(this$0);
        this$0.infoTitle = item.title;
        // Every field except title and path is blanked so nothing from an earlier track remains.
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = item.url;
        // This runs after all info fields are assigned because it reads them.
        AudioPlayerActivity.prepareTrackInfoDialog(this$0);
        this$0.infoDialogShowing = true;
        this$0.showDialog(2);
    }

    Audioplayer_1579478416_2c23a119a1_ApplyTrackInfoRunnable(AudioPlayerActivity audioplayer_1579478416_2c23a119a, AudioItem audioitem)
    {
        this$0 = audioplayer_1579478416_2c23a119a;
        item = audioitem;
    }
}
