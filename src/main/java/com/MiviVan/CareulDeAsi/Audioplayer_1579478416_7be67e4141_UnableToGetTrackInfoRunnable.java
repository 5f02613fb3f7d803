package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audioplayer_1579478416_7be67e4141_UnableToGetTrackInfoRunnable implements Runnable
{

	final AudioPlayerActivity this$0;

	Audioplayer_1579478416_7be67e4141_UnableToGetTrackInfoRunnable(AudioPlayerActivity audioplayer)
	{
		this.this$0 = audioplayer;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this$0, com.MiviVan.CareulDeAsi.R.string.unable_to_get_track_info, 1).show();
	}
}
