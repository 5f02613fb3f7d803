/*
 * Forwards a track download result for one item to handleTrackResult and keeps some failure
 * messages on the player.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_d5d751a65d_TrackDownloadCallback
	implements TrackDownloader.DownloadListener
{
	final AudioPlayerActivity player;
	final AudioItem item;

	Audioplayer_1579478416_d5d751a65d_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem item) {
		super();
		this.player = activity;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		AudioPlayerActivity.handleTrackResult(player, item, result);
	}

	@Override
	public final void onFailure(String errorMessage, int errorType) {
		// Only error types -3 and -1 set errorMessage; other types leave any earlier message in
		// place.
		if (errorType == -3 || errorType == -1) {
			this.player.errorMessage = errorMessage;

		}
	}
}
