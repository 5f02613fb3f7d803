/*
 * The lookup is stopped and the controls refreshed before any field is written, then
 * prepareTrackInfoDialog reads the new fields and infoDialogShowing is set ahead of showDialog(2).
 */
package com.MiviVan.CareulDeAsi;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, genre and comment stay
 * blank.
 */
final class Audioplayer_ApplyTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity audioplayer;
	final AudioItem item;

	Audioplayer_ApplyTrackInfoRunnable(AudioPlayerActivity audioplayer,
			AudioItem item) {

		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public void run() {
		audioplayer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(audioplayer);
		AudioPlayerActivity.refreshControls(audioplayer);

		audioplayer.infoTitle = item.title;
		// These four are written as empty strings, not left alone, so a previous track's artist,
		// album, genre or comment does not carry over.
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoGenre = "";
		audioplayer.infoComment = "";
		audioplayer.infoDescription = item.description;

		AudioPlayerActivity.prepareTrackInfoDialog(audioplayer);
		audioplayer.infoDialogShowing = true;

		audioplayer.showDialog(2);
	}
}
