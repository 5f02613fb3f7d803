/*
 * Handles a track-info answer for one AudioItem. It closes dialog 3, stops the lookup and sets the
 * title from the item. Album, artist and genre come from the answer, and the item's URL becomes
 * the description. It then prepares the dialog, sets infoDialogShowing, refreshes the controls and
 * shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_b7d100aa70_TrackInfoReadCallback
implements TrackInfoListener
{
	final AudioPlayerActivity audioplayer;
	final AudioItem item;

	Audioplayer_1579478418_b7d100aa70_TrackInfoReadCallback(AudioPlayerActivity audioplayer /*our top-level audioplayer*/, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		audioplayer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(audioplayer);
		audioplayer.infoTitle = item.title;
		// With a null answer the three tag fields become empty strings, not null, and nothing from
		// an earlier track remains.
		if (trackInfo != null)
		{
			audioplayer.infoAlbum = trackInfo.album;
			audioplayer.infoArtist = trackInfo.artist;
			audioplayer.infoGenre = trackInfo.genre;
		} else
		{
			audioplayer.infoAlbum = "";
			audioplayer.infoArtist = "";
			audioplayer.infoGenre = "";
		}
		// The comment is cleared in both branches, because track info never supplies it.
		audioplayer.infoComment = "";
		audioplayer.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(audioplayer);
		audioplayer.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(audioplayer);
		audioplayer.showDialog(2);
	}
}
