/*
 * Fallback that shows dialog 2 for one item with only the title and url set. Artist, album, genre
 * and comment are emptied.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9b4a7f32a6_ApplyTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity	outer;
	final AudioItem						item;

	Audioplayer_1579478417_9b4a7f32a6_ApplyTrackInfoRunnable(AudioPlayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(outer);
		// refreshControls is called before infoDialogShowing becomes true.
		AudioPlayerActivity.refreshControls(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(outer);
		outer.infoDialogShowing = true;
		outer.showDialog(2);
	}
}
