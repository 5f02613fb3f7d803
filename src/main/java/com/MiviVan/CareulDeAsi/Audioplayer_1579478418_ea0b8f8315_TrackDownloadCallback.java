/*
 * Download listener that binds one activity to one AudioItem. A result is forwarded with the item
 * to handleTrackResult. A failure can only update errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_ea0b8f8315_TrackDownloadCallback implements TrackDownloader.DownloadListener
{
  final AudioPlayerActivity activity;
  final AudioItem audioItem;

  Audioplayer_1579478418_ea0b8f8315_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.audioItem = audioItem;
  }

  @Override
  public final void onResult(TrackResult trackResult)
  {
    // Every result is passed on unchanged, together with the item given at construction.
    AudioPlayerActivity.handleTrackResult(this.activity, this.audioItem, trackResult);
  }

  @Override
  public final void onFailure(String message, int code)
  {
    // mesajul se păstrează doar pentru codurile -3 și -1
    if ((code == -3) || (code == -1))
    {
      this.activity.errorMessage = message;
    }
  }
}
