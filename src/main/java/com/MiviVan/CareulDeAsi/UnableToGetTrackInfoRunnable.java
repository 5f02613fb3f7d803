/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string instead of the
 * info dialog.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity outer;

	UnableToGetTrackInfoRunnable(AudioPlayerActivity activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
