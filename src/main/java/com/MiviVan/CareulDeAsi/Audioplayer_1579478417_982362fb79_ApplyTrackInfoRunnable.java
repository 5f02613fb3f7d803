/*
 * Opens the info dialog for the stored item with no looked-up metadata, after closing dialog 3,
 * stopping the lookup and refreshing controls.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_982362fb79_ApplyTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity activity;
	final AudioItem item;

	Audioplayer_1579478417_982362fb79_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this.activity);
		AudioPlayerActivity.refreshControls(this.activity);
		// Only the title and url come from the item; artist, album, genre and comment are set to
		// empty so stale values from an earlier track don't show.
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(this.activity);
		this.activity.infoDialogShowing = true;
		this.activity.showDialog(2);
	}
}
