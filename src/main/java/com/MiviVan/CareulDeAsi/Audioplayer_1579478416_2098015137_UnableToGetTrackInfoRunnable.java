/*
 * Runs when a track info lookup fails: it closes dialog 3 and shows the unable_to_get_track_info
 * text as a long toast.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478416_2098015137_UnableToGetTrackInfoRunnable implements Runnable {

	final AudioPlayerActivity outer;

	Audioplayer_1579478416_2098015137_UnableToGetTrackInfoRunnable(AudioPlayerActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
	}
}
