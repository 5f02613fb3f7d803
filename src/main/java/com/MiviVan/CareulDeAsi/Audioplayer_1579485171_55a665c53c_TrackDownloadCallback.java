/*
 * Download listener tied to one activity and one AudioItem. Results go to handleTrackResult with
 * that item. Failures can only set errorMessage.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579485171_55a665c53c_TrackDownloadCallback
        implements TrackDownloader.DownloadListener

{
    final AudioPlayerActivity outer;

    final AudioItem audioItem;

    Audioplayer_1579485171_55a665c53c_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem audioitem) {
        outer = activity;
        audioItem = audioitem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        AudioPlayerActivity.handleTrackResult(outer, audioItem, trackResult);
    }
    @Override
    public final void onFailure(String error, int errorCode) {
        // Other error codes are dropped, and the previous errorMessage stays in place.
        if (errorCode == -3 || errorCode == -1) {
            outer.errorMessage = error;
        }
    }
}
