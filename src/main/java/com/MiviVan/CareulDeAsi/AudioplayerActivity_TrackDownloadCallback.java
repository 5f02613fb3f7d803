package com.MiviVan.CareulDeAsi;

final class AudioplayerActivity_TrackDownloadCallback implements TrackDownloader.DownloadListener
  {
    final AudioPlayerActivity this$0;
    final AudioItem val$a;

    AudioplayerActivity_TrackDownloadCallback(AudioPlayerActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }
    
	@Override
	public void onResult(TrackResult e)
	{
		AudioPlayerActivity.handleTrackResult(this$0, val$a, e);
	}
	
	/**
	 * Only -3 and -1 record the path. Other end statuses leave the previously recorded
	 * failedTrackPath unchanged.
	 */
	@Override
    public void onFailure(String path, int status)
    {
        // Remember the path of a track that ended with one of these error codes
        if (status == -3 || status == -1)
        {
            this$0.errorMessage = path;
        }
    }
}
