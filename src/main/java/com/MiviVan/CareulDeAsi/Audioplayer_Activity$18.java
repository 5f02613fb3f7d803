package com.MiviVan.CareulDeAsi;

final class Audioplayer_Activity$18 implements Runnable {
    final Audioplayer_Activity outer;
    final AudioItem item;

    Audioplayer_Activity$18(Audioplayer_Activity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_Activity.access$5300(this.outer);
        Audioplayer_Activity.access$5500(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Audioplayer_Activity.access$5100(this.outer);
        this.outer.showingInfoDialog = true;
        this.outer.showDialog(2);
    }
}
