/*
 * Failure runnable that removes dialog 3 and shows a long toast, with the outer activity as the
 * Context.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478417_9b4a7f32a6_UnableToGetTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity	outer;

	Audioplayer_1579478417_9b4a7f32a6_UnableToGetTrackInfoRunnable(AudioPlayerActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
