package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

/* Reports that the track info could not be retrieved */
final class Audioplayer_1579478416_2c23a119a1_UnableToGetTrackInfoRunnable
    implements Runnable
{
    final AudioPlayerActivity outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The activity itself is the toast's context.
        Toast.makeText(outer, com.MiviVan.CareulDeAsi.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1579478416_2c23a119a1_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity)
    {
        outer = activity;
    }
}
