/*
 * Saves the cache map registered under a file name back to that file in the app's files, running
 * as a foreground service while it writes. It then answers with a local broadcast that carries the
 * request's extras.
 */
package com.MiviVan.CareulDeAsi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map registered with AudioCacheService under a cache file's name to that file, in the
 * foreground, and answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    private static final String BCAST_SAVED = "com.MiviVan.CareulDeAsi.AudioCacheSaver.broadcast.SAVED";
    private static final String BCAST_ERROR = "com.MiviVan.CareulDeAsi.AudioCacheSaver.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The notification uses the audio_cache channel, and stopForeground(true) removes it again
        // once the reply is sent.
        startForeground(R.id.audio_download_notification,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .build());
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = AudioCacheService.getRegisteredCache(filename);
        // ERROR is the default, so both a file with no registered map and a failed write answer
        // ERROR; SAVED is set only after write returns.
        String answer = BCAST_ERROR;
        try {
            if (cache != null) {
                cache.write(this, filename);
                answer = BCAST_SAVED;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent reply = new Intent(answer);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
        stopForeground(true);
    }
}
