/*
 * Reports a failed track info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478417_51fff63579_UnableToGetTrackInfoRunnable implements Runnable {

	final AudioPlayerActivity player;

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	/* Constructor */
	Audioplayer_1579478417_51fff63579_UnableToGetTrackInfoRunnable(AudioPlayerActivity audioplayer) {
		this.player = audioplayer;
	}
}
