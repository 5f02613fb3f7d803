package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_fa959e3f96_ApplyTrackInfoRunnable
   implements Runnable
{
   final AudioPlayerActivity outer;
   final AudioItem item;
   
   Audioplayer_1579478416_fa959e3f96_ApplyTrackInfoRunnable(AudioPlayerActivity activity, AudioItem audioitem)
   {
      super();
      outer = activity;
      item = audioitem;
   }
   
   @Override
   public final void run()
   {
      // Fills the same fields as the TrackInfoListener path, with empty metadata. Here refreshControls
      // runs before the fields are filled, not after.
      outer.removeDialog(3);
      AudioPlayerActivity.stopTrackInfoLookup(outer);
      AudioPlayerActivity.refreshControls(outer);
      outer.infoTitle = item.title;
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoComment = "";
      outer.infoGenre = "";
      outer.infoDescription = item.description;
      AudioPlayerActivity.prepareTrackInfoDialog(outer);
      outer.infoDialogShowing = true;
      outer.showDialog(2);
   }
}
