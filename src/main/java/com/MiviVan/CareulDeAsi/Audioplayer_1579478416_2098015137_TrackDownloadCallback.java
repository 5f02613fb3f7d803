/*
 * Download listener for one item that passes results on to handleTrackResult and keeps the message
 * of failures with code -3 or -1.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_2098015137_TrackDownloadCallback implements TrackDownloader.DownloadListener {

	final AudioPlayerActivity outer;

    final AudioItem item;

	Audioplayer_1579478416_2098015137_TrackDownloadCallback(AudioPlayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
        AudioPlayerActivity.handleTrackResult(outer, item, result);
	}

	@Override
	public final void onFailure(String name, int code) {
	    // Any other code leaves errorMessage unchanged.
	    if (code == -3 || code == -1) {
	        outer.errorMessage = name;
	    }
		
	}
}
