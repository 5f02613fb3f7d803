package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_ec542f1b6c_ApplyTrackInfoRunnable implements Runnable {
	final AudioPlayerActivity this$0;
	final AudioItem val$trackItem;

	Audioplayer_1579478417_ec542f1b6c_ApplyTrackInfoRunnable(
			AudioPlayerActivity activity, AudioItem item) {
		this$0 = activity;
		this.val$trackItem = item;
	}

	@Override
	public final void run() {
		// Fallback that shows dialog 2 with only the title and location from the item. Artist,
		// album, genre and comment are left empty.
		this$0.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this$0);
		AudioPlayerActivity.refreshControls(this$0);
		this$0.infoTitle = val$trackItem.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoDescription = val$trackItem.url;
		AudioPlayerActivity.prepareTrackInfoDialog(this$0);
		this$0.infoDialogShowing = true;
		this$0.showDialog(2);
	}
}
