package com.MiviVan.CareulDeAsi;

/**
 * Download callback bound to one AudioItem. Each track result is passed to the outer player
 * together with that item.
 */
final class Audioplayer_1579478417_7a9f2dbfff_TrackDownloadCallback
  implements TrackDownloader.DownloadListener
{
  final AudioPlayerActivity outer;
  final AudioItem item;
  
  Audioplayer_1579478417_7a9f2dbfff_TrackDownloadCallback(AudioPlayerActivity paramAudioplayer_1579478417_7a9f2dbfff, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1579478417_7a9f2dbfff;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onFailure(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 replace the outer status message. Every other code is ignored.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.outer.errorMessage = paramString;
    }
  }
  
  @Override
  public final void onResult(TrackResult paramTrackResult)
  {
    AudioPlayerActivity.handleTrackResult(this.outer, this.item, paramTrackResult);
  }
}
