package com.MiviVan.CareulDeAsi;

final class Audioplayer_Activity$17 implements TrackInfoListener {
   final Audioplayer_Activity outer;
   final AudioItem item;

   Audioplayer_Activity$17(Audioplayer_Activity outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
   }

   /**
    * Fills the activity's info fields from the item and trackInfo, then replaces dialog 3 with
    * dialog 2.
    */
   @Override
   public final void onTrackInfoLoaded(TrackInfo trackInfo) {
      this.outer.removeDialog(3);
      Audioplayer_Activity.access$5300(this.outer);
      this.outer.infoTitle = this.item.title;
      if (trackInfo != null) {
         this.outer.infoArtist = trackInfo.artist;
         this.outer.infoAlbum = trackInfo.album;
         this.outer.infoYear = trackInfo.year;
      } else {
         this.outer.infoArtist = "";
         this.outer.infoAlbum = "";
         this.outer.infoYear = "";
      }

      this.outer.infoComment = "";
      this.outer.infoDescription = this.item.description;
      Audioplayer_Activity.access$5100(this.outer);
      this.outer.showingInfoDialog = true;
      Audioplayer_Activity.access$5500(this.outer);
      this.outer.showDialog(2);
   }
}
