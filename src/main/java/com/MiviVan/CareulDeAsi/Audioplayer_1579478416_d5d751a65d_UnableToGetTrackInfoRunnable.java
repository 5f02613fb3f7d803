/*
 * Handles a failed track info lookup by closing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478416_d5d751a65d_UnableToGetTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity player;

	Audioplayer_1579478416_d5d751a65d_UnableToGetTrackInfoRunnable(AudioPlayerActivity player) {
		this.player = player;
	}


	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
