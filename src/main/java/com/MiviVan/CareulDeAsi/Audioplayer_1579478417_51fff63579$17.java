package com.MiviVan.CareulDeAsi;

/**
 * Fills the player's track info fields for one item, then shows dialog 2.
 */
final class Audioplayer_1579478417_51fff63579$17 implements TrackInfoListener {

	final Audioplayer_1579478417_51fff63579 player;

	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		player.removeDialog(3);
		Audioplayer_1579478417_51fff63579.access$5300(player);
		player.infoUrl = item.url;
		// A null trackInfo leaves empty strings rather than nulls, and infoComment is always
		// cleared.
		if (trackInfo != null) {
			player.infoName = trackInfo.name;
			player.infoArtist = trackInfo.artist;
			player.infoAlbum = trackInfo.album;
		} else {
			player.infoName = "";
			player.infoArtist = "";
			player.infoAlbum = "";
		}
		player.infoComment = "";
		player.infoTitle = item.title;
		Audioplayer_1579478417_51fff63579.access$5100(player);
		// infoReady is set only after every info field has been filled.
		player.infoReady = true;
		Audioplayer_1579478417_51fff63579.access$5500(player);
		player.showDialog(2);
	}

	/* Constructor */
	Audioplayer_1579478417_51fff63579$17(Audioplayer_1579478417_51fff63579 audioplayer, AudioItem audioitem) {
		this.player = audioplayer;
		this.item = audioitem;
	}
}
