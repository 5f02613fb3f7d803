package com.MiviVan.CareulDeAsi;

final class AudioplayerActivity$17 implements Mp3MetadataListener
  {
    final AudioplayerActivity this$0;
    final AudioItem val$a;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }
    
    @Override
    public void onMp3FileComplete(Mp3Metadata metaData)
    {
        this$0.removeDialog(3);
        
        AudioplayerActivity.access$5300(this$0);
        
        this$0.trackTitle = val$a.title;
        // Null metadata empties artist, album and year, so values from a previous track do not
        // remain.
        if (metaData != null)
        {
            this$0.trackArtist = metaData.artist;
            this$0.trackAlbum = metaData.album;
            this$0.trackYear = metaData.year;
        }
        else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        this$0.trackGenre = "";
        this$0.trackUrl = val$a.url;
        
        AudioplayerActivity.access$5100(this$0);
        
        // Set only after every track field is assigned, and before dialog 2 is shown.
        this$0.trackInfoReady = true;
        
        AudioplayerActivity.access$5500(this$0);
        
        this$0.showDialog(2);
    }
}
