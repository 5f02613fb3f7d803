package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_9b4a7f32a6$16 implements TrackResolver.LoadListener {
	final Audioplayer_1579478417_9b4a7f32a6	outer;
	final AudioItem						item;

	Audioplayer_1579478417_9b4a7f32a6$16(Audioplayer_1579478417_9b4a7f32a6 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackInfo2 trackInfo) {
		outer.onTrackResolved(item, trackInfo);
	}

	@Override
	public final void onError(String message, int errorNo) {
		// Only error codes -3 and -1 keep their message in lastErrorMessage. Other codes are
		// dropped silently.
		if (errorNo == -3 || errorNo == -1) {
			outer.lastErrorMessage = message;
		}
	}
}
