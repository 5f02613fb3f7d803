package com.MiviVan.CareulDeAsi;

/**
 * Shows the info dialog with only the item's title and description. Artist, album, genre and
 * comment are emptied, and playback resumes before the fields are set.
 */
final class AudioItemInfoRunnable implements Runnable {
    AudioItemInfoRunnable(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    final AudioplayerActivity owner;
    final AudioItem item;

    @Override
    public final void run() {
        // remove progress dialog
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        this.owner.resumePlayback();

        this.owner.trackTitle = this.item.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackGenre = "";
        this.owner.trackComment = "";
        this.owner.trackDescription = this.item.description;
        this.owner.refreshTrackInfo();
        this.owner.trackInfoEnabled = true;                            // enable info

        // show track info dialog
        this.owner.showDialog(2);
    }
};
