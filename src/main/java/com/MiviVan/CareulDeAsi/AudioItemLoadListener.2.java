package com.MiviVan.CareulDeAsi;

/**
 * Forwards download results for one AudioItem to the owning activity.
 */
final class AudioItemLoadListener implements AudioLoader.DownloadListener
{
    final AudioItem audioItem;
    final AudioActivity owner;

    AudioItemLoadListener(AudioActivity owner, AudioItem audioItem)
    {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onDownloaded(TrackResult trackResult)
    {
        owner.addFileAndDescriptionToPlaylist(audioItem, trackResult);
    }

/**
 *  Remembers the ID when the code is -3 or -1.
 **/
    @Override
    public final void onError(String localPlaylistID, int trackID)
    {
        // Other codes leave failedDownloadId untouched, so it keeps the last matching ID.
        if (trackID == -3 || trackID == -1)
            owner.failedDownloadId = localPlaylistID;
    }
}
