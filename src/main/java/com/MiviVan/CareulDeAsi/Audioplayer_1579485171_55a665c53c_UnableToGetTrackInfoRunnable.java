package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

/**
 * Runnable for when track info cannot be loaded. It closes dialog 3 and does not set
 * trackInfoReady.
 */
final class Audioplayer_1579485171_55a665c53c_UnableToGetTrackInfoRunnable
        implements Runnable{
            final AudioPlayerActivity this$0;
    Audioplayer_1579485171_55a665c53c_UnableToGetTrackInfoRunnable(AudioPlayerActivity outer)
    {
        this$0 = outer;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
