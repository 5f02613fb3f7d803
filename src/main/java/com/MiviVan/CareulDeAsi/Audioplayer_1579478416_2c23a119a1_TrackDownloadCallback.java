package com.MiviVan.CareulDeAsi;

/* Receives the result of a track request for an audio item */
final class Audioplayer_1579478416_2c23a119a1_TrackDownloadCallback
    implements TrackDownloader.DownloadListener
{
    final AudioPlayerActivity this$0;
    final AudioItem item;

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioPlayerActivity.handleTrackResult(this$0, item, trackresult);
    }

    @Override
    public final void onFailure(String s, int i)
    {
        // Only codes -3 and -1 store the message in downloadError. Other codes are ignored and
        // never clear an earlier message.
        if (i == -3 || i == -1)
        {
            this$0.errorMessage = s;
        }
    }

    Audioplayer_1579478416_2c23a119a1_TrackDownloadCallback(AudioPlayerActivity audioplayer_1579478416_2c23a119a, AudioItem audioitem)
    {
        this$0 = audioplayer_1579478416_2c23a119a;
        item = audioitem;
    }
}
