package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_9467ae143a$18 implements Runnable {
	final Audioplayer_1579478416_9467ae143a activity;
	final AudioItem item;

	Audioplayer_1579478416_9467ae143a$18(Audioplayer_1579478416_9467ae143a activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.stopAudio();
		activity.updatePlayerControls();
    	activity.currentTitle = item.title;
    	activity.currentArtist = "";
    	activity.currentAlbum = "";
    	activity.currentGenre = "";
    	activity.currentDetails = "";
    	activity.currentUrl = item.url;
		activity.setCurrentTrackPlayed();
		activity.playerActive = true;
		activity.showDialog(2);
	}
}
