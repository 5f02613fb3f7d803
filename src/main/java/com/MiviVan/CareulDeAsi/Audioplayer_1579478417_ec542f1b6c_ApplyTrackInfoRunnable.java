/*
 * Runnable that opens dialog 2 for an AudioItem without any looked-up tags. It closes dialog 3,
 * stops the lookup and refreshes the controls. It then sets the title and URL from the item,
 * blanks artist, album, genre and comment, prepares the dialog and marks it showing.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_ec542f1b6c_ApplyTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity outer;
	final AudioItem item;

	Audioplayer_1579478417_ec542f1b6c_ApplyTrackInfoRunnable(
			AudioPlayerActivity activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(outer);
		AudioPlayerActivity.refreshControls(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(outer);
		outer.infoDialogShowing = true;
		outer.showDialog(2);
	}
}
