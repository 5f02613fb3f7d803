package com.MiviVan.CareulDeAsi;

/**
 * Fills the activity's track fields from the retrieved info, then shows dialog 2.
 */
final class Audioplayer_1579478417_982362fb79$17 implements TrackInfoListener {
	final Audioplayer_1579478417_982362fb79 activity;
	final AudioItem item;

	Audioplayer_1579478417_982362fb79$17(Audioplayer_1579478417_982362fb79 audioplayer_1579478417_982362fb79, AudioItem audioItem) {
		this.activity = audioplayer_1579478417_982362fb79;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		Audioplayer_1579478417_982362fb79.hideProgress(this.activity);
		this.activity.trackTitle = this.item.title;
		// A null trackInfo leaves artist, album and genre empty. The comment field is always
		// empty.
		if (trackInfo != null) {
			this.activity.trackArtist = trackInfo.artist;
			this.activity.trackAlbum = trackInfo.album;
			this.activity.trackGenre = trackInfo.genre;
		} else {
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackGenre = "";
		}
		this.activity.trackComment = "";
		this.activity.trackLocation = this.item.location;
		Audioplayer_1579478417_982362fb79.updateTrackInfo(this.activity);
		// Set after updateTrackInfo and before the dialog is prepared and shown.
		this.activity.trackInfoLoaded = true;
		Audioplayer_1579478417_982362fb79.prepareTrackInfoDialog(this.activity);
		this.activity.showDialog(2);
	}
}
