package com.MiviVan.CareulDeAsi;

/* Fills the track info dialog from the received track info */
final class Audioplayer_1579478416_2c23a119a1_TrackInfoReadCallback
    implements TrackInfoListener
{
    final AudioPlayerActivity outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(outer);
        outer.infoTitle = item.title;
        // A null track info still opens the dialog, with blank artist, album and genre fields.
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment is always blank here.
        outer.infoComment = "";
        outer.infoDescription = item.url;
        // All info fields are set before prepareTrackInfoDialog, which reads them. infoDialogShowing is
        // set before refreshControls runs.
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        outer.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(outer);
        outer.showDialog(2);
    }

    Audioplayer_1579478416_2c23a119a1_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
