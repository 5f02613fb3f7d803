package com.MiviVan.CareulDeAsi;

/**
 * Load listener tied to one player and one item.
 */
final class Audioplayer_1579478417_51fff63579_TrackDownloadCallback implements TrackDownloader.DownloadListener {

	final AudioPlayerActivity player;

	final AudioItem item;

	@Override
	public final void onResult(TrackResult trackResult) {
		AudioPlayerActivity.handleTrackResult(player, item, trackResult);
	}

	@Override
	public final void onFailure(String message, int error) {
		// Only codes -3 and -1 record the message on the player. All other error codes are ignored.
		if (error == -3 || error == -1) {
			player.errorMessage = message;
		}
	}

	/* Constructor */
	Audioplayer_1579478417_51fff63579_TrackDownloadCallback(AudioPlayerActivity audioplayer, AudioItem audioitem) {
		this.player = audioplayer;
		this.item = audioitem;
	}
}
