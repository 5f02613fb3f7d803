package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579484975_12b907f459$17
		implements TrackInfoListener
{
	final Audioplayer_1579484975_12b907f459 outer;

	Audioplayer_1579484975_12b907f459$17(Audioplayer_1579484975_12b907f459 audioplayer, AudioItem audioitem)
	{
		this.outer = audioplayer;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		outer.removeDialog(3);
		Audioplayer_1579484975_12b907f459.access$5300(outer);
		outer.trackTitle = item.title;
		// When trackinfo is null, artist, album and year are blanked so the previous track's
		// values do not remain.
		if (trackinfo != null)
		{
			outer.trackArtist = trackinfo.artist;
			outer.trackAlbum = trackinfo.album;
			outer.trackYear = trackinfo.year;
		}
		else
		{
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		// The comment is always cleared here.
		outer.trackComment = "";
		outer.trackDescription = item.description;
		Audioplayer_1579484975_12b907f459.access$5100(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1579484975_12b907f459.access$5500(outer);
		outer.showDialog(2);
	}

	final AudioItem item;
}
