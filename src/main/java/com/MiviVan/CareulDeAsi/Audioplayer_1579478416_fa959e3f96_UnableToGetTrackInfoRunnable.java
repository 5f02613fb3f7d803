package com.MiviVan.CareulDeAsi;

import android.widget.Toast;

final class Audioplayer_1579478416_fa959e3f96_UnableToGetTrackInfoRunnable
   implements Runnable
{
   final AudioPlayerActivity outer;
   
   Audioplayer_1579478416_fa959e3f96_UnableToGetTrackInfoRunnable(AudioPlayerActivity activity)
   {
      super();
      outer = activity;
   }

   @Override
   public final void run()
   {
      // Only removes dialog 3 and shows the toast. The info fields and infoDialogShowing are left
      // unchanged.
      outer.removeDialog(3);
      Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
