/*
 * Removes dialog 3 from the activity and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478418_ea0b8f8315_UnableToGetTrackInfoRunnable
  implements Runnable
{
  final AudioPlayerActivity activity;

  Audioplayer_1579478418_ea0b8f8315_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // The activity also serves as the toast's Context.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
