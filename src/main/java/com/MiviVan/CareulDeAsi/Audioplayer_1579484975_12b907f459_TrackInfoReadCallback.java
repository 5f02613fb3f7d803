/*
 * Track-info listener for one AudioItem. It closes dialog 3 and stops the lookup. It takes the
 * title from the item and artist, album and genre from the answer, and clears the comment. Then it
 * prepares the dialog, marks it showing, refreshes the controls and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579484975_12b907f459_TrackInfoReadCallback
		implements TrackInfoListener
{
	final AudioPlayerActivity outer;

	Audioplayer_1579484975_12b907f459_TrackInfoReadCallback(AudioPlayerActivity audioplayer, AudioItem audioitem)
	{
		this.outer = audioplayer;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(outer);
		outer.infoTitle = item.title;
		// When trackinfo is null, artist, album and genre are blanked so the previous track's
		// values do not remain.
		if (trackinfo != null)
		{
			outer.infoArtist = trackinfo.artist;
			outer.infoAlbum = trackinfo.album;
			outer.infoGenre = trackinfo.genre;
		}
		else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		// The description comes from item.description rather than from the item's URL.
		outer.infoDescription = item.description;
		AudioPlayerActivity.prepareTrackInfoDialog(outer);
		outer.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(outer);
		outer.showDialog(2);
	}

	final AudioItem item;
}
