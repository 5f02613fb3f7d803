/*
 * Completes a track info lookup for the stored item: it closes dialog 3, stops the lookup, fills
 * the player's info fields from the item and the received info, prepares the dialog, refreshes
 * controls and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_d5d751a65d_TrackInfoReadCallback implements TrackInfoListener {
	final AudioPlayerActivity player;
	final AudioItem item;

	Audioplayer_1579478416_d5d751a65d_TrackInfoReadCallback(AudioPlayerActivity player,
											AudioItem item) {
		this.player = player;
		this.item = item;
	}


	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.player.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this.player);
		this.player.infoTitle = this.item.title;
		// Null info still shows the dialog, with artist, album and genre emptied instead of kept
		// from a previous track.
		if (trackInfo != null) {
			this.player.infoArtist = trackInfo.artist;
			this.player.infoAlbum = trackInfo.album;
			this.player.infoGenre = trackInfo.genre;
		} else {
			this.player.infoArtist = "";
			this.player.infoAlbum = "";
			this.player.infoGenre = "";
		}
		this.player.infoComment = "";
		this.player.infoDescription = this.item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(this.player);
		// Set only after the fields have been filled.
		this.player.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(this.player);
		this.player.showDialog(2);
	}
}
