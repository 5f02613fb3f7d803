package com.MiviVan.CareulDeAsi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records a finished download in the cache file it was made for, which is not the
 * current one, in the foreground, and answers SAVED or ERROR with the extras of the request.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String BCAST_SAVED = "com.MiviVan.CareulDeAsi.AudioCacheUpdater.broadcast.SAVED";
    private static final String BCAST_ERROR = "com.MiviVan.CareulDeAsi.AudioCacheUpdater.broadcast.ERROR";

    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.MiviVan.CareulDeAsi.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = "com.MiviVan.CareulDeAsi.extra.KEY";
    private static final String EXTRA_PATH = "com.MiviVan.CareulDeAsi.extra.PATH";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startForeground(R.id.audio_download_notification,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .build());
        String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        String answer = BCAST_SAVED;
        try {
            // The file's map is the registered one while it is in use, else the one in its file.
            AudioCacheMap cache = AudioCacheService.getRegisteredCache(filename);
            if (cache == null) {
                try {
                    cache = AudioCacheMap.read(this, filename);
                } catch (FileNotFoundException e) {
                    cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            cache.setItemPath(key, intent.getStringExtra(EXTRA_PATH));
            cache.setItemFlag(key, true);
            cache.setItemState(key, CacheItem.CacheState.DOWNLOADED);
            cache.write(this, filename);
        } catch (IOException e) {
            e.printStackTrace();
            answer = BCAST_ERROR;
        }
        Intent reply = new Intent(answer);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
        stopForeground(true);
    }
}
