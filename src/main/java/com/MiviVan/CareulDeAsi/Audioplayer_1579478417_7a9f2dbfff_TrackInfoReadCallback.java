/*
 * Shows received track info for the stored item. It closes dialog 3, stops the lookup and fills
 * the activity's info fields, then prepares the dialog, sets infoDialogShowing, refreshes controls
 * and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_7a9f2dbfff_TrackInfoReadCallback
  implements TrackInfoListener
{
  final AudioPlayerActivity outer;
  final AudioItem item;
  
  Audioplayer_1579478417_7a9f2dbfff_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    AudioPlayerActivity.stopTrackInfoLookup(this.outer);
    this.outer.infoTitle = this.item.title;
    // If no info arrived, artist, album and genre are set to empty so values from a previous track
    // don't appear.
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoGenre = trackInfo.genre;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    this.outer.infoComment = "";
    // The description field is filled from the item's description, not its url.
    this.outer.infoDescription = this.item.description;
    AudioPlayerActivity.prepareTrackInfoDialog(this.outer);
    this.outer.infoDialogShowing = true;
    AudioPlayerActivity.refreshControls(this.outer);
    this.outer.showDialog(2);
  }
}
