/*
 * Answers a track-info lookup for one AudioItem. It closes dialog 3 and stops the lookup. It then
 * fills the activity's info fields: title from the item, artist, album and genre from the answer,
 * a cleared comment, and the item's URL as the description. Last it prepares the dialog, refreshes
 * the controls and shows dialog 2. Every info field is written before prepareTrackInfoDialog is
 * called.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_982362fb79_TrackInfoReadCallback implements TrackInfoListener {
	final AudioPlayerActivity activity;
	final AudioItem item;

	Audioplayer_1579478417_982362fb79_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this.activity);
		this.activity.infoTitle = this.item.title;
		// A null answer leaves artist, album and genre as empty strings rather than null, and
		// clears any values from an earlier track.
		if (trackInfo != null) {
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoAlbum = trackInfo.album;
			this.activity.infoGenre = trackInfo.genre;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(this.activity);
		// Set after prepareTrackInfoDialog and before the dialog is prepared and shown.
		this.activity.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(this.activity);
		this.activity.showDialog(2);
	}
}
