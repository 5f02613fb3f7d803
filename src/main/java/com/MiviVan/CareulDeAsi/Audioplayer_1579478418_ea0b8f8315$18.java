package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_ea0b8f8315$18
  implements Runnable
{
  final Audioplayer_1579478418_ea0b8f8315 activity;
  final AudioItem audioItem;

  /**
   * Fallback that shows the info dialog with only the item's title and URL.
   */
  Audioplayer_1579478418_ea0b8f8315$18(Audioplayer_1579478418_ea0b8f8315 paramAudioplayer_1579478418_ea0b8f8315, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer_1579478418_ea0b8f8315;
    this.audioItem = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audioplayer_1579478418_ea0b8f8315.access$5300(this.activity);
    // Unlike the listener in $17, access$5500 runs before the fields are filled.
    Audioplayer_1579478418_ea0b8f8315.access$5500(this.activity);
    this.activity.infoTitle = this.audioItem.title;
    this.activity.infoAlbum = "";
    this.activity.infoArtist = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoUrl = this.audioItem.url;
    Audioplayer_1579478418_ea0b8f8315.access$5100(this.activity);
    this.activity.trackInfoShown = true;
    this.activity.showDialog(2);
  }
}
