package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_ea0b8f8315_TrackInfoReadCallback
  implements TrackInfoListener
{
  final AudioPlayerActivity activity;
  final AudioItem audioItem;

  Audioplayer_1579478418_ea0b8f8315_TrackInfoReadCallback(AudioPlayerActivity paramAudioplayer_1579478418_ea0b8f8315, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer_1579478418_ea0b8f8315;
    this.audioItem = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is closed before the info fields are filled and dialog 2 is shown.
    this.activity.removeDialog(3);
    AudioPlayerActivity.stopTrackInfoLookup(this.activity);
    this.activity.infoTitle = this.audioItem.title;
    // Without track info, album, artist and genre are blank. Title and URL always come from the
    // item.
    if (paramTrackInfo != null)
    {
      this.activity.infoAlbum = paramTrackInfo.album;
      this.activity.infoArtist = paramTrackInfo.artist;
      this.activity.infoGenre = paramTrackInfo.genre;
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
    // Set before showDialog(2).
    this.activity.infoDialogShowing = true;
    AudioPlayerActivity.refreshControls(this.activity);
    this.activity.showDialog(2);
  }
}
