package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478417_ec542f1b6c_UnableToGetTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity this$0;

	Audioplayer_1579478417_ec542f1b6c_UnableToGetTrackInfoRunnable(
			AudioPlayerActivity activity) {
		this$0 = activity;
	}

	@Override
	public final void run() {
		// On failure, dialog 3 is removed and a long toast is shown instead of dialog 2.
		this$0.removeDialog(3);

		Toast.makeText(this$0, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
