package com.MiviVan.CareulDeAsi;

/**
 * Forwards download callbacks to the player for the item captured when this listener was created.
 */
final class Audioplayer_1579478416_7be67e4141_TrackDownloadCallback implements TrackDownloader.DownloadListener {
	final AudioItem item;
	final AudioPlayerActivity outer;

	Audioplayer_1579478416_7be67e4141_TrackDownloadCallback(AudioPlayerActivity audioplayer, AudioItem audioItem)
	{
		this.outer = audioplayer;
		item = audioItem;
	}

	@Override
	public final void onResult(TrackResult trackResult)
	{
		AudioPlayerActivity.handleTrackResult(outer, item, trackResult);
	}

	@Override
	public final void onFailure(String message, int code)
	{
		// Only status codes -3 and -1 store the message as errorMessage. All other codes are
		// ignored.
		if (code == -3 || code == -1)
			outer.errorMessage = message;
	}
}
