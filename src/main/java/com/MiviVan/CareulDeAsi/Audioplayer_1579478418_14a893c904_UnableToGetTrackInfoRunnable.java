/*
 * Runnable for a failed track-info lookup. It closes dialog 3 and shows a long toast with the
 * unable-to-get-track-info text, leaving the info fields alone.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478418_14a893c904_UnableToGetTrackInfoRunnable implements
		Runnable {
		
	final AudioPlayerActivity owner;
	Audioplayer_1579478418_14a893c904_UnableToGetTrackInfoRunnable(AudioPlayerActivity audioPlayer) {
		super();
		this.owner = audioPlayer;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
