package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class AudioplayerActivity_UnableToGetTrackInfoRunnable
  implements Runnable
{
  final AudioPlayerActivity this$0;

  AudioplayerActivity_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity)
  {
    this$0 = activity;
  }
  
  /**
   * Closes dialog 3 and shows a long toast instead of the track info dialog.
   */
  public final void run()
  {
    this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
