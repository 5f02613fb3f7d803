package com.MiviVan.CareulDeAsi;

/**
 * Shows the track info dialog with only the item's title and description. Artist, album, year and
 * comment are set to empty.
 */
final class Audioplayer_1579478416_7be67e4141_ApplyTrackInfoRunnable implements Runnable
{

	final AudioItem item;
	final AudioPlayerActivity this$0;

	Audioplayer_1579478416_7be67e4141_ApplyTrackInfoRunnable(AudioPlayerActivity audioplayer, AudioItem audioItem)
	{
		this.this$0 = audioplayer;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(this$0);
		AudioPlayerActivity.refreshControls(this$0);
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		AudioPlayerActivity.prepareTrackInfoDialog(this$0);
		this$0.infoDialogShowing = true;
		this$0.showDialog(2);
	}
}
