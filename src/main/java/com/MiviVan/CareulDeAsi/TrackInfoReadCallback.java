/*
 * Fills the activity's track-info fields from the item's title and description and from the
 * TrackInfo's artist, album and genre. It then closes dialog 3, prepares the info dialog, marks it
 * as showing, refreshes the controls and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class TrackInfoReadCallback implements TrackInfoListener {
	final AudioPlayerActivity outer;
	final AudioItem item;

	TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this.outer);
		this.outer.infoTitle = this.item.title;
		// A null TrackInfo still opens the dialog, with the artist, album and genre fields empty
		// instead of left over from an earlier track.
		if (info != null) {
			this.outer.infoArtist = info.artist;
			this.outer.infoAlbum = info.album;
			this.outer.infoGenre = info.genre;
		} else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}

		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		AudioPlayerActivity.prepareTrackInfoDialog(this.outer);
		this.outer.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(this.outer);
		this.outer.showDialog(2);
	}
}
