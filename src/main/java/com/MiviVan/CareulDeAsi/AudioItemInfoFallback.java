package com.MiviVan.CareulDeAsi;

/**
 * Shows the same track dialog as AudioItemInfoListener gives for null info: title and location
 * from the item, other fields empty.
 */
final class AudioItemInfoFallback implements Runnable
{
    final AudioItem audioItem;
    final AudioActivity owner;

    AudioItemInfoFallback(AudioActivity owner, AudioItem audioItem)
    {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.stopLoadingDialog();
        owner.startLoadingDialog();

        owner.trackTitle = audioItem.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackLocation = audioItem.location;
        owner.updateTrackDescription();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
