package com.MiviVan.CareulDeAsi;

/**
 * Shows the track info of an audio item once it is available.
 */
final class AudioItemInfoListener implements TrackInfoListener {
    AudioItemInfoListener(final AudioPlayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    final AudioPlayerActivity owner;
    final AudioItem item;

    /**
     * A null trackInfo empties artist, album and genre, so values from a previous track are not
     * shown. Title and description always come from the item.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // remove progress dialog
        this.owner.removeDialog(3);
        AudioPlayerActivity.stopTrackInfoLookup(this.owner);

        this.owner.infoTitle = this.item.title;
        if(trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;

        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;

        // The fields are filled before prepareTrackInfoDialog. Playback resumes before the info dialog
        // opens.
        AudioPlayerActivity.prepareTrackInfoDialog(this.owner);
        this.owner.infoDialogShowing = true;                        // enable info
        AudioPlayerActivity.refreshControls(this.owner);

        // show track info dialog
        this.owner.showDialog(2);
    }
};
