package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_89334a3145$17 implements TrackInfoListener
{

    final Audioplayer_1579478417_89334a3145 owner;
    final AudioItem item;

    Audioplayer_1579478417_89334a3145$17(Audioplayer_1579478417_89334a3145 tplayer, AudioItem taudioitem)
    {
        owner = tplayer;
        item = taudioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audioplayer_1579478417_89334a3145.access$5300(owner);
        owner.itemName = item.name;
        if(trackinfo != null)
        {
            owner.trackTitle = trackinfo.title;
            owner.trackArtist = trackinfo.artist;
            owner.trackAlbum = trackinfo.album;
        } else
        {
            owner.trackTitle = "";
            owner.trackArtist = "";
            owner.trackAlbum = "";
        }
        owner.trackGenre = "";
        owner.itemUrl = item.url;
        Audioplayer_1579478417_89334a3145.access$5100(owner);
        owner.trackLoaded = true;
        Audioplayer_1579478417_89334a3145.access$5500(owner);
        owner.showDialog(2);
    }
}
