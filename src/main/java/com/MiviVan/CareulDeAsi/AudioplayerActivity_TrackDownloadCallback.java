package com.MiviVan.CareulDeAsi;

final class AudioplayerActivity_TrackDownloadCallback implements TrackDownloader.DownloadListener
  {
    final AudioPlayerActivity outer;
    final AudioItem item;

    AudioplayerActivity_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }
    
	@Override
	public void onResult(TrackResult trackResult)
	{
		AudioPlayerActivity.handleTrackResult(outer, item, trackResult);
	}
	
	/**
	 * Only -3 and -1 record the path. Other end statuses leave the previously recorded
	 * errorMessage unchanged.
	 */
	@Override
    public void onFailure(String path, int status)
    {
        // Remember the path of a track that ended with one of these error codes
        if (status == -3 || status == -1)
        {
            outer.errorMessage = path;
        }
    }
}
