package com.MiviVan.CareulDeAsi;

final class Audioplayer_Activity$16 implements AudioLoader.DownloadListener {
   final Audioplayer_Activity outer;
   final AudioItem item;

   Audioplayer_Activity$16(Audioplayer_Activity outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
   }

   @Override
   public final void onDataReceived(TrackResult result) {
      // Hands the received data for this item to the activity.
      Audioplayer_Activity.access$3300(this.outer, this.item, result);
   }

   @Override
   public final void onLoadError(String message, int code) {
      // Only codes -3 and -1 keep the message in errorMessage; all other codes are ignored.
      if (code == -3 || code == -1) {
         this.outer.errorMessage = message;
      }

   }
}
