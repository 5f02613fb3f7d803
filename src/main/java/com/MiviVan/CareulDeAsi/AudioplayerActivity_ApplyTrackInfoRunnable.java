/*
 * Shows dialog 2 for one item with only its title and url filled in, and with artist, album, genre
 * and comment blanked.
 */
package com.MiviVan.CareulDeAsi;

final class AudioplayerActivity_ApplyTrackInfoRunnable
  implements Runnable
{
  final AudioPlayerActivity outer;
  final AudioItem item;

  AudioplayerActivity_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }
  
  public final void run()
  {
    outer.removeDialog(3);
    AudioPlayerActivity.stopTrackInfoLookup(outer);
    // Controls are refreshed here before the info fields change, whereas the track-info callbacks
    // refresh them after.
    AudioPlayerActivity.refreshControls(outer);
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoComment = "";
    outer.infoDescription = item.url;
    AudioPlayerActivity.prepareTrackInfoDialog(outer);
    outer.infoDialogShowing = true;
    outer.showDialog(2);
  }
}
