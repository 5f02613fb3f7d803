package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

/**
 * Runnable for when track info cannot be loaded. It closes dialog 3 and does not set
 * infoDialogShowing.
 */
final class Audioplayer_1579485171_55a665c53c_UnableToGetTrackInfoRunnable
        implements Runnable{
            final AudioPlayerActivity outer;
    Audioplayer_1579485171_55a665c53c_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
