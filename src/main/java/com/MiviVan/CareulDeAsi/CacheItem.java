package com.MiviVan.CareulDeAsi;

import java.io.Serializable;

/**
 * One item of the audio cache. flag is set while its downloaded file is in the cache.
 */
public class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum CacheState { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public CacheState state = CacheState.READY;
    public int progress;
    public boolean flag;
    public String path = "";

    public static CacheItem empty() {
        return new CacheItem();
    }
}
