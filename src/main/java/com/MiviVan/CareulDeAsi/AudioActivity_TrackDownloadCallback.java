package com.MiviVan.CareulDeAsi;

/**
 * Forwards download results for one AudioItem to the owning activity.
 */
final class AudioActivity_TrackDownloadCallback implements TrackDownloader.DownloadListener
{
    final AudioItem audioItem;
    final AudioPlayerActivity owner;

    AudioActivity_TrackDownloadCallback(AudioPlayerActivity owner, AudioItem audioItem)
    {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult)
    {
        AudioPlayerActivity.handleTrackResult(owner, audioItem, trackResult);
    }

/**
 *  Remembers the message when the code is -3 or -1.
 **/
    @Override
    public final void onFailure(String message, int code)
    {
        // Other codes leave errorMessage untouched, so it keeps the last matching message.
        if (code == -3 || code == -1)
            owner.errorMessage = message;
    }
}
