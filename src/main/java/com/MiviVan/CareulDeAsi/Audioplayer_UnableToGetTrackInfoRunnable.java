/*
 * Runnable that closes dialog 3 and shows a long toast with the unable-to-get-track-info text. No
 * info field is changed.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_UnableToGetTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity audioplayer;

	Audioplayer_UnableToGetTrackInfoRunnable(AudioPlayerActivity audioplayer) {

		this.audioplayer = audioplayer;
	}

	@Override
	public void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(
				audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
