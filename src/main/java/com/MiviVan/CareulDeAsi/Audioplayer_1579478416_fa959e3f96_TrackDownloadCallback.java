/*
 * Download listener bound to one activity and item: results go to handleTrackResult together with
 * the stored item, and failures only touch the activity's errorMessage field.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_fa959e3f96_TrackDownloadCallback
   implements TrackDownloader.DownloadListener
{
   final AudioPlayerActivity outer;
   final AudioItem item;
   
   Audioplayer_1579478416_fa959e3f96_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem audioitem)
   {
      super();
      outer = activity;
      item = audioitem;
   }

   @Override
   public final void onResult(TrackResult result)
   {
      AudioPlayerActivity.handleTrackResult(outer, item, result);
   }
   
    @Override
    public final void onFailure(String message, int errorCode)
    {
      // Only codes -3 and -1 keep the message in errorMessage. Other error codes are dropped.
      if ((errorCode == -3) || (errorCode == -1))
      {
         // The message is stored as given and overwrites any earlier value.
         outer.errorMessage = message;
      }
   }
}
