package com.MiviVan.CareulDeAsi;

import android.app.PendingIntent;

/**
 * What the audio cache offers its callers: the cache file in use, the state of each item (keyed by
 * the address it is downloaded from) and its downloads.
 */
public interface CacheController {
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheState state);
    }

    void loadCacheFile(String filename);

    void switchCache(String filename);

    void setItemStateWithProgress(String fromUri, int progress, CacheItem.CacheState state);

    void setItemProgress(String fromUri, int progress);

    void setItemFlag(String fromUri, boolean value);

    void setItemState(String fromUri, CacheItem.CacheState state);

    boolean download(String fromUri, boolean forceDownload, boolean playAfterDownload,
                     PendingIntent playAfterDownloadAction);

    boolean queueDownload(String fromUri);

    void cancelDownload(String fromUri);

    boolean deleteCache(String key);

    CacheItem getCacheItem(String key);

    boolean containsItem(String key);

    boolean isCached(String key);

    String getItemPath(String key);

    String getItemTempPath(String key);

    String getCacheDirectory();
}
