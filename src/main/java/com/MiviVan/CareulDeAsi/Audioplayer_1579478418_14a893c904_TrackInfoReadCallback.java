/*
 * Track-info listener for one AudioItem. It closes dialog 3 and stops the lookup. It fills title
 * and URL from the item and artist, album and genre from the answer, then prepares the dialog,
 * marks it showing, refreshes the controls and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_14a893c904_TrackInfoReadCallback implements
		TrackInfoListener {
		
	final AudioItem item;
	final AudioPlayerActivity owner;
	Audioplayer_1579478418_14a893c904_TrackInfoReadCallback(AudioPlayerActivity audioPlayer, AudioItem item) {
		this.owner = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(owner);
		owner.infoTitle = item.title;
		// A null answer blanks artist, album and genre, so values from an earlier lookup do not
		// carry over.
		if (info != null) {
			owner.infoArtist = info.artist;
			owner.infoAlbum = info.album;
			owner.infoGenre = info.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(owner);
		owner.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(owner);
		owner.showDialog(2);
	}
}
