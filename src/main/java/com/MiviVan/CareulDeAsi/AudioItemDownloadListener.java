/*
 * Relays one AudioItem's download outcome to an AudioPlayerActivity: results go to the activity's
 * static handler, and a failure with certain codes leaves its message on the activity.
 */
package com.MiviVan.CareulDeAsi;

final class AudioItemDownloadListener implements TrackDownloader.DownloadListener {
	final AudioPlayerActivity audioplayer;
	final AudioItem item;

	AudioItemDownloadListener(AudioPlayerActivity audioplayer,
			AudioItem item) {

		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public void onResult(TrackResult result) {
		AudioPlayerActivity.handleTrackResult(audioplayer, item, result);
	}

	@Override
	public void onFailure(String message, int errorCode) {
		// keep the message for these error statuses
		if (errorCode == -3
				|| errorCode == -1) {
			audioplayer.errorMessage = message;
		}
	}
}
