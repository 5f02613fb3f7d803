/*
 * Answers a track-info lookup for one AudioItem. It closes dialog 3, stops the lookup and takes
 * the title from the item and album, artist and genre from the answer. The comment is cleared and
 * the URL is used as the description. It then prepares the dialog, flags it showing, refreshes the
 * controls and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_ea0b8f8315_TrackInfoReadCallback
  implements TrackInfoListener
{
  final AudioPlayerActivity activity;
  final AudioItem audioItem;

  Audioplayer_1579478418_ea0b8f8315_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.audioItem = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    AudioPlayerActivity.stopTrackInfoLookup(this.activity);
    this.activity.infoTitle = this.audioItem.title;
    // A null answer yields empty strings for the three tag fields, so values from a previous track
    // are cleared.
    if (trackInfo != null)
    {
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoGenre = trackInfo.genre;
    }
    else
    {
      this.activity.infoAlbum = "";
      this.activity.infoArtist = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoDescription = this.audioItem.url;
    AudioPlayerActivity.prepareTrackInfoDialog(this.activity);
    this.activity.infoDialogShowing = true;
    AudioPlayerActivity.refreshControls(this.activity);
    this.activity.showDialog(2);
  }
}
