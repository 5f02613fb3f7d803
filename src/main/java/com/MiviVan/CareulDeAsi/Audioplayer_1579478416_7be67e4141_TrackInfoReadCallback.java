/*
 * Ends a track info lookup for one item: it closes dialog 3, stops the lookup, copies the title,
 * description and any received artist, album and genre into the activity, clears the comment, then
 * shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_7be67e4141_TrackInfoReadCallback implements TrackInfoListener {

	final AudioItem item;
	final AudioPlayerActivity outer;

	Audioplayer_1579478416_7be67e4141_TrackInfoReadCallback(AudioPlayerActivity audioplayer, AudioItem audioItem)
	{
		this.outer = audioplayer;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(outer);
		outer.infoTitle = item.title;
		// Null info sets artist, album and genre to empty so values from an earlier track do not
		// show.
		if (trackInfo != null)
		{
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		// The item's description, not its url, is what fills infoDescription.
		outer.infoDescription = item.description;
		AudioPlayerActivity.prepareTrackInfoDialog(outer);
		outer.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(outer);
		outer.showDialog(2);
	}
}
