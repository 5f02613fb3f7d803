package com.MiviVan.CareulDeAsi;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and comment stay
 * blank.
 */
final class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer audioplayer;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer audioplayer,
			AudioItem item) {

		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public void run() {
		audioplayer.removeDialog(3);
		audioplayer.onLowFocus();
		audioplayer.onHighFocus();

		audioplayer.trackInfoTitle = item.title;
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
		audioplayer.trackInfoComment = "";
		audioplayer.trackInfoDescription = item.description;

		audioplayer.showAppDir();
		audioplayer.trackInfoReady = true;

		audioplayer.showDialog(2);
	}
}
