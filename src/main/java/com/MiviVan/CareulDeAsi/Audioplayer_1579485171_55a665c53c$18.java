package com.MiviVan.CareulDeAsi;

/**
 * Runnable that shows dialog 2 with only the item's title and description. Artist, album, genre
 * and comment are left empty.
 */
final class Audioplayer_1579485171_55a665c53c$18
        implements Runnable{
            final Audioplayer_1579485171_55a665c53c this$0;
            final AudioItem audioItem;
    Audioplayer_1579485171_55a665c53c$18(Audioplayer_1579485171_55a665c53c outer, AudioItem audioitem)
    {
        this$0 = outer;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1579485171_55a665c53c.access$5300(this$0);
        // Called here before the fields are filled, unlike the track info callback, which calls it
        // after.
        Audioplayer_1579485171_55a665c53c.access$5500(this$0);
        this$0.trackTitle = audioItem.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackDescription = audioItem.description;
        Audioplayer_1579485171_55a665c53c.access$5100(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
        return;
    }
}
