package com.MiviVan.CareulDeAsi;

/**
 * Shows the track info dialog with only the item's title and description. Artist, album, genre and
 * comment are set to empty.
 */
final class Audioplayer_1579478416_7be67e4141_ApplyTrackInfoRunnable implements Runnable
{

	final AudioItem item;
	final AudioPlayerActivity outer;

	Audioplayer_1579478416_7be67e4141_ApplyTrackInfoRunnable(AudioPlayerActivity audioplayer, AudioItem audioItem)
	{
		this.outer = audioplayer;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		AudioPlayerActivity.stopTrackInfoLookup(outer);
		AudioPlayerActivity.refreshControls(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		AudioPlayerActivity.prepareTrackInfoDialog(outer);
		outer.infoDialogShowing = true;
		outer.showDialog(2);
	}
}
