/*
 * Passes a download result for the stored item to handleTrackResult; a failure can only set
 * errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_7a9f2dbfff_TrackDownloadCallback
  implements TrackDownloader.DownloadListener
{
  final AudioPlayerActivity outer;
  final AudioItem item;
  
  Audioplayer_1579478417_7a9f2dbfff_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void onFailure(String message, int code)
  {
    // Codes other than -3 and -1 are ignored, so an earlier errorMessage stays as it was.
    if ((code == -3) || (code == -1)) {
      this.outer.errorMessage = message;
    }
  }
  
  @Override
  public final void onResult(TrackResult trackResult)
  {
    AudioPlayerActivity.handleTrackResult(this.outer, this.item, trackResult);
  }
}
