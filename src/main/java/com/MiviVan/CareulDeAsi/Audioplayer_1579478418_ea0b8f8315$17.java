package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_ea0b8f8315$17
  implements TrackInfoListener
{
  final Audioplayer_1579478418_ea0b8f8315 activity;
  final AudioItem audioItem;

  Audioplayer_1579478418_ea0b8f8315$17(Audioplayer_1579478418_ea0b8f8315 paramAudioplayer_1579478418_ea0b8f8315, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer_1579478418_ea0b8f8315;
    this.audioItem = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is closed before the info fields are filled and dialog 2 is shown.
    this.activity.removeDialog(3);
    Audioplayer_1579478418_ea0b8f8315.access$5300(this.activity);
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
    this.activity.infoUrl = this.audioItem.url;
    Audioplayer_1579478418_ea0b8f8315.access$5100(this.activity);
    // Set before showDialog(2).
    this.activity.trackInfoShown = true;
    Audioplayer_1579478418_ea0b8f8315.access$5500(this.activity);
    this.activity.showDialog(2);
  }
}
