package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_ba19769eaf$16
	implements AudioLoader.DownloadListener
{
	final Audioplayer_1579478415_ba19769eaf outer;
	final AudioItem item;

	Audioplayer_1579478415_ba19769eaf$16(Audioplayer_1579478415_ba19769eaf player, AudioItem item)
	{
		this.outer = player;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result)
	{
		// The result is handed back to the player together with the item that was requested.
		Audioplayer_1579478415_ba19769eaf.access$3300(this.outer, this.item, result);
	}

	@Override
	public final void onFailure(String message, int code)
	{
		// Only codes -1 and -3 record the message; every other code is ignored.
		switch (code)
		{
			case -1:
			case -3:
				this.outer.errorMessage = message;
				break;
		}
	}
}
