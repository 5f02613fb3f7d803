package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_ec542f1b6c_TrackInfoReadCallback implements TrackInfoListener {
	final AudioItem val$trackItem;
	final AudioPlayerActivity this$0;

	Audioplayer_1579478417_ec542f1b6c_TrackInfoReadCallback(
			AudioPlayerActivity activity, AudioItem item) {
		this$0 = activity;
		this.val$trackItem = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this$0);
		this$0.infoTitle = val$trackItem.title;
		// A null trackInfo gives empty strings for artist, album and genre, not null. Title and
		// location always come from the item.
		if (trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoGenre = trackInfo.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = val$trackItem.url;
		AudioPlayerActivity.prepareTrackInfoDialog(this$0);
		// Set before showDialog(2), after dialog 3 has been removed, so the dialog finds the info
		// fields filled.
		this$0.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(this$0);
		this$0.showDialog(2);
	}
}
