package com.MiviVan.CareulDeAsi;

/**
 * Fills the player's track info fields from the item and the looked-up metadata, then swaps dialog
 * 3 for dialog 2.
 */
final class AudioItemTrackInfoListener implements TrackInfoListener {
	final Audioplayer audioplayer;
	final AudioItem item;

	AudioItemTrackInfoListener(Audioplayer audioplayer,
			AudioItem item) {

		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		audioplayer.removeDialog(3);
		audioplayer.onLowFocus();

		audioplayer.trackInfoTitle = item.title;
		if (trackInfo != null) {
			audioplayer.trackInfoArtist = trackInfo.artist;
			audioplayer.trackInfoAlbum = trackInfo.album;
			audioplayer.trackInfoYear = trackInfo.year;

		} else {
			audioplayer.trackInfoArtist = "";
			audioplayer.trackInfoAlbum = "";
			audioplayer.trackInfoYear = "";
		}
		audioplayer.trackInfoComment = "";
		audioplayer.trackInfoDescription = item.description;

		audioplayer.showAppDir();
		// This is set before showDialog(2) so the dialog reads fields that are already filled.
		audioplayer.trackInfoReady = true;

		audioplayer.onHighFocus();
		audioplayer.showDialog(2);
	}
}
