package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9b4a7f32a6$18 implements Runnable {
	final Audioplayer_1579478417_9b4a7f32a6	outer;
	final AudioItem						item;

	Audioplayer_1579478417_9b4a7f32a6$18(Audioplayer_1579478417_9b4a7f32a6 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.stopTrackInfoLookup();
		outer.refreshButtons();
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoYear = "";
		outer.infoComment = "";
		outer.infoUrl = item.url;
		outer.updateTrackInfo();
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}
}
