/*
 * Opens the info dialog for the stored item without any looked-up metadata, after closing dialog
 * 3, stopping the lookup and refreshing the controls.
 */
package com.MiviVan.CareulDeAsi;

/* Shows the track info dialog without extra track info */
final class Audioplayer_1579478416_2c23a119a1_ApplyTrackInfoRunnable
    implements Runnable
{
    final AudioPlayerActivity outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(outer);
        AudioPlayerActivity.refreshControls(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        // The item's url, not its description, becomes infoDescription here; the other four
        // non-title fields are cleared so no earlier track's values remain.
        outer.infoDescription = item.url;
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        outer.infoDialogShowing = true;
        outer.showDialog(2);
    }

    Audioplayer_1579478416_2c23a119a1_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
