/*
 * Run when track info can't be read: it closes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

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
		Toast.makeText(outer, com.MiviVan.CareulDeAsi.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
