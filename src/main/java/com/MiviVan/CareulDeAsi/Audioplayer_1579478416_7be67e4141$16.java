package com.MiviVan.CareulDeAsi;

/**
 * Forwards download callbacks to the player for the item captured when this listener was created.
 */
final class Audioplayer_1579478416_7be67e4141$16 implements TrackDownloader.DownloadListener {
	final AudioItem item;
	final Audioplayer_1579478416_7be67e4141 this$0;

	Audioplayer_1579478416_7be67e4141$16(Audioplayer_1579478416_7be67e4141 audioplayer, AudioItem audioItem)
	{
		this.this$0 = audioplayer;
		item = audioItem;
	}

	@Override
	public final void onResult(TrackResult trackResult)
	{
		this$0.handleTrackResult(item, trackResult);
	}

	@Override
	public final void onStatus(String s, int i)
	{
		// Only status codes -3 and -1 store the message as downloadError. All other codes are
		// ignored.
		if (i == -3 || i == -1)
			this$0.downloadError = s;
	}
}
