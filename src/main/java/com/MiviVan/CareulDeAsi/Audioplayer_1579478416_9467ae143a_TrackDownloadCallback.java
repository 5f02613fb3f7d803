/*
 * Listener bound to one activity and item: a result goes to handleTrackResult with that item, and
 * a failure with code -3 or -1 stores its message in errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_9467ae143a_TrackDownloadCallback implements TrackDownloader.DownloadListener {
	final AudioPlayerActivity activity;
	final AudioItem item;

	Audioplayer_1579478416_9467ae143a_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onFailure(String message, int errorCode) {
		// Other codes leave any earlier errorMessage as it was.
		if (errorCode == -3
				||
			errorCode == -1) {
			activity.errorMessage = message;
		}
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		AudioPlayerActivity.handleTrackResult(activity, item, trackResult);
	}
}
