/*
 * Takes the result of a track info lookup for the item given at construction and shows it. Dialog
 * 3 is closed and the lookup stopped. The title, description and received metadata are then copied
 * into the activity's info fields before the dialog is prepared and dialog 2 is shown.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_fa959e3f96_TrackInfoReadCallback
   implements TrackInfoListener
{
   final AudioPlayerActivity outer;
   final AudioItem item;
   
   Audioplayer_1579478416_fa959e3f96_TrackInfoReadCallback(AudioPlayerActivity activity, AudioItem audioitem)
   {
      super();
      outer = activity;
      item = audioitem;
   }
   
   @Override
   public final void onTrackInfo(TrackInfo trackInfo)
   {
      outer.removeDialog(3);
      AudioPlayerActivity.stopTrackInfoLookup(outer);
      outer.infoTitle = item.title;
      // A null trackInfo clears artist, album and genre, so the dialog can't show values from an
      // earlier track.
      if (trackInfo != null)
      {
         outer.infoArtist = trackInfo.artist;
         outer.infoAlbum = trackInfo.album;
         outer.infoGenre = trackInfo.genre;
      }
      else
      {
         outer.infoArtist = "";
         outer.infoAlbum = "";
         outer.infoGenre = "";
      }
      outer.infoComment = "";
      // infoDescription takes the item's description here, not its url.
      outer.infoDescription = item.description;
      AudioPlayerActivity.prepareTrackInfoDialog(outer);
      // All fields are filled and infoDialogShowing is set before showDialog(2), so anything reading
      // them then sees this item's values.
      outer.infoDialogShowing = true;
      AudioPlayerActivity.refreshControls(outer);
      outer.showDialog(2);
   }
}
