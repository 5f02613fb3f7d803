package com.MiviVan.CareulDeAsi;

/* Receives the result of a track request for an audio item */
final class Audioplayer_1579478416_2c23a119a1$16
    implements TrackDownloader.DownloadListener
{
    final Audioplayer_1579478416_2c23a119a1 this$0;
    final AudioItem item;

    @Override
    public final void onDownloadComplete(TrackResult trackresult)
    {
        this$0.onTrackResult(item, trackresult);
    }

    @Override
    public final void onDownloadStatus(String s, int i)
    {
        // Only codes -3 and -1 store the message in downloadError. Other codes are ignored and
        // never clear an earlier message.
        if (i == -3 || i == -1)
        {
            this$0.downloadError = s;
        }
    }

    Audioplayer_1579478416_2c23a119a1$16(Audioplayer_1579478416_2c23a119a1 audioplayer_1579478416_2c23a119a, AudioItem audioitem)
    {
        this$0 = audioplayer_1579478416_2c23a119a;
        item = audioitem;
    }
}
