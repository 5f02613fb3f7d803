package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_ec542f1b6c_TrackDownloadCallback implements
		TrackDownloader.DownloadListener {
	final AudioPlayerActivity this$0;
	final AudioItem val$trackItem;

	Audioplayer_1579478417_ec542f1b6c_TrackDownloadCallback(
			AudioPlayerActivity activity, AudioItem item) {
		this$0 = activity;
		this.val$trackItem = item;
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		AudioPlayerActivity.handleTrackResult(this$0, val$trackItem,
				trackResult);
	}

	@Override
	public final void onFailure(String message, int code) {
		// Only codes -3 and -1 record the message; any other error code leaves errorMessage
		// unchanged.
		if ((code == -3) || (code == -1))
			this$0.errorMessage = message;
	}
}
