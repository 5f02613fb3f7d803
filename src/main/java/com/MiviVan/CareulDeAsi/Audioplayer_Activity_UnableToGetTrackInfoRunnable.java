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
        // Dialog 3 is removed first so it is not left open behind the
        // toast.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
