/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be read. Info
 * fields and flags stay untouched.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579484975_12b907f459_UnableToGetTrackInfoRunnable
		implements Runnable
{
	final AudioPlayerActivity outer;

	Audioplayer_1579484975_12b907f459_UnableToGetTrackInfoRunnable(AudioPlayerActivity audioplayer)
	{
		this.outer = audioplayer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
