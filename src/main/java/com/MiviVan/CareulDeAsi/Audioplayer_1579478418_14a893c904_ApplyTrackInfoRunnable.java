/*
 * Runnable that shows dialog 2 for an AudioItem without lookup data. It closes dialog 3 and stops
 * the lookup. It then sets the title and URL, blanks the other info fields, prepares the dialog
 * and marks it showing.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_14a893c904_ApplyTrackInfoRunnable implements
		Runnable {
		
	final AudioItem item;
	final AudioPlayerActivity owner;
	Audioplayer_1579478418_14a893c904_ApplyTrackInfoRunnable(AudioPlayerActivity audioPlayer, AudioItem item) {
		super();
		this.owner = audioPlayer;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(owner);
		AudioPlayerActivity.refreshControls(owner);
		// Unlike the TrackInfo path, refreshControls runs here before the fields are filled.
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		// The description field is filled with the item's url.
		owner.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(owner);
		owner.infoDialogShowing = true;
		owner.showDialog(2);
	}
}
