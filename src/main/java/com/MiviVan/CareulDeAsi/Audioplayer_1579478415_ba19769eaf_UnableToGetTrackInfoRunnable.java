/*
 * Closes dialog 3 and shows the track info string as a long toast, without ending the lookup or
 * changing any info field.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478415_ba19769eaf_UnableToGetTrackInfoRunnable implements Runnable { Audioplayer_1579478415_ba19769eaf_UnableToGetTrackInfoRunnable(AudioPlayerActivity player) { this.outer = player; }

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	final AudioPlayerActivity outer;
}
