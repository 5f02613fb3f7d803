package com.MiviVan.CareulDeAsi;

/**
 * Fills the track info fields from the item and the looked-up info, then shows dialog 2.
 */
final class Audioplayer_1579478416_7be67e4141_TrackInfoReadCallback implements TrackInfoListener {

	final AudioItem item;
	final AudioPlayerActivity this$0;

	Audioplayer_1579478416_7be67e4141_TrackInfoReadCallback(AudioPlayerActivity audioplayer, AudioItem audioItem)
	{
		this.this$0 = audioplayer;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this$0.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this$0);
		this$0.infoTitle = item.title;
		// Null info sets artist, album and year to empty so values from an earlier track do not
		// show.
		if (trackInfo != null)
		{
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoGenre = trackInfo.genre;
		} else
		{
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		// The comment is always cleared, and the description always comes from the item.
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		AudioPlayerActivity.prepareTrackInfoDialog(this$0);
		this$0.infoDialogShowing = true;
		AudioPlayerActivity.refreshControls(this$0);
		this$0.showDialog(2);
	}
}
