/*
 * Completes a track-info lookup for one item by swapping dialog 3 for the info dialog 2, with
 * fields taken from the item and, when present, from the returned metadata.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_ba19769eaf_TrackInfoReadCallback implements TrackInfoListener {
	Audioplayer_1579478415_ba19769eaf_TrackInfoReadCallback(AudioPlayerActivity player, AudioItem item) { this.outer = player; this.item = item; }

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this.outer);
		this.outer.infoTitle = this.item.title;
		if (trackInfo != null)
		{
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
			this.outer.infoGenre = trackInfo.genre;
		}
		else
		{
			// A null result empties artist, album and genre so none carry over from an earlier
			// track.
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}
		this.outer.infoComment = "";
		// The description is the item's url.
		this.outer.infoDescription = this.item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(this.outer);
		// infoDialogShowing is set before the dialog is shown.
		this.outer.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(this.outer);

		this.outer.showDialog(2);
	}

	final AudioPlayerActivity outer;
	final AudioItem item;
}
