package com.MiviVan.CareulDeAsi;

/**
 * Shows the info dialog with only the title and URL. Other fields are cleared so nothing from a
 * previous track remains.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1579478416_ee4b3c9972 outer;
    final AudioItem item;

    ShowTrackInfoRunnable(final Audioplayer_1579478416_ee4b3c9972 outer,
                          final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // 3: progress dialog
        outer.removeDialog(3);
        outer.resetProgress();
        outer.refreshControls();

        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";

        outer.infoUrl = item.url;
        outer.updateTrackInfo();
        outer.trackInfoShown = true;

        // 2: track info dialog
        outer.showDialog(2);
    }
}
