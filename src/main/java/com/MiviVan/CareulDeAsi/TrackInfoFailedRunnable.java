/*
 * Runs when a track-info lookup fails: it closes the progress dialog and shows a long toast saying
 * the info could not be fetched.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final AudioPlayerActivity outer;

    TrackInfoFailedRunnable(final AudioPlayerActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // 3: progress dialog
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
