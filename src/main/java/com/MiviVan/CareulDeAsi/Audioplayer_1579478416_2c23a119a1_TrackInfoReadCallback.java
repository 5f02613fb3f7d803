package com.MiviVan.CareulDeAsi;

/* Fills the track info dialog from the received track info */
final class Audioplayer_1579478416_2c23a119a1_TrackInfoReadCallback
    implements TrackInfoListener
{
    final AudioPlayerActivity this$0;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this$0);
        this$0.infoTitle = item.title;
        // A null track info still opens the dialog, with blank artist, album and genre fields.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        // The comment is always blank here.
        this$0.infoComment = "";
        this$0.infoDescription = item.url;
        // All info fields are set before updateTrackInfo, which reads them. showingTrackInfo is
        // set before updateServiceState runs.
        AudioPlayerActivity.prepareTrackInfoDialog(this$0);
        this$0.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1579478416_2c23a119a1_TrackInfoReadCallback(AudioPlayerActivity audioplayer_1579478416_2c23a119a, AudioItem audioitem)
    {
        this$0 = audioplayer_1579478416_2c23a119a;
        item = audioitem;
    }
}
