package com.MiviVan.CareulDeAsi;

final class AudioplayerActivity_TrackInfoReadCallback implements TrackInfoListener
  {
    final AudioPlayerActivity this$0;
    final AudioItem val$a;

    AudioplayerActivity_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }
    
    @Override
    public void onTrackInfo(TrackInfo metaData)
    {
        this$0.removeDialog(3);
        
        AudioPlayerActivity.stopTrackInfoLookup(this$0);
        
        this$0.infoTitle = val$a.title;
        // Null metadata empties artist, album and year, so values from a previous track do not
        // remain.
        if (metaData != null)
        {
            this$0.infoArtist = metaData.artist;
            this$0.infoAlbum = metaData.album;
            this$0.infoGenre = metaData.genre;
        }
        else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$a.url;
        
        AudioPlayerActivity.prepareTrackInfoDialog(this$0);
        
        // Set only after every track field is assigned, and before dialog 2 is shown.
        this$0.infoDialogShowing = true;
        
        AudioPlayerActivity.refreshControls(this$0);
        
        this$0.showDialog(2);
    }
}
