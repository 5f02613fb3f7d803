/*
 * Failure runnable for one owner. Unlike the apply and read paths, it does not call
 * stopTrackInfoLookup or set infoDialogShowing, and the info fields keep their earlier values.
 */
package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478417_89334a3145_UnableToGetTrackInfoRunnable
    implements Runnable
{

    final AudioPlayerActivity owner;

    Audioplayer_1579478417_89334a3145_UnableToGetTrackInfoRunnable(AudioPlayerActivity tplayer)
    {
        owner = tplayer;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Dismisses dialog 3 and shows a toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
