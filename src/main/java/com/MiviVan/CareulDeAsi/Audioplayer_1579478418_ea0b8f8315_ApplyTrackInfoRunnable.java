/*
 * Runnable that opens dialog 2 for an AudioItem with only its title and URL. It closes dialog 3,
 * stops the lookup and refreshes the controls, then blanks album, artist, genre and comment before
 * preparing the dialog.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_ea0b8f8315_ApplyTrackInfoRunnable
  implements Runnable
{
  final AudioPlayerActivity activity;
  final AudioItem audioItem;

  Audioplayer_1579478418_ea0b8f8315_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.audioItem = audioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    AudioPlayerActivity.stopTrackInfoLookup(this.activity);
    // Unlike its TrackInfoReadCallback, refreshControls runs before the fields are filled.
    AudioPlayerActivity.refreshControls(this.activity);
    this.activity.infoTitle = this.audioItem.title;
    this.activity.infoAlbum = "";
    this.activity.infoArtist = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    // The item's URL serves as the description, and the showing flag is set only after
    // prepareTrackInfoDialog has been called.
    this.activity.infoDescription = this.audioItem.url;
    AudioPlayerActivity.prepareTrackInfoDialog(this.activity);
    this.activity.infoDialogShowing = true;
    this.activity.showDialog(2);
  }
}
