package com.MiviVan.CareulDeAsi;

/**
 * Fallback that shows the item's title and location with empty metadata.
 */
final class Audioplayer_1579478417_982362fb79$18 implements Runnable {
	final Audioplayer_1579478417_982362fb79 activity;
	final AudioItem item;

	Audioplayer_1579478417_982362fb79$18(Audioplayer_1579478417_982362fb79 audioplayer_1579478417_982362fb79, AudioItem audioItem) {
		this.activity = audioplayer_1579478417_982362fb79;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audioplayer_1579478417_982362fb79.hideProgress(this.activity);
		// Unlike the TrackInfoListener path, the dialog is prepared before the track fields are
		// set.
		Audioplayer_1579478417_982362fb79.prepareTrackInfoDialog(this.activity);
		this.activity.trackTitle = this.item.title;
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackGenre = "";
		this.activity.trackComment = "";
		this.activity.trackLocation = this.item.location;
		Audioplayer_1579478417_982362fb79.updateTrackInfo(this.activity);
		this.activity.trackInfoLoaded = true;
		this.activity.showDialog(2);
	}
}
