package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9b4a7f32a6$17 implements TrackInfoListener {
	final Audioplayer_1579478417_9b4a7f32a6	outer;
	final AudioItem						item;

	Audioplayer_1579478417_9b4a7f32a6$17(Audioplayer_1579478417_9b4a7f32a6 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		outer.stopTrackInfoLookup();
		outer.infoTitle = item.title;
		// A null lookup result blanks artist, album and year, so no values from a previous track
		// remain. The comment field is always cleared.
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoYear = info.year;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoYear = "";
		}
		outer.infoComment = "";
		outer.infoUrl = item.url;
		outer.updateTrackInfo();
		outer.trackInfoReady = true;
		outer.refreshButtons();
		outer.showDialog(2);
	}
}
