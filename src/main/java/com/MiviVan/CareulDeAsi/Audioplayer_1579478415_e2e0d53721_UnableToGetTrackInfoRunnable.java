/*
 * Handles a track-info lookup that produced nothing: dialog 3 is removed and the
 * unable_to_get_track_info string is shown as a long toast, with no change to the info fields.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478415_e2e0d53721_UnableToGetTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity outer;

    Audioplayer_1579478415_e2e0d53721_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
