/*
 * Runnable that opens dialog 2 for an AudioItem without lookup tags. It closes dialog 3, stops the
 * lookup and refreshes the controls. It then sets the title and the item's description and blanks
 * artist, album, genre and comment.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579484975_12b907f459_ApplyTrackInfoRunnable
		implements Runnable
{
	final AudioPlayerActivity outer;

	Audioplayer_1579484975_12b907f459_ApplyTrackInfoRunnable(AudioPlayerActivity audioplayer, AudioItem audioitem)
	{
		this.outer = audioplayer;
		this.item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(outer);
		AudioPlayerActivity.refreshControls(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		AudioPlayerActivity.prepareTrackInfoDialog(outer);
		outer.infoDialogShowing = true;
		outer.showDialog(2);
	}

	/**
	 * Declared after run(), but final and assigned in the constructor, so run() always sees it
	 * set.
	 */
	final AudioItem item;
}
