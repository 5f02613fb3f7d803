package com.MiviVan.CareulDeAsi;

/**
 * Fills the info fields without track data: name, artist, album and comment are all empty.
 */
final class Audioplayer_1579478417_51fff63579$18 implements Runnable {

	final Audioplayer_1579478417_51fff63579 player;

	final AudioItem item;

	@Override
	public final void run() {
		player.removeDialog(3);
		// Unlike the TrackInfoListener, access$5500 runs here before the fields are filled, not
		// after infoReady.
		Audioplayer_1579478417_51fff63579.access$5300(player);
		Audioplayer_1579478417_51fff63579.access$5500(player);
		player.infoUrl = item.url;
		player.infoName = "";
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoComment = "";
		player.infoTitle = item.title;
		Audioplayer_1579478417_51fff63579.access$5100(player);
		player.infoReady = true;
		player.showDialog(2);
	}

	/* Constructor */
	Audioplayer_1579478417_51fff63579$18(Audioplayer_1579478417_51fff63579 audioplayer, AudioItem audioitem) {
		this.player = audioplayer;
		this.item = audioitem;
	}
}
