/*
 * Runnable that closes the owner's dialog 3, stops its track-info lookup and refreshes its
 * controls, then fills the info fields from the audio item alone and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class AudioItemInfoFallback implements Runnable
{
    final AudioItem audioItem;
    final AudioPlayerActivity owner;

    AudioItemInfoFallback(AudioPlayerActivity owner, AudioItem audioItem)
    {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(owner);
        AudioPlayerActivity.refreshControls(owner);

        owner.infoTitle = audioItem.title;
        // The other fields are blanked so no values left from an earlier lookup appear in the
        // dialog.
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = audioItem.url;
        AudioPlayerActivity.prepareTrackInfoDialog(owner);
        owner.infoDialogShowing = true;
        owner.showDialog(2);
    }
}
