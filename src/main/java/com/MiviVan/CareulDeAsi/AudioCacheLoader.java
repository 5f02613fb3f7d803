/*
 * Loads a saved audio cache file on the IntentService worker thread and registers its map with
 * AudioCacheService under the file's name. It then answers with a local broadcast that names the
 * outcome and carries every extra of the request.
 */
package com.MiviVan.CareulDeAsi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache file into a map, registers it with AudioCacheService under the file's name, and
 * answers LOADED, FILE_NOT_FOUND or ERROR with the extras of the request.
 */
public class AudioCacheLoader extends IntentService {
    private static final String BCAST_LOADED = "com.MiviVan.CareulDeAsi.AudioCacheLoader.broadcast.LOADED";
    private static final String BCAST_FILE_NOT_FOUND = "com.MiviVan.CareulDeAsi.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private static final String BCAST_ERROR = "com.MiviVan.CareulDeAsi.AudioCacheLoader.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.extra.FILENAME";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String answer;
        try {
            AudioCacheService.registerCache(filename, AudioCacheMap.read(this, filename));
            answer = BCAST_LOADED;
        } catch (FileNotFoundException e) {
            answer = BCAST_FILE_NOT_FOUND;
        } catch (IOException e) {
            answer = BCAST_ERROR;
        }
        Intent reply = new Intent(answer);
        // Only receivers whose filter lists CATEGORY_DEFAULT match this reply.
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
