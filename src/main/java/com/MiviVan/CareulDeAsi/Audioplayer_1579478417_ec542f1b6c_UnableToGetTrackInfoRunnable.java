/*
 * Runnable that closes dialog 3 and shows a long toast from R.string.unable_to_get_track_info. It
 * sets no info field and leaves infoDialogShowing as it was.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478417_ec542f1b6c_UnableToGetTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity outer;

	Audioplayer_1579478417_ec542f1b6c_UnableToGetTrackInfoRunnable(
			AudioPlayerActivity activity) {
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);

		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
