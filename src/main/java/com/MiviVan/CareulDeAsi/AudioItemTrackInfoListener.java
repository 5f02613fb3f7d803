/*
 * Fills an AudioPlayerActivity's info fields once track info for an AudioItem arrives, then shows
 * the info dialog. Title and description come from the item, while artist, album and genre come
 * from the result, or are empty strings when it is null.
 */
package com.MiviVan.CareulDeAsi;

final class AudioItemTrackInfoListener implements TrackInfoListener {
	final AudioPlayerActivity audioplayer;
	final AudioItem item;

	AudioItemTrackInfoListener(AudioPlayerActivity audioplayer,
			AudioItem item) {

		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		audioplayer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(audioplayer);

		audioplayer.infoTitle = item.title;
		if (trackInfo != null) {
			audioplayer.infoArtist = trackInfo.artist;
			audioplayer.infoAlbum = trackInfo.album;
			audioplayer.infoGenre = trackInfo.genre;

		} else {
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoGenre = "";
		}
		// Cleared on both paths, so no earlier track's comment is carried into this dialog.
		audioplayer.infoComment = "";
		audioplayer.infoDescription = item.description;

		AudioPlayerActivity.prepareTrackInfoDialog(audioplayer);
		audioplayer.infoDialogShowing = true;

		AudioPlayerActivity.refreshControls(audioplayer);
		audioplayer.showDialog(2);
	}
}
