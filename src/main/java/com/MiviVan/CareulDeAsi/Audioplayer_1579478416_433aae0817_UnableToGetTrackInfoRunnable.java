package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478416_433aae0817_UnableToGetTrackInfoRunnable
        implements Runnable
{
    final AudioPlayerActivity owner;
    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
    Audioplayer_1579478416_433aae0817_UnableToGetTrackInfoRunnable(AudioPlayerActivity player)
    {
        owner = player;
    }
}
