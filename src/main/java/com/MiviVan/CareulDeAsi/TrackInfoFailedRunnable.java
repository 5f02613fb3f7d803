package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1579478416_ee4b3c9972 outer;

    TrackInfoFailedRunnable(final Audioplayer_1579478416_ee4b3c9972 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // 3: progress dialog
        outer.removeDialog(3);
        // The progress dialog is removed first, so it does not stay open after the failure.
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
