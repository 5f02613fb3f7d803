/*
 * Shows the info dialog for the stored item with empty metadata, after closing dialog 3, stopping
 * the lookup and refreshing the player's controls.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_d5d751a65d_ApplyTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity player;
	final AudioItem item;

	Audioplayer_1579478416_d5d751a65d_ApplyTrackInfoRunnable(AudioPlayerActivity player,
											AudioItem item) {
		this.player = player;
		this.item = item;
	}


	@Override
	public final void run() {

		this.player.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this.player);
		AudioPlayerActivity.refreshControls(this.player);
		// Only the title and url come from the item, and the other info fields are cleared so
		// earlier values don't leak in.
		this.player.infoTitle = this.item.title;
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoGenre = "";
		this.player.infoComment = "";
		this.player.infoDescription = this.item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(this.player);
		this.player.infoDialogShowing = true;
		this.player.showDialog(2);
	}
}
