package com.MiviVan.CareulDeAsi;

final class TrackInfoCallback implements TrackInfoListener {
    final Audioplayer_1579478417_f5ea51f837 owner;
    final AudioItem item;

    TrackInfoCallback(final Audioplayer_1579478417_f5ea51f837 activity, final AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown with the gathered fields.
        owner.removeDialog(3);
        Audioplayer_1579478417_f5ea51f837.access$5300(owner);
        owner.trackInfoTitle = item.title;
        // A null result leaves artist, album and year empty rather than null.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoComment = "";
        owner.trackInfoLocation = item.location;
        Audioplayer_1579478417_f5ea51f837.access$5100(owner);
        // Set before showDialog so the dialog is built from fields that are already complete.
        owner.trackInfoReady = true;
        Audioplayer_1579478417_f5ea51f837.access$5500(owner);
        owner.showDialog(2);
    }
}
