/*
 * Passes a download result to the activity's static handler together with the item it belongs to;
 * on failure, only codes -3 and -1 store the message in errorMessage, and other failure codes are
 * ignored.
 */
package com.MiviVan.CareulDeAsi;

final class TrackDownloadCallback implements TrackDownloader.DownloadListener {
	final AudioPlayerActivity outer;
	final AudioItem item;

	TrackDownloadCallback(AudioPlayerActivity activity, AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		AudioPlayerActivity.handleTrackResult(this.outer, this.item, trackResult);
	}

	@Override
	public final void onFailure(String message, int code) {
		if (code == -3 || code == -1)
			this.outer.errorMessage = message;
	}
}
