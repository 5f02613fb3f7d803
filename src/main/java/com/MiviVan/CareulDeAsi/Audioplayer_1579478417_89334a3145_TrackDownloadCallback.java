/*
 * Receives the download outcome for one item: results go to handleTrackResult with the owner and
 * item, and some failures keep their message.
 */
package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478417_89334a3145_TrackDownloadCallback implements TrackDownloader.DownloadListener {

    final AudioPlayerActivity owner;
    final AudioItem item;

    Audioplayer_1579478417_89334a3145_TrackDownloadCallback(AudioPlayerActivity tplayer, AudioItem taudioitem)
    {
        owner = tplayer;
        item = taudioitem;
    }

    @Override
    public final void onResult(TrackResult trackResult)
    {
        AudioPlayerActivity.handleTrackResult(owner, item, trackResult);
    }

    @Override
    public final void onFailure(String errorMsg, int errorCode)
    {
        // Only codes -3 and -1 set errorMessage; any other code leaves it unchanged.
        if(errorCode == -3 || errorCode == -1)
            owner.errorMessage = errorMsg;
    }
}
