package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_b7d100aa70$17
implements TrackInfoListener
{
	final Audioplayer_1579478418_b7d100aa70 audioplayer;
	final AudioItem item;

	Audioplayer_1579478418_b7d100aa70$17(Audioplayer_1579478418_b7d100aa70 audioplayer /*our top-level audioplayer*/, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed before dialog 2 is shown at the end.
		audioplayer.removeDialog(3);
		Audioplayer_1579478418_b7d100aa70.access$5300(audioplayer);
		audioplayer.trackTitle = item.title;
		if (trackInfo != null)
		{
			audioplayer.trackRecording = trackInfo.recording;
			audioplayer.trackArtist = trackInfo.artist;
			audioplayer.trackNumber = trackInfo.number;
		} else
		{
			audioplayer.trackRecording = "";
			audioplayer.trackArtist = "";
			audioplayer.trackNumber = "";
		}
		// Composer is cleared in both branches, because track info never supplies it.
		audioplayer.trackComposer = "";
		audioplayer.trackLocation = item.location;
		Audioplayer_1579478418_b7d100aa70.access$5100(audioplayer);
		audioplayer.trackInfoShown = true;
		Audioplayer_1579478418_b7d100aa70.access$5500(audioplayer);
		audioplayer.showDialog(2);
	}
}
