/*
 * Applies received track info for the stored item: it closes dialog 3, stops the lookup, fills the
 * player's info fields, prepares the dialog, then marks it showing, refreshes controls and shows
 * dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_51fff63579_TrackInfoReadCallback implements TrackInfoListener {

	final AudioPlayerActivity player;

	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(player);
		// Description and title are assigned in a different order here, but both are set before
		// prepareTrackInfoDialog runs.
		player.infoDescription = item.url;
		// Null info empties genre, artist and album rather than keeping values from before.
		if (trackInfo != null) {
			player.infoGenre = trackInfo.genre;
			player.infoArtist = trackInfo.artist;
			player.infoAlbum = trackInfo.album;
		} else {
			player.infoGenre = "";
			player.infoArtist = "";
			player.infoAlbum = "";
		}
		player.infoComment = "";
		player.infoTitle = item.title;
		AudioPlayerActivity.prepareTrackInfoDialog(player);
		// infoDialogShowing is set only after every info field has been filled.
		player.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(player);
		player.showDialog(2);
	}

	/* Constructor */
	Audioplayer_1579478417_51fff63579_TrackInfoReadCallback(AudioPlayerActivity audioplayer, AudioItem audioitem) {
		this.player = audioplayer;
		this.item = audioitem;
	}
}
