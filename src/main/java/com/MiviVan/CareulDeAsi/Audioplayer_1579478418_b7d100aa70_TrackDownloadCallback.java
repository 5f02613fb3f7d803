/*
 * Download listener for one activity and one AudioItem. Results go to handleTrackResult with the
 * stored item. Failures may set the activity's errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_b7d100aa70_TrackDownloadCallback
implements TrackDownloader.DownloadListener
{
	Audioplayer_1579478418_b7d100aa70_TrackDownloadCallback(AudioPlayerActivity audioplayer /*our outer audioplayer*/, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}
	final AudioPlayerActivity audioplayer;
	final AudioItem item;
	@Override
	public final void onResult(TrackResult result)
	{
		AudioPlayerActivity.handleTrackResult(audioplayer, item, result);
	}

	@Override
	public final void onFailure(String message, int state)
	{
		switch (state)
		{
			// remember the message for these states
			case -3:
			case -1:
				audioplayer.errorMessage = message;
				break;

			// Every other state, including zero and positive values, leaves errorMessage
			// unchanged.
			default:
				break;
		}
	}
}
