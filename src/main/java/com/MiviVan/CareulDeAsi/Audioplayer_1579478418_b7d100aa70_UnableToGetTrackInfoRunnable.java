/*
 * Closes dialog 3 on the given activity, then shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478418_b7d100aa70_UnableToGetTrackInfoRunnable
implements Runnable
{
	final AudioPlayerActivity audioplayer;

	Audioplayer_1579478418_b7d100aa70_UnableToGetTrackInfoRunnable(AudioPlayerActivity audioplayer /*our top-level audioplayer!*/)
	{
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run()
	{
		// Dismisses dialog 3 before the toast.
		audioplayer.removeDialog(3);
		// The activity also serves as the Context that the toast needs.
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
