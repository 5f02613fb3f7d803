/*
 * Download listener for one activity and one AudioItem. It forwards results with that item and
 * keeps a failure message only for selected codes.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579484975_12b907f459_TrackDownloadCallback
		implements TrackDownloader.DownloadListener
{
	final AudioPlayerActivity outer;

	Audioplayer_1579484975_12b907f459_TrackDownloadCallback(AudioPlayerActivity audioplayer, AudioItem audioitem)
	{
		this.outer = audioplayer;
		this.item = audioitem;
	}

	@Override
	public final void onResult(TrackResult trackresult)
	{
		AudioPlayerActivity.handleTrackResult(outer, item, trackresult);
	}

	@Override
	public final void onFailure(String message, int code)
	{
		// Any other code leaves errorMessage as it was.
		if (code == -3 || code == -1)
			outer.errorMessage = message;
	}

	final AudioItem item;
}
