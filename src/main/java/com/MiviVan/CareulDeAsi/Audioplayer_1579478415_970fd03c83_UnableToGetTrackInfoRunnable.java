/*
 * Leaves the lookup, every info field and infoDialogShowing unchanged, unlike the track info
 * callbacks; the activity serves as both the dialog owner and the toast context.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

/**
 * Runnable that removes dialog 3 and shows a long toast.
 */
final class Audioplayer_1579478415_970fd03c83_UnableToGetTrackInfoRunnable
implements Runnable {
    Audioplayer_1579478415_970fd03c83_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity) {
        this.player = activity;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final AudioPlayerActivity player;
}
