/*
 * Finishes a track info lookup for the item given at construction: it closes dialog 3, stops the
 * lookup, copies the title, description and any received metadata into the activity's info fields,
 * then shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_2098015137_TrackInfoReadCallback implements TrackInfoListener {

	final AudioPlayerActivity outer;

    final AudioItem item;

	Audioplayer_1579478416_2098015137_TrackInfoReadCallback(AudioPlayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
        outer.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(outer);
        // Fill in track info.
        outer.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre cleared instead of
        // left from an earlier track.
        if (result != null ) {
            outer.infoArtist = result.artist;
            outer.infoAlbum = result.album;
            outer.infoGenre = result.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        AudioPlayerActivity.prepareTrackInfoDialog(outer);
        // Show the dialog.
        outer.infoDialogShowing = true;
        AudioPlayerActivity.refreshControls(outer);
        outer.showDialog(2);
	}
}
