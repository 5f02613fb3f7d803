package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_Activity_UnableToGetTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity outer;

    Audioplayer_Activity_UnableToGetTrackInfoRunnable(AudioPlayerActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // 1 is Toast.LENGTH_LONG. Dialog 3 is removed first so it is not left open behind the
        // toast.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
