/*
 * Runnable that closes dialog 3 and then shows a long toast saying track info is unavailable. No
 * info field or dialog flag is changed.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478417_f5ea51f837_UnableToGetTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity owner;

    Audioplayer_1579478417_f5ea51f837_UnableToGetTrackInfoRunnable(final AudioPlayerActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
