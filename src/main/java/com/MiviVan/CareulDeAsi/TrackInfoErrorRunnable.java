/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched;
 * unlike the success paths, it neither stops the lookup nor opens dialog 2.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final AudioPlayerActivity activity;

    TrackInfoErrorRunnable(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
