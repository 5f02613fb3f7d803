package com.MiviVan.CareulDeAsi;

final class AudioplayerActivity$16 implements TrackLoader.Listener
  {
    final AudioplayerActivity this$0;
    final AudioItem val$a;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }
    
	@Override
	public void onFileChange(FileChangeEvent e)
	{
		AudioplayerActivity.access$3300(this$0, val$a, e);
	}
	
	/**
	 * Only -3 and -1 record the path. Other end statuses leave the previously recorded
	 * failedTrackPath unchanged.
	 */
	@Override
    public void onEnd(String path, int status)
    {
        // Remember the path of a track that ended with one of these error codes
        if (status == -3 || status == -1)
        {
            this$0.failedTrackPath = path;
        }
    }
}
