package com.MiviVan.CareulDeAsi;

/**
 * Fills the owner's info fields for item and shows dialog 2. A null info still shows the dialog,
 * with artist, album and genre blank.
 */
final class Audioplayer_1579478418_14a893c904$17 implements
		TrackInfoListener {
		
	final AudioItem item;
	final Audioplayer_1579478418_14a893c904 owner;
	Audioplayer_1579478418_14a893c904$17(Audioplayer_1579478418_14a893c904 audioPlayer, AudioItem item) {
		this.owner = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audioplayer_1579478418_14a893c904.access$5300(owner);
		// Title and path always come from item, never from info.
		owner.infoTitle = item.title;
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
		owner.infoPath = item.path;
		Audioplayer_1579478418_14a893c904.access$5100(owner);
		owner.trackInfoReady = true;
		Audioplayer_1579478418_14a893c904.access$5500(owner);
		owner.showDialog(2);
	}
}
