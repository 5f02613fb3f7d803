/*
 * Ends a failed track-info lookup by removing dialog 3 and showing the unable_to_get_track_info
 * string as a long toast.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class AudioplayerActivity_UnableToGetTrackInfoRunnable
  implements Runnable
{
  final AudioPlayerActivity outer;

  AudioplayerActivity_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity)
  {
    outer = activity;
  }
  
  public final void run()
  {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
