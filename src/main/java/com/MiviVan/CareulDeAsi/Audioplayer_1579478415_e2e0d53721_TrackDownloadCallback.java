/*
 * Binds one item to the download callbacks: each result goes with that item to handleTrackResult
 * on the activity, and failures may set its errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_e2e0d53721_TrackDownloadCallback implements TrackDownloader.DownloadListener {
    final AudioPlayerActivity outer;
    final AudioItem item;

    Audioplayer_1579478415_e2e0d53721_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        AudioPlayerActivity.handleTrackResult(outer, item, trackResult);
    }

    @Override
    public final void onFailure(String errorStr, int error) {
        // Only these two error codes record the message. Other failures are ignored.
        if(error == -3 || error == -1) {
            // A later failure with -1 or -3 overwrites any message stored earlier.
            outer.errorMessage = errorStr;
        }
    }

}
