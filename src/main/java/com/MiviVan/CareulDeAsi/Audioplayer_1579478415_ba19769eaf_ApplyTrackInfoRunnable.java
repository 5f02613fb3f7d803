/*
 * Opens the info dialog 2 for one item without track metadata: the title and url are shown, while
 * artist, album, genre and comment are blank.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_ba19769eaf_ApplyTrackInfoRunnable implements Runnable {
	Audioplayer_1579478415_ba19769eaf_ApplyTrackInfoRunnable(AudioPlayerActivity player, AudioItem item) { this.outer = player; this.item = item; }

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this.outer);
		// Controls are refreshed before the info fields are set here, the reverse of the order in
		// the read callback.
		AudioPlayerActivity.refreshControls(this.outer);
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(this.outer);
		this.outer.infoDialogShowing = true;
		this.outer.showDialog(2);
	}

	final AudioPlayerActivity outer;
	final AudioItem item;
}
