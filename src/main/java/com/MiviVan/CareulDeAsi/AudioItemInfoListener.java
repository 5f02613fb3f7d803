package com.MiviVan.CareulDeAsi;

/**
 * Shows the track info of an audio item once it is available.
 */
final class AudioItemInfoListener implements TrackInfoListener {
    AudioItemInfoListener(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    final AudioplayerActivity owner;
    final AudioItem item;

    /**
     * A null trackInfo empties artist, album and genre, so values from a previous track are not
     * shown. Title and description always come from the item.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // remove progress dialog
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();

        this.owner.trackTitle = this.item.title;
        if(trackInfo != null) {
            this.owner.trackArtist = trackInfo.artist;
            this.owner.trackAlbum = trackInfo.album;
            this.owner.trackGenre = trackInfo.genre;

        } else {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackGenre = "";
        }
        this.owner.trackComment = "";
        this.owner.trackDescription = this.item.description;

        // The fields are filled before refreshTrackInfo. Playback resumes before the info dialog
        // opens.
        this.owner.refreshTrackInfo();
        this.owner.trackInfoEnabled = true;                        // enable info
        this.owner.resumePlayback();

        // show track info dialog
        this.owner.showDialog(2);
    }
};
