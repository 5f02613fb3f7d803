/*
 * Runnable that removes the owner's dialog 3 and shows a long toast with the
 * unable_to_get_track_info string instead.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class UnableToGetTrackInfoToast implements Runnable
{
    final AudioPlayerActivity owner;

    UnableToGetTrackInfoToast(AudioPlayerActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
