/*
 * Failure path: removes dialog 3 and shows a long unable_to_get_track_info toast, leaving the info
 * fields and infoDialogShowing untouched.
 */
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
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    Audioplayer_1579478416_433aae0817_UnableToGetTrackInfoRunnable(AudioPlayerActivity player)
    {
        owner = player;
    }
}
