package com.MiviVan.CareulDeAsi;

final class AudioItemInfoListener implements TrackInfoListener
{
    final AudioItem audioItem;
    final AudioActivity owner;

    AudioItemInfoListener(AudioActivity owner, AudioItem audioItem)
    {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        owner.stopLoadingDialog();
        owner.trackTitle = audioItem.title;
        // Without track info the fields are set to empty strings, so values from an earlier track
        // are not shown.
        if (trackInfo != null)
        {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        }
        else
        {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        // The comment is always cleared, whether or not track info arrived.
        owner.trackComment = "";
        owner.trackLocation = audioItem.location;
        owner.updateTrackDescription();
        owner.showingTrackInfo = true;
        owner.startLoadingDialog();
        owner.showDialog(2);
    }
}
