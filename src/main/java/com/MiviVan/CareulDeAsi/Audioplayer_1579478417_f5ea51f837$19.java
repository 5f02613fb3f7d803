package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast instead of the info dialog.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1579478417_f5ea51f837 owner;

    TrackInfoErrorRunnable(final Audioplayer_1579478417_f5ea51f837 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
