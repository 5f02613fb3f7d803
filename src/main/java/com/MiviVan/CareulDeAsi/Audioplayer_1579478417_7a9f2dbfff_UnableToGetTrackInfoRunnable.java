/*
 * Failure runnable bound to one activity: it removes dialog 3 and shows a long toast, leaving
 * every info field and infoDialogShowing as they were.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478417_7a9f2dbfff_UnableToGetTrackInfoRunnable
  implements Runnable
{
  final AudioPlayerActivity outer;
  
  Audioplayer_1579478417_7a9f2dbfff_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity)
  {
    this.outer = activity;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Closes dialog 3 and shows a long toast.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
