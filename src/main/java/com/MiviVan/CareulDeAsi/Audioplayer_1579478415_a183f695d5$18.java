package com.MiviVan.CareulDeAsi;

/**
 * Shows dialog 2 with only the item's title and location; the other fields are cleared.
 */
final class Audioplayer_1579478415_a183f695d5$18 implements Runnable
{
	final Audioplayer_1579478415_a183f695d5 activity;
	final com.MiviVan.CareulDeAsi.AudioItem item;
	
	Audioplayer_1579478415_a183f695d5$18(Audioplayer_1579478415_a183f695d5 activity, com.MiviVan.CareulDeAsi.AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1579478415_a183f695d5.access$5300(activity);
		Audioplayer_1579478415_a183f695d5.access$5500(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoLocation = item.location;
		Audioplayer_1579478415_a183f695d5.access$5100(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
