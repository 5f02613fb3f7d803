package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579484975_12b907f459$18
		implements Runnable
{
	final Audioplayer_1579484975_12b907f459 outer;

	Audioplayer_1579484975_12b907f459$18(Audioplayer_1579484975_12b907f459 audioplayer, AudioItem audioitem)
	{
		this.outer = audioplayer;
		this.item = audioitem;
	}

	/**
	 * Same result as a null trackinfo: only the title and description come from the item, and the
	 * rest is blanked before dialog 2 is shown.
	 */
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1579484975_12b907f459.access$5300(outer);
		Audioplayer_1579484975_12b907f459.access$5500(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackDescription = item.description;
		Audioplayer_1579484975_12b907f459.access$5100(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

	final AudioItem item;
}
