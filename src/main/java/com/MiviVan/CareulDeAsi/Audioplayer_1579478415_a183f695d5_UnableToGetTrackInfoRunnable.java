/*
 * Closes the lookup's dialog 3 and reports the failure with the unable_to_get_track_info string in
 * a long toast; no info field is changed.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478415_a183f695d5_UnableToGetTrackInfoRunnable implements Runnable
{
	final AudioPlayerActivity activity;
	
	Audioplayer_1579478415_a183f695d5_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
