package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478415_e2e0d53721_TrackDownloadCallback implements TrackDownloader.DownloadListener {
    final AudioPlayerActivity this$0;
    final AudioItem item;

    Audioplayer_1579478415_e2e0d53721_TrackDownloadCallback(AudioPlayerActivity this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        AudioPlayerActivity.handleTrackResult(this$0, item, trackResult);
    }

    @Override
    public final void onFailure(String errorStr, int error) {
        // Only these two error codes record the message. Other failures are ignored.
        if(error == -3 || error == -1) {
            this$0.errorMessage = errorStr;
        }
    }

}
