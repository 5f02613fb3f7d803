package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_fa959e3f96$18
   implements Runnable
{
   final Audioplayer_1579478416_fa959e3f96 outer;
   final AudioItem item;
   
   Audioplayer_1579478416_fa959e3f96$18(Audioplayer_1579478416_fa959e3f96 audioplayer_1579478416_fa959e3f, AudioItem audioitem)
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
      Audioplayer_1579478416_fa959e3f96.access$5300(outer);
      Audioplayer_1579478416_fa959e3f96.access$5500(outer);
      outer.infoTitle = item.title;
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoComment = "";
      outer.infoNotes = "";
      outer.infoDescription = item.description;
      Audioplayer_1579478416_fa959e3f96.access$5100(outer);
      outer.trackInfoReady = true;
      outer.showDialog(2);
   }
}
