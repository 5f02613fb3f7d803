package com.MiviVan.CareulDeAsi;

final class AudioplayerActivity_ApplyTrackInfoRunnable
  implements Runnable
{
  final AudioPlayerActivity this$0;
  final AudioItem val$a;

  AudioplayerActivity_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$a = item;
  }
  
  /**
   * Track info gets only the title and URL. The other fields are emptied so nothing from a
   * previous track remains.
   */
  public final void run()
  {
    this$0.removeDialog(3);
    AudioPlayerActivity.stopTrackInfoLookup(this$0);
    AudioPlayerActivity.refreshControls(this$0);
    this$0.infoTitle = val$a.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoDescription = val$a.url;
    AudioPlayerActivity.prepareTrackInfoDialog(this$0);
    this$0.infoDialogShowing = true;
    this$0.showDialog(2);
  }
}
