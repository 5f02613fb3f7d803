package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_ba19769eaf$18 implements Runnable {
	Audioplayer_1579478415_ba19769eaf$18(Audioplayer_1579478415_ba19769eaf player, AudioItem item) { this.outer = player; this.item = item; }

	@Override
	public final void run() {
		// This is the path with no metadata: title and url come from the item, and the other
		// fields are left empty.
		this.outer.removeDialog(3);
		Audioplayer_1579478415_ba19769eaf.access$5300(this.outer);
		Audioplayer_1579478415_ba19769eaf.access$5500(this.outer);
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoUrl = this.item.url;
		Audioplayer_1579478415_ba19769eaf.access$5100(this.outer);
		this.outer.trackInfoShown = true;
		this.outer.showDialog(2);
	}

	final Audioplayer_1579478415_ba19769eaf outer;
	final AudioItem item;
}
