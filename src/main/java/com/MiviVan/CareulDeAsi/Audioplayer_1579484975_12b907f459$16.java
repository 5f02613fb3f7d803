package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579484975_12b907f459$16
		implements TrackDownloader.DownloadListener
{
	final Audioplayer_1579484975_12b907f459 outer;

	Audioplayer_1579484975_12b907f459$16(Audioplayer_1579484975_12b907f459 audioplayer, AudioItem audioitem)
	{
		this.outer = audioplayer;
		this.item = audioitem;
	}

	/**
	 * Passes the result together with the item captured at construction.
	 */
	@Override
	public final void onTrackResult(TrackResult trackresult)
	{
		Audioplayer_1579484975_12b907f459.access$3300(outer, item, trackresult);
	}

	@Override
	public final void onTrackError(String s, int i)
	{
		// Only codes -3 and -1 keep the message; every other code is ignored.
		if (i == -3 || i == -1)
			outer.errorMessage = s;
	}

	final AudioItem item;
}
