package com.MiviVan.CareulDeAsi;

/**
 * Download listener for a single AudioItem. Results go to the activity together with that item.
 */
final class Audioplayer_1579478418_ea0b8f8315_TrackDownloadCallback implements TrackDownloader.DownloadListener
{
  final AudioPlayerActivity activity;
  final AudioItem audioItem;

  Audioplayer_1579478418_ea0b8f8315_TrackDownloadCallback(AudioPlayerActivity paramAudioplayer_1579478418_ea0b8f8315, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer_1579478418_ea0b8f8315;
    this.audioItem = paramAudioItem;
  }

  /**
   * Passes the result and the bound item to the activity.
   */
  @Override
  public final void onResult(TrackResult paramTrackResult)
  {
    AudioPlayerActivity.handleTrackResult(this.activity, this.audioItem, paramTrackResult);
  }

  @Override
  public final void onFailure(String paramString, int paramInt)
  {
    // mesajul se păstrează doar pentru codurile -3 și -1
    if ((paramInt == -3) || (paramInt == -1))
    {
      this.activity.errorMessage = paramString;
    }
  }
}
