/*
 * Runs when track info could not be read: it removes dialog 3 and shows the
 * unable_to_get_track_info string in a long toast, leaving the info fields unchanged.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478416_0c00473f6b_UnableToGetTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity activity;

    Audioplayer_1579478416_0c00473f6b_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
