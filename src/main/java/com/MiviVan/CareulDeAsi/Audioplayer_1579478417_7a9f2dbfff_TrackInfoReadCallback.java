package com.MiviVan.CareulDeAsi;

/**
 * Fills the outer info fields for one item from fetched track info, then swaps dialog 3 for dialog
 * 2.
 */
final class Audioplayer_1579478417_7a9f2dbfff_TrackInfoReadCallback
  implements TrackInfoListener
{
  final AudioPlayerActivity outer;
  final AudioItem item;
  
  Audioplayer_1579478417_7a9f2dbfff_TrackInfoReadCallback(AudioPlayerActivity paramAudioplayer_1579478417_7a9f2dbfff, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1579478417_7a9f2dbfff;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.outer.removeDialog(3);
    AudioPlayerActivity.stopTrackInfoLookup(this.outer);
    this.outer.infoTitle = this.item.title;
    // With no track info, artist, album and genre are cleared, so values from an earlier track are
    // not shown.
    if (paramTrackInfo != null)
    {
      this.outer.infoArtist = paramTrackInfo.artist;
      this.outer.infoAlbum = paramTrackInfo.album;
      this.outer.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    this.outer.infoComment = "";
    this.outer.infoDescription = this.item.description;
    AudioPlayerActivity.prepareTrackInfoDialog(this.outer);
    // Set only after every info field has been filled.
    this.outer.infoDialogShowing = true;
    AudioPlayerActivity.refreshControls(this.outer);
    this.outer.showDialog(2);
  }
}
