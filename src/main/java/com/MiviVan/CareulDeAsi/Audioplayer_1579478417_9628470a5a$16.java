package com.MiviVan.CareulDeAsi;

/**
 * Only messages at levels -3 and -1 are kept, each overwriting the previous one. Messages at other
 * levels are dropped.
 */
final class Audioplayer_1579478417_9628470a5a$16 implements AudioLoader.DownloadListener {
    final Audioplayer_1579478417_9628470a5a activity;
    final AudioItem item;

    Audioplayer_1579478417_9628470a5a$16(Audioplayer_1579478417_9628470a5a pthis, AudioItem item) {
        this.activity = pthis;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        Audioplayer_1579478417_9628470a5a.handleTrackResult(this.activity, this.item, trackResult);
    }

    @Override
    public final void onMessage(String str, int level) {
        if (level == -3 || level == -1) {
            this.activity.downloadErrorMessage = str;
        }
    }
}
