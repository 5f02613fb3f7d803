package com.MiviVan.CareulDeAsi;

/**
 * Download listener for one AudioItem. Track results go to the owner together with that item. File
 * status can only set owner.errorMessage.
 */
final class Audioplayer_1579478418_14a893c904_TrackDownloadCallback implements
		TrackDownloader.DownloadListener {
		
	final AudioItem item;
	final AudioPlayerActivity owner;
	
	Audioplayer_1579478418_14a893c904_TrackDownloadCallback(AudioPlayerActivity audioPlayer, AudioItem item) {
		super();
		this.owner = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		AudioPlayerActivity.handleTrackResult(owner, item, result);
	}

	@Override
	public final void onFailure(String message, int status) {
		// Only the status codes -3 and -1 remember the file
		if (status == -3 || status == -1) {
			owner.errorMessage = message;
		}
	}
}
