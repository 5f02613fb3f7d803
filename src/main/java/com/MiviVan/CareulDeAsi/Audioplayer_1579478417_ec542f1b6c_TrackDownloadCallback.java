/*
 * Download listener tied to one activity and item. Results go to handleTrackResult together with
 * that item, and a failure can only overwrite errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_ec542f1b6c_TrackDownloadCallback implements
		TrackDownloader.DownloadListener {
	final AudioPlayerActivity outer;
	final AudioItem item;

	Audioplayer_1579478417_ec542f1b6c_TrackDownloadCallback(
			AudioPlayerActivity activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		// Every result is passed along with the item given at construction.
		AudioPlayerActivity.handleTrackResult(outer, item,
				trackResult);
	}

	@Override
	public final void onFailure(String message, int code) {
		// Only codes -3 and -1 record the message; any other error code leaves errorMessage
		// unchanged.
		if ((code == -3) || (code == -1))
			outer.errorMessage = message;
	}
}
