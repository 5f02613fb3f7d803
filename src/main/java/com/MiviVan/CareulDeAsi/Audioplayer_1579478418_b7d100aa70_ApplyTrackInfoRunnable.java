/*
 * Builds the activity's track-info dialog from a single AudioItem. run closes dialog 3, stops the
 * track info lookup and refreshes controls. It then fills the info fields from the item's title
 * and url, prepares the dialog and shows dialog 2.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_b7d100aa70_ApplyTrackInfoRunnable
implements Runnable {
        Audioplayer_1579478418_b7d100aa70_ApplyTrackInfoRunnable(AudioPlayerActivity audioplayer, AudioItem aitem) {this.audioplayer = audioplayer; this.item = aitem;}

		final AudioPlayerActivity audioplayer;
		final AudioItem item;
        @Override
        public final void run(){
            audioplayer.removeDialog(3);
            AudioPlayerActivity.stopTrackInfoLookup(audioplayer);
            AudioPlayerActivity.refreshControls(audioplayer);
            audioplayer.infoTitle = item.title;
            // Album, artist, genre and comment are blanked so values left from an earlier track
            // are not shown.
            audioplayer.infoAlbum = "";
            audioplayer.infoArtist = "";
            audioplayer.infoGenre = "";
            audioplayer.infoComment = "";
            audioplayer.infoDescription = item.url;
            AudioPlayerActivity.prepareTrackInfoDialog(audioplayer);
            audioplayer.infoDialogShowing = true;
            audioplayer.showDialog(2);
        }
}
