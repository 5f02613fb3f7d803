package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9b4a7f32a6_TrackDownloadCallback implements TrackDownloader.DownloadListener {
	final AudioPlayerActivity	outer;
	final AudioItem						item;

	Audioplayer_1579478417_9b4a7f32a6_TrackDownloadCallback(AudioPlayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		AudioPlayerActivity.handleTrackResult(outer, item, trackResult);
	}

	@Override
	public final void onFailure(String message, int errorNo) {
		// Only error codes -3 and -1 keep their message in errorMessage. Other codes are
		// dropped silently.
		if (errorNo == -3 || errorNo == -1) {
			outer.errorMessage = message;
		}
	}
}
