package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_fa959e3f96$18
   implements Runnable
{
   final AudioPlayerActivity outer;
   final AudioItem item;
   
   Audioplayer_1579478416_fa959e3f96$18(AudioPlayerActivity audioplayer_1579478416_fa959e3f, AudioItem audioitem)
   {
      super();
      outer = audioplayer_1579478416_fa959e3f;
      item = audioitem;
   }
   
   @Override
   public final void run()
   {
      // Fills the same fields as the TrackInfoListener path, with empty metadata. Here access$5500
      // runs before the fields are filled, not after.
      outer.removeDialog(3);
      AudioPlayerActivity.access$5300(outer);
      AudioPlayerActivity.access$5500(outer);
      outer.infoTitle = item.title;
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoComment = "";
      outer.infoGenre = "";
      outer.infoDescription = item.description;
      AudioPlayerActivity.access$5100(outer);
      outer.infoDialogShowing = true;
      outer.showDialog(2);
   }
}
