/*
 * Download listener tied to one activity and one AudioItem. A result is passed to
 * AudioPlayerActivity.handleTrackResult together with that item. A failure can at most record its
 * message in the activity's errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_982362fb79_TrackDownloadCallback implements TrackDownloader.DownloadListener {
	final AudioPlayerActivity activity;
	final AudioItem item;

	Audioplayer_1579478417_982362fb79_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		AudioPlayerActivity.handleTrackResult(this.activity, this.item, trackResult);
	}

	@Override
	public final void onFailure(String message, int code) {
		if (code == -3 || code == -1) {
			this.activity.errorMessage = message;
		}
	}
}
