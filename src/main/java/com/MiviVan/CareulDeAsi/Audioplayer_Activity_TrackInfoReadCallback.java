/*
 * Listener that turns a track info answer into dialog 2: the item gives title and description,
 * trackInfo gives artist, album and genre, and the comment is cleared.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_Activity_TrackInfoReadCallback implements TrackInfoListener {
   final AudioPlayerActivity outer;
   final AudioItem item;

   Audioplayer_Activity_TrackInfoReadCallback(AudioPlayerActivity outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
   }

   /**
    * Fills the activity's info fields from the item and trackInfo, then replaces dialog 3 with
    * dialog 2.
    */
   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.outer.removeDialog(3);
      AudioPlayerActivity.stopTrackInfoLookup(this.outer);
      this.outer.infoTitle = this.item.title;
      // A null trackInfo still opens dialog 2, with artist, album and genre blanked so values from
      // an earlier track are not shown.
      if (trackInfo != null) {
         this.outer.infoArtist = trackInfo.artist;
         this.outer.infoAlbum = trackInfo.album;
         this.outer.infoGenre = trackInfo.genre;
      } else {
         this.outer.infoArtist = "";
         this.outer.infoAlbum = "";
         this.outer.infoGenre = "";
      }

      this.outer.infoComment = "";
      this.outer.infoDescription = this.item.description;
      AudioPlayerActivity.prepareTrackInfoDialog(this.outer);
      // Unlike the runnable path, the controls are refreshed only after the fields are filled and
      // the flag is set.
      this.outer.infoDialogShowing = true;
      AudioPlayerActivity.refreshControls(this.outer);
      this.outer.showDialog(2);
   }
}
