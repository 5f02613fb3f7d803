/*
 * Listens for the download of one item. A result goes to handleTrackResult with the stored
 * activity and item, and a failure may record its message on the activity.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_433aae0817_TrackDownloadCallback
        implements TrackDownloader.DownloadListener
{
    final AudioPlayerActivity owner;
    final AudioItem item;
    @Override
    public final void onResult(TrackResult trackResult)
    {
        AudioPlayerActivity.handleTrackResult(owner, item, trackResult);
    }
    @Override
    public final void onFailure(String message, int code)
    {
        // Only codes -1 and -3 store the message as errorMessage; any other code is ignored.
        if (code == -1) {
            owner.errorMessage = message;
        }
        // These are two separate checks, and since one code can't equal both -1 and -3, at most
        // one assignment runs.
        if (code == -3) {
            owner.errorMessage = message;
        }
    }
    Audioplayer_1579478416_433aae0817_TrackDownloadCallback(AudioPlayerActivity player, AudioItem audioItem)
    {
        owner = player;
        item = audioItem;
    }
}
