package com.MiviVan.CareulDeAsi;

/**
 * Fills the info fields without track data: genre, artist, album and comment are all empty.
 */
final class Audioplayer_1579478417_51fff63579_ApplyTrackInfoRunnable implements Runnable {

	final AudioPlayerActivity player;

	final AudioItem item;

	@Override
	public final void run() {
		player.removeDialog(3);
		// Unlike the TrackInfoListener, refreshControls runs here before the fields are filled, not
		// after infoDialogShowing.
		AudioPlayerActivity.stopTrackInfoLookup(player);
		AudioPlayerActivity.refreshControls(player);
		player.infoDescription = item.url;
		player.infoGenre = "";
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoComment = "";
		player.infoTitle = item.title;
		AudioPlayerActivity.prepareTrackInfoDialog(player);
		player.infoDialogShowing = true;
		player.showDialog(2);
	}

	/* Constructor */
	Audioplayer_1579478417_51fff63579_ApplyTrackInfoRunnable(AudioPlayerActivity audioplayer, AudioItem audioitem) {
		this.player = audioplayer;
		this.item = audioitem;
	}
}
