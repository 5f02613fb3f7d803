package com.MiviVan.CareulDeAsi;

/**
 * Fills the track fields from the returned info and shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1579485171_55a665c53c_TrackInfoReadCallback
        implements TrackInfoListener{
            final AudioPlayerActivity this$0;
            final AudioItem audioItem;
    Audioplayer_1579485171_55a665c53c_TrackInfoReadCallback(AudioPlayerActivity outer, AudioItem audioitem)
    {
        this$0 = outer;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this$0);
        // The title and description always come from the audio item, not from the track info.
        this$0.infoTitle = audioItem.title;
        if (trackInfo != null)
        {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoGenre = trackInfo.genre;
        } else
        {
            // without track info, still show the dialog with empty fields
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        // The comment field is always cleared, with or without track info.
        this$0.infoComment = "";
        this$0.infoDescription = audioItem.description;
        AudioPlayerActivity.prepareTrackInfoDialog(this$0);
        // Set before showDialog so building dialog 2 sees the fields as ready.
        this$0.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(this$0);
        this$0.showDialog(2);
        return;
    }
}
