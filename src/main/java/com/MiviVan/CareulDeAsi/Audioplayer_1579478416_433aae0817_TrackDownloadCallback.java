package com.MiviVan.CareulDeAsi;

/**
 * Forwards resolver results to the owning activity for this item.
 */
final class Audioplayer_1579478416_433aae0817_TrackDownloadCallback
        implements TrackDownloader.DownloadListener
{
    final AudioPlayerActivity owner;
    final AudioItem item;
    @Override
    public final void onResult(TrackResult info)
    {
        AudioPlayerActivity.handleTrackResult(owner, item, info);
    }
    @Override
    public final void onFailure(String url, int code)
    {
        // Only codes -1 and -3 store the URL as errorMessage; any other code is ignored.
        if (code == -1) {
            owner.errorMessage = url;
        }
        if (code == -3) {
            owner.errorMessage = url;
        }
    }
    Audioplayer_1579478416_433aae0817_TrackDownloadCallback(AudioPlayerActivity player, AudioItem i)
    {
        owner = player;
        item = i;
    }
}
