package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_a183f695d5$17 implements com.MiviVan.CareulDeAsi.TrackInfoListener
{
	final Audioplayer_1579478415_a183f695d5 activity;
	final com.MiviVan.CareulDeAsi.AudioItem item;
	
	Audioplayer_1579478415_a183f695d5$17(Audioplayer_1579478415_a183f695d5 activity, com.MiviVan.CareulDeAsi.AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(com.MiviVan.CareulDeAsi.TrackInfo trackInfo)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		activity.removeDialog(3);
		Audioplayer_1579478415_a183f695d5.access$5300(activity);
		activity.infoTitle = item.title;
		if (trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoYear = trackInfo.year;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}
		activity.infoComment = "";
		activity.infoLocation = item.location;
		Audioplayer_1579478415_a183f695d5.access$5100(activity);
		activity.showingTrackInfo = true;
		Audioplayer_1579478415_a183f695d5.access$5500(activity);
		activity.showDialog(2);
	}
}
