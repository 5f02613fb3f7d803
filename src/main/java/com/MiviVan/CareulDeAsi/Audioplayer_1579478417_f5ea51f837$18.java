package com.MiviVan.CareulDeAsi;

/**
 * Same path as a null TrackInfo: only the title and location come from the item, and the other
 * fields are blanked.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1579478417_f5ea51f837 owner;
    final AudioItem item;

    ShowTrackInfoRunnable(final Audioplayer_1579478417_f5ea51f837 activity, final AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1579478417_f5ea51f837.access$5300(owner);
        Audioplayer_1579478417_f5ea51f837.access$5500(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoComment = "";
        owner.trackInfoLocation = item.location;
        Audioplayer_1579478417_f5ea51f837.access$5100(owner);
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}
