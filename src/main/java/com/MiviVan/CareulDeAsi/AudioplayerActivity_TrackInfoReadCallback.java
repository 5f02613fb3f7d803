/*
 * Callback for a track-info lookup on one item; it replaces the lookup's dialog 3 with the info
 * dialog 2, filling the activity's info fields from the item and from the returned metadata.
 */
package com.MiviVan.CareulDeAsi;

final class AudioplayerActivity_TrackInfoReadCallback implements TrackInfoListener
  {
    final AudioPlayerActivity outer;
    final AudioItem item;

    AudioplayerActivity_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }
    
    @Override
    public void onTrackInfo(TrackInfo metaData)
    {
        outer.removeDialog(3);
        
        AudioPlayerActivity.stopTrackInfoLookup(outer);
        
        outer.infoTitle = item.title;
        // Null metadata empties artist, album and genre, so values from a previous track do not
        // remain.
        if (metaData != null)
        {
            outer.infoArtist = metaData.artist;
            outer.infoAlbum = metaData.album;
            outer.infoGenre = metaData.genre;
        }
        else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // Comment is always cleared, and the description shown is the item's url.
        outer.infoComment = "";
        outer.infoDescription = item.url;
        
        // Every info field is assigned before the dialog is prepared and shown, and
        // infoDialogShowing is set before refreshControls runs.
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        
        outer.infoDialogShowing = true;
        
        AudioPlayerActivity.refreshControls(outer);
        
        outer.showDialog(2);
    }
}
