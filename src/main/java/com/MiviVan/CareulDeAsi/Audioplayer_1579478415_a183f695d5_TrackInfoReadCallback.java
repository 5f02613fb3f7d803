/*
 * Handles a track info result for one item: it closes dialog 3, ends the lookup, copies metadata
 * into the activity's info fields, then opens dialog 2. A null result blanks artist, album and
 * genre. In either case the title comes from item.title and the description from item.url.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_a183f695d5_TrackInfoReadCallback implements com.MiviVan.CareulDeAsi.TrackInfoListener
{
	final AudioPlayerActivity activity;
	final com.MiviVan.CareulDeAsi.AudioItem item;
	
	Audioplayer_1579478415_a183f695d5_TrackInfoReadCallback(AudioPlayerActivity activity, com.MiviVan.CareulDeAsi.AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(com.MiviVan.CareulDeAsi.TrackInfo trackInfo)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		activity.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(activity);
		activity.infoTitle = item.title;
		if (trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		// Comment is blanked whatever the result.
		activity.infoComment = "";
		activity.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(activity);
		activity.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(activity);
		activity.showDialog(2);
	}
}
