package com.MiviVan.CareulDeAsi;

/**
 * Fallback that shows the info dialog with only the item's title and description. Here the dialog
 * is prepared before its fields are filled.
 */
final class Audioplayer_1579478416_2098015137$18 implements Runnable {

	final Audioplayer_1579478416_2098015137 outer;

    final AudioItem item;

	Audioplayer_1579478416_2098015137$18(Audioplayer_1579478416_2098015137 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
        outer.removeDialog(3);
        outer.finishTrackInfoRequest();
        outer.prepareTrackInfoDialog();
        // Fill in some basic track info.
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.trackInfoToLayout();
        // Show the dialog.
        outer.trackInfoShown = true;
        outer.showDialog(2);
	}
}
