/*
 * Runs the no-metadata path for one item: it ends the lookup and refreshes the controls. It then
 * fills all six info fields before dialog 2 opens.
 */
package com.MiviVan.CareulDeAsi;

/**
 * Shows dialog 2 with only the item's title and location; the other fields are cleared.
 */
final class Audioplayer_1579478415_a183f695d5_ApplyTrackInfoRunnable implements Runnable
{
	final AudioPlayerActivity activity;
	final com.MiviVan.CareulDeAsi.AudioItem item;
	
	Audioplayer_1579478415_a183f695d5_ApplyTrackInfoRunnable(AudioPlayerActivity activity, com.MiviVan.CareulDeAsi.AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(activity);
		// Controls refresh while infoDialogShowing still holds its earlier value, whereas the read
		// callbacks refresh only after setting it to true.
		AudioPlayerActivity.refreshControls(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(activity);
		activity.infoDialogShowing = true;
		activity.showDialog(2);
	}
}
