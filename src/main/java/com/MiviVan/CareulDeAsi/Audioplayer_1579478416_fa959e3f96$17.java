package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478416_fa959e3f96$17
   implements TrackInfoListener
{
   final Audioplayer_1579478416_fa959e3f96 outer;
   final AudioItem item;
   
   Audioplayer_1579478416_fa959e3f96$17(Audioplayer_1579478416_fa959e3f96 audioplayer_1579478416_fa959e3f, AudioItem audioitem)
   {
      super();
      outer = audioplayer_1579478416_fa959e3f;
      item = audioitem;
   }
   
   @Override
   public final void onTrackInfo(TrackInfo trackInfo)
   {
      outer.removeDialog(3);
      Audioplayer_1579478416_fa959e3f96.access$5300(outer);
      outer.infoTitle = item.title;
      // A null trackInfo gives empty strings, so this item never shows the previous track's
      // artist, album or comment.
      if (trackInfo != null)
      {
         outer.infoArtist = trackInfo.artist;
         outer.infoAlbum = trackInfo.album;
         outer.infoComment = trackInfo.comment;
      }
      else
      {
         outer.infoArtist = "";
         outer.infoAlbum = "";
         outer.infoComment = "";
      }
      outer.infoNotes = "";
      outer.infoDescription = item.description;
      Audioplayer_1579478416_fa959e3f96.access$5100(outer);
      // All fields are filled and trackInfoReady is set before showDialog(2), so anything reading
      // them then sees this item's values.
      outer.trackInfoReady = true;
      Audioplayer_1579478416_fa959e3f96.access$5500(outer);
      outer.showDialog(2);
   }
}
