package com.MiviVan.CareulDeAsi;

/**
 * Forwards download callbacks to the player for the item captured when this listener was created.
 */
final class Audioplayer_1579478416_7be67e4141_TrackDownloadCallback implements TrackDownloader.DownloadListener {
	final AudioItem item;
	final AudioPlayerActivity this$0;

	Audioplayer_1579478416_7be67e4141_TrackDownloadCallback(AudioPlayerActivity audioplayer, AudioItem audioItem)
	{
		this.this$0 = audioplayer;
		item = audioItem;
	}

	@Override
	public final void onResult(TrackResult trackResult)
	{
		AudioPlayerActivity.handleTrackResult(this$0, item, trackResult);
	}

	@Override
	public final void onFailure(String s, int i)
	{
		// Only status codes -3 and -1 store the message as downloadError. All other codes are
		// ignored.
		if (i == -3 || i == -1)
			this$0.errorMessage = s;
	}
}
