package com.MiviVan.CareulDeAsi;

final class AudioplayerActivity$18
  implements Runnable
{
  final AudioplayerActivity this$0;
  final AudioItem val$a;

  AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item)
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
    AudioplayerActivity.access$5300(this$0);
    AudioplayerActivity.access$5500(this$0);
    this$0.trackTitle = val$a.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackYear = "";
    this$0.trackGenre = "";
    this$0.trackUrl = val$a.url;
    AudioplayerActivity.access$5100(this$0);
    this$0.trackInfoReady = true;
    this$0.showDialog(2);
  }
}
