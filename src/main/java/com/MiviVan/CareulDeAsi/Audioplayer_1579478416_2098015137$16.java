package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_2098015137$16 implements AudioLoader.DownloadListener {

	final Audioplayer_1579478416_2098015137 outer;

    final AudioItem item;

	Audioplayer_1579478416_2098015137$16(Audioplayer_1579478416_2098015137 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackResult(TrackResult result) {
        outer.handleTrackResult(item, result);
	}

	@Override
	public final void onError(String name, int code) {
	    // Only codes -3 and -1 record the failed track name. All other error codes are ignored.
	    if (code == -3 || code == -1) {
	        outer.failedTrackName = name;
	    }
		
	}
}
