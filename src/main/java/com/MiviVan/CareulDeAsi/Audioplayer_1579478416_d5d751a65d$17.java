package com.MiviVan.CareulDeAsi;

/**
 * Fills the info fields for the item and shows dialog 2.
 */
final class Audioplayer_1579478416_d5d751a65d$17 implements TrackInfoListener {
	final Audioplayer_1579478416_d5d751a65d player;
	final AudioItem item;

	Audioplayer_1579478416_d5d751a65d$17(Audioplayer_1579478416_d5d751a65d player,
											AudioItem item) {
		this.player = player;
		this.item = item;
	}


	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.player.removeDialog(3);
		Audioplayer_1579478416_d5d751a65d.clearTrackInfo(this.player);
		this.player.infoTitle = this.item.title;
		// A null trackInfo blanks the fields, so none keep values from an earlier track. Title and
		// URL always come from the item.
		if (trackInfo != null) {
			this.player.infoArtist = trackInfo.artist;
			this.player.infoAlbum = trackInfo.album;
			this.player.infoYear = trackInfo.year;
		} else {
			this.player.infoArtist = "";
			this.player.infoAlbum = "";
			this.player.infoYear = "";
		}
		this.player.infoComment = "";
		this.player.infoUrl = this.item.url;
		Audioplayer_1579478416_d5d751a65d.updateTrackFields(this.player);
		// Set only after updateTrackFields has filled the fields.
		this.player.hasTrackInfo = true;
		Audioplayer_1579478416_d5d751a65d.hideProgress(this.player);
		this.player.showDialog(2);
	}
}
