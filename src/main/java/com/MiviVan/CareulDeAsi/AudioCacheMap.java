package com.MiviVan.CareulDeAsi;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map of one cache file: at most maxSize items, keyed by the address each is downloaded from.
 * The least recently used item is dropped past that size, its file deleted and deleteListener told.
 * In its file the map is the serialized map of its items.
 */
public class AudioCacheMap {
    public interface DeleteListener {
        void onFileDeleted(String key, String filePath, boolean deleted);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public volatile CacheController.StatusListener statusListener;
    public volatile DeleteListener deleteListener;

    private final LinkedHashMap<String, CacheItem> items;
    /**
     * The app's cache directory on Android, where java.io.tmpdir points.
     */
    private final String directory = new File(System.getProperty("java.io.tmpdir"), "audio").getPath();

    public AudioCacheMap(final int maxSize, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= maxSize) {
                    return false;
                }
                drop(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    private void drop(String key, CacheItem item) {
        if (item.flag && item.path.length() > 0) {
            boolean deleted = new File(item.path).delete();
            DeleteListener listener = deleteListener;
            if (listener != null) {
                listener.onFileDeleted(key, item.path, deleted);
            }
        }
    }

    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /**
     * Adds the items of another map that this one does not hold.
     */
    public synchronized void merge(AudioCacheMap other) {
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                if (!items.containsKey(entry.getKey())) {
                    items.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public synchronized boolean containsItem(String key) {
        return items.containsKey(key);
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    public CacheItem.CacheState getItemState(String key) {
        return getItem(key).state;
    }

    public void setItemState(String key, CacheItem.CacheState state) {
        synchronized (this) {
            item(key).state = state;
        }
        CacheController.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, state);
        }
    }

    public void setItemStateWithProgress(String key, int progress, CacheItem.CacheState state) {
        setItemProgress(key, progress);
        setItemState(key, state);
    }

    public synchronized void setItemProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public synchronized void setItemFlag(String key, boolean value) {
        item(key).flag = value;
    }

    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.flag;
    }

    public String getItemPath(String key) {
        return getItem(key).path;
    }

    public synchronized void setItemPath(String key, String path) {
        item(key).path = path;
    }

    /**
     * A download is written here first and moved to the item's path once complete.
     */
    public String getItemTempPath(String key) {
        return getItemPath(key) + ".tmp";
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * A path in the directory named after the address: its hash and its last segment.
     */
    public String createItemPath(String key) {
        String name = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(directory, Integer.toHexString(key.hashCode()) + "_" + name).getPath();
    }

    /**
     * Reads a cache file from the app's files; FileNotFoundException when there is none.
     */
    @SuppressWarnings("unchecked")
    static AudioCacheMap read(Context context, String filename) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename))) {
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            map.items.putAll((Map<String, CacheItem>) in.readObject());
            return map;
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        }
    }

    synchronized void write(Context context, String filename) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            out.writeObject(new LinkedHashMap<>(items));
        }
    }
}
