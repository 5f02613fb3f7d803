package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478415_e2e0d53721_UnableToGetTrackInfoRunnable implements Runnable {
    final AudioPlayerActivity this$0;

    Audioplayer_1579478415_e2e0d53721_UnableToGetTrackInfoRunnable(AudioPlayerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        // Unlike the success paths, this does not release the player or change any track fields.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
