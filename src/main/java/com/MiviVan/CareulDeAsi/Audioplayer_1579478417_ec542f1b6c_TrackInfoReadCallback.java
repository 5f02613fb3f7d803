/*
 * Track-info listener for one AudioItem. It closes dialog 3 and stops the lookup. It copies the
 * title and URL from the item and artist, album and genre from the answer. It then prepares the
 * dialog, marks it showing, refreshes the controls and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_ec542f1b6c_TrackInfoReadCallback implements TrackInfoListener {
	final AudioItem item;
	final AudioPlayerActivity outer;

	Audioplayer_1579478417_ec542f1b6c_TrackInfoReadCallback(
			AudioPlayerActivity activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(outer);
		outer.infoTitle = item.title;
		// A null answer blanks artist, album and genre instead.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.url;
		AudioPlayerActivity.prepareTrackInfoDialog(outer);
		outer.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(outer);
		outer.showDialog(2);
	}
}
