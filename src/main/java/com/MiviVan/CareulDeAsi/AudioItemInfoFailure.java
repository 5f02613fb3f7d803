package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

/*
 * Removes the progress dialog and tells the user that the track info
 * could not be obtained.
 */
final class AudioItemInfoFailure implements Runnable {
    AudioItemInfoFailure(final AudioPlayerActivity owner) {
        this.owner = owner;
    }

    final AudioPlayerActivity owner;

    /**
     * Unlike the success paths, this neither resumes playback nor sets infoDialogShowing.
     */
    @Override
    public final void run() {
        // remove progress dialog
        this.owner.removeDialog(3);
        // show Toast
        Toast.makeText(this.owner, 
                       R.string.unable_to_get_track_info, 
                       Toast.LENGTH_LONG)
             .show();
    }
};
