package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9b4a7f32a6_TrackInfoReadCallback implements TrackInfoListener {
	final AudioPlayerActivity	outer;
	final AudioItem						item;

	Audioplayer_1579478417_9b4a7f32a6_TrackInfoReadCallback(AudioPlayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(outer);
		outer.infoTitle = item.title;
		// A null lookup result blanks artist, album and genre, so no values from a previous track
		// remain. The comment field is always cleared.
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(outer);
		outer.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(outer);
		outer.showDialog(2);
	}
}
