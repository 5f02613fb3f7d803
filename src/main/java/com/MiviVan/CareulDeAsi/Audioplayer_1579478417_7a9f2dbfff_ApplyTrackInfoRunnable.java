/*
 * Opens the info dialog for the stored item without looked-up metadata, after closing dialog 3 and
 * stopping the lookup on the activity.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_7a9f2dbfff_ApplyTrackInfoRunnable
  implements Runnable
{
  final AudioPlayerActivity outer;
  final AudioItem item;
  
  Audioplayer_1579478417_7a9f2dbfff_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    AudioPlayerActivity.stopTrackInfoLookup(this.outer);
    // Controls are refreshed before the info fields and infoDialogShowing are changed.
    AudioPlayerActivity.refreshControls(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoGenre = "";
    this.outer.infoComment = "";
    // Here infoDescription is taken from the item's description.
    this.outer.infoDescription = this.item.description;
    AudioPlayerActivity.prepareTrackInfoDialog(this.outer);
    this.outer.infoDialogShowing = true;
    this.outer.showDialog(2);
  }
}
