/*
 * Download listener bound to one activity and item: results go to handleTrackResult, and failures
 * may record a message in the activity's errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_a183f695d5_TrackDownloadCallback implements com.MiviVan.CareulDeAsi.TrackDownloader.DownloadListener
{
	final AudioPlayerActivity activity;
	final com.MiviVan.CareulDeAsi.AudioItem item;
	
	Audioplayer_1579478415_a183f695d5_TrackDownloadCallback(AudioPlayerActivity activity, com.MiviVan.CareulDeAsi.AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onResult(com.MiviVan.CareulDeAsi.TrackResult result)
	{
		// The item passed on is the one fixed at construction, not looked up when the result
		// arrives.
		AudioPlayerActivity.handleTrackResult(activity, item, result);
	}
	
	@Override
	public final void onFailure(String message, int progress)
	{
		// only the final states -3 and -1 keep their message
		if ((progress == -3) || (progress == -1))
		{
			activity.errorMessage = message;
		}
	}
}
