/*
 * Failure path: removes dialog 3 and shows a long unable_to_get_track_info toast with the activity
 * as context, leaving the info fields unchanged.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478416_9467ae143a_UnableToGetTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity activity;

	Audioplayer_1579478416_9467ae143a_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
    	Toast
    		.makeText(activity,
    				R.string.unable_to_get_track_info, 
    				Toast.LENGTH_LONG)
    			.show();
	}
}
