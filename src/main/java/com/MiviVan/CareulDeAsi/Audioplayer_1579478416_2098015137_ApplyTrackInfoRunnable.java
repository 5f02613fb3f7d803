/*
 * Shows the info dialog 2 for one item from its own data alone, blanking artist, album, genre and
 * comment, after closing dialog 3 and stopping the lookup.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_2098015137_ApplyTrackInfoRunnable implements Runnable {

	final AudioPlayerActivity outer;

    final AudioItem item;

	Audioplayer_1579478416_2098015137_ApplyTrackInfoRunnable(AudioPlayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
        outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(outer);
        // Controls are refreshed here before the fields change, not after as in the read callback.
        AudioPlayerActivity.refreshControls(outer);
        // Fill in some basic track info.
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        // Show the dialog.
        outer.infoDialogShowing = true;
        outer.showDialog(2);
	}
}
