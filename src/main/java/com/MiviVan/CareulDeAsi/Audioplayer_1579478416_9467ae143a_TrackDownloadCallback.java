package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_9467ae143a_TrackDownloadCallback implements TrackDownloader.DownloadListener {
	final AudioPlayerActivity activity;
	final AudioItem item;

	Audioplayer_1579478416_9467ae143a_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onFailure(String url, int errorCode) {
		if (errorCode == -3
				||
			errorCode == -1) {
			activity.errorMessage = url;
		}
	}

	@Override
	public final void onResult(TrackResult urlReceived) {
		AudioPlayerActivity.handleTrackResult(activity, item, urlReceived);
	}
}
