/*
 * Runnable that opens dialog 2 for an AudioItem using only its title and description. It closes
 * dialog 3, stops the lookup and refreshes the controls. It then blanks the tag and comment
 * fields, prepares the dialog and marks it showing.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579485171_55a665c53c_ApplyTrackInfoRunnable
        implements Runnable{
            final AudioPlayerActivity outer;
            final AudioItem audioItem;
    Audioplayer_1579485171_55a665c53c_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem audioitem)
    {
        outer = activity;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(outer);
        // This refresh happens before the info fields and infoDialogShowing are assigned, so they
        // still hold their earlier values at that point.
        AudioPlayerActivity.refreshControls(outer);
        outer.infoTitle = audioItem.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = audioItem.description;
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        outer.infoDialogShowing = true;
        outer.showDialog(2);
    }
}
