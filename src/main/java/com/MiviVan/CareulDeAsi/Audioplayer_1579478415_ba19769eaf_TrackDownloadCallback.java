/*
 * Forwards one item's download result to the activity's handleTrackResult and records the message
 * of some failures.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_ba19769eaf_TrackDownloadCallback
	implements TrackDownloader.DownloadListener
{
	final AudioPlayerActivity outer;
	final AudioItem item;

	Audioplayer_1579478415_ba19769eaf_TrackDownloadCallback(AudioPlayerActivity player, AudioItem item)
	{
		this.outer = player;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result)
	{
		AudioPlayerActivity.handleTrackResult(this.outer, this.item, result);
	}

	@Override
	public final void onFailure(String message, int code)
	{
		// Codes -1 and -3 fall through to the same assignment; other codes are ignored, leaving
		// errorMessage as before.
		switch (code)
		{
			case -1:
			case -3:
				this.outer.errorMessage = message;
				break;
		}
	}
}
