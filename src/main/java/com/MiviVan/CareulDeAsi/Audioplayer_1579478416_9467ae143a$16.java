package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_9467ae143a$16 implements AudioLoader.Listener {
	final Audioplayer_1579478416_9467ae143a activity;
	final AudioItem item;

	Audioplayer_1579478416_9467ae143a$16(Audioplayer_1579478416_9467ae143a activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onError(String url, int errorCode) {
		if (errorCode == -3
				||
			errorCode == -1) {
			activity.urlToCopy = url;
		}
	}

	@Override
	public final void onTrackResult(TrackResult urlReceived) {
		activity.processDownload(item, urlReceived);
	}
}
