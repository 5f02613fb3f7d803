/*
 * Download listener for one activity and one AudioItem. It passes each result with that item to
 * handleTrackResult and stores the failure message in errorMessage only for codes -3 and -1.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_Activity_TrackDownloadCallback implements TrackDownloader.DownloadListener {
   final AudioPlayerActivity outer;
   final AudioItem item;

   Audioplayer_Activity_TrackDownloadCallback(AudioPlayerActivity outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
   }

   @Override
   public final void onResult(TrackResult result) {
      AudioPlayerActivity.handleTrackResult(this.outer, this.item, result);
   }

   @Override
   public final void onFailure(String message, int code) {
      if (code == -3 || code == -1) {
         this.outer.errorMessage = message;
      }

   }
}
