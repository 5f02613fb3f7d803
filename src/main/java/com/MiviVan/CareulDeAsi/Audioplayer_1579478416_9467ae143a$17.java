package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_9467ae143a$17 implements TrackInfoListener {
	final Audioplayer_1579478416_9467ae143a activity;
	final AudioItem item;

	Audioplayer_1579478416_9467ae143a$17(Audioplayer_1579478416_9467ae143a activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		activity.removeDialog(3);
    	activity.stopAudio();
    	activity.currentTitle = item.title;
    	if (info != null) {
    		activity.currentArtist = info.artist;
    		activity.currentAlbum = info.album;
    		activity.currentGenre = info.genre;
    	} else {
    		activity.currentArtist = "";
        	activity.currentAlbum = "";
        	activity.currentGenre = "";
    	}
    	activity.currentDetails = "";
    	activity.currentUrl = item.url;
		activity.setCurrentTrackPlayed();
		activity.playerActive = true;
		activity.updatePlayerControls();
		activity.showDialog(2);
	}

}
