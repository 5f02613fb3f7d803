package com.MiviVan.CareulDeAsi;

/* Receives the result of a track request for an audio item */
final class Audioplayer_1579478416_2c23a119a1_TrackDownloadCallback
    implements TrackDownloader.DownloadListener
{
    final AudioPlayerActivity outer;
    final AudioItem item;

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioPlayerActivity.handleTrackResult(outer, item, trackresult);
    }

    @Override
    public final void onFailure(String message, int code)
    {
        // Only codes -3 and -1 store the message in errorMessage. Other codes are ignored and
        // never clear an earlier message.
        if (code == -3 || code == -1)
        {
            outer.errorMessage = message;
        }
    }

    Audioplayer_1579478416_2c23a119a1_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
