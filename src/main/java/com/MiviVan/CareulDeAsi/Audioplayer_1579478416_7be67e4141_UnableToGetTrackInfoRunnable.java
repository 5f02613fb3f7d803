package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audioplayer_1579478416_7be67e4141_UnableToGetTrackInfoRunnable implements Runnable
{

	final AudioPlayerActivity outer;

	Audioplayer_1579478416_7be67e4141_UnableToGetTrackInfoRunnable(AudioPlayerActivity audioplayer)
	{
		this.outer = audioplayer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(outer, com.MiviVan.CareulDeAsi.R.string.unable_to_get_track_info, 1).show();
	}
}
