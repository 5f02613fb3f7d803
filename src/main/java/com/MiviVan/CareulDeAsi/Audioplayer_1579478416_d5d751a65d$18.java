package com.MiviVan.CareulDeAsi;

/**
 * Shows dialog 2 with only the item's title and URL. All other fields are blanked so nothing from
 * an earlier track remains.
 */
final class Audioplayer_1579478416_d5d751a65d$18 implements Runnable {
	final Audioplayer_1579478416_d5d751a65d player;
	final AudioItem item;

	Audioplayer_1579478416_d5d751a65d$18(Audioplayer_1579478416_d5d751a65d player,
											AudioItem item) {
		this.player = player;
		this.item = item;
	}


	@Override
	public final void run() {

		this.player.removeDialog(3);
		Audioplayer_1579478416_d5d751a65d.clearTrackInfo(this.player);
		Audioplayer_1579478416_d5d751a65d.hideProgress(this.player);
		this.player.infoTitle = this.item.title;
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoYear = "";
		this.player.infoComment = "";
		this.player.infoUrl = this.item.url;
		Audioplayer_1579478416_d5d751a65d.updateTrackFields(this.player);
		this.player.hasTrackInfo = true;
		this.player.showDialog(2);
	}
}
