package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478415_ba19769eaf_UnableToGetTrackInfoRunnable implements Runnable { Audioplayer_1579478415_ba19769eaf_UnableToGetTrackInfoRunnable(AudioPlayerActivity player) { this.outer = player; }

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		// 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
	final AudioPlayerActivity outer;
}
