/*
 * Shows dialog 2 for an item without looked-up metadata: closes dialog 3, stops the lookup and
 * refreshes controls, then sets title and URL from the item and blanks artist, album, genre and
 * comment.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_9467ae143a_ApplyTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity activity;
	final AudioItem item;

	Audioplayer_1579478416_9467ae143a_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(activity);
		// refreshControls runs here before the fields are set and before infoDialogShowing becomes
		// true.
		AudioPlayerActivity.refreshControls(activity);
    	activity.infoTitle = item.title;
    	activity.infoArtist = "";
    	activity.infoAlbum = "";
    	activity.infoGenre = "";
    	activity.infoComment = "";
    	activity.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(activity);
		activity.infoDialogShowing = true;
		activity.showDialog(2);
	}
}
