/*
 * Handles looked-up track info for one item: closes dialog 3, stops the lookup, fills the
 * activity's info fields, then prepares and shows dialog 2. Title and URL come from the item,
 * while artist, album and genre come from the info, or are blank when it is null.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_9467ae143a_TrackInfoReadCallback implements TrackInfoListener {
	final AudioPlayerActivity activity;
	final AudioItem item;

	Audioplayer_1579478416_9467ae143a_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
    	AudioPlayerActivity.stopTrackInfoLookup(activity);
    	activity.infoTitle = item.title;
    	if (info != null) {
    		activity.infoArtist = info.artist;
    		activity.infoAlbum = info.album;
    		activity.infoGenre = info.genre;
    	} else {
    		activity.infoArtist = "";
        	activity.infoAlbum = "";
        	activity.infoGenre = "";
    	}
    	// The comment is blanked on both paths.
    	activity.infoComment = "";
    	activity.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(activity);
		activity.infoDialogShowing = true;
		// Unlike the Runnable fallback, refreshControls runs after infoDialogShowing is set to
		// true.
		AudioPlayerActivity.refreshControls(activity);
		activity.showDialog(2);
	}

}
