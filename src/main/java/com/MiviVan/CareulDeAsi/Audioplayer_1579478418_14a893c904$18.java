package com.MiviVan.CareulDeAsi;

/**
 * Shows dialog 2 with only item's title and path. Every other info field is blank.
 */
final class Audioplayer_1579478418_14a893c904$18 implements
		Runnable {
		
	final AudioItem item;
	final Audioplayer_1579478418_14a893c904 owner;
	Audioplayer_1579478418_14a893c904$18(Audioplayer_1579478418_14a893c904 audioPlayer, AudioItem item) {
		super();
		this.owner = audioPlayer;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1579478418_14a893c904.access$5300(owner);
		Audioplayer_1579478418_14a893c904.access$5500(owner);
		// Unlike the TrackInfo path, access$5500 runs here before the fields are filled.
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoPath = item.path;
		Audioplayer_1579478418_14a893c904.access$5100(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
