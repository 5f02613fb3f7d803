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
        // Duration 1 equals Toast.LENGTH_LONG. Dialog 3 is removed first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
