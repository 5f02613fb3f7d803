package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_89334a3145$18
    implements Runnable
{

    final Audioplayer_1579478417_89334a3145 owner;
    final AudioItem item;

    Audioplayer_1579478417_89334a3145$18(Audioplayer_1579478417_89334a3145 tplayer, AudioItem taudioitem)
    {
        owner = tplayer;
        item = taudioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1579478417_89334a3145.access$5300(owner);
        Audioplayer_1579478417_89334a3145.access$5500(owner);
        owner.itemName = item.name;
        owner.trackTitle = "";
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.itemUrl = item.url;
        Audioplayer_1579478417_89334a3145.access$5100(owner);
        owner.trackLoaded = true;
        owner.showDialog(2);
    }
}
