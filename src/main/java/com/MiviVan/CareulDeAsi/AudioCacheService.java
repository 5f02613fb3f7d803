/*
 * Keeps one active audio cache map in an Android service and drives downloads, saves and loads by
 * starting the FileDownloader, AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater services,
 * then reacting to their local broadcasts through four inner receivers. Callers reach it by
 * binding and calling the CacheController methods, or through start intents that onStartCommand
 * dispatches by action. Maps reach the saver and loader through the static registry keyed by cache
 * file name, while savingFilename and loadingFilename hold the latest save and load started so
 * that a repeat request for the same name is dropped. Each download call takes a foreground slot
 * counted in foregroundCount, and when the last slot is released the map is saved if
 * lastChangeTime is newer than lastSaveTime and the notification is removed. switchCache queues a
 * save of the outgoing file before switchToCache installs the map for the new one.
 */
package com.MiviVan.CareulDeAsi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts both as a started service and as the CacheController that bound clients use. All shared
 * fields are read and written from the controller methods and from the receivers' onReceive
 * callbacks.
 */
public class AudioCacheService extends Service implements CacheController {
    // <editor-fold defaultstate="collapsed" desc="CONSTANTS">

    private static final String PREFS_KEY = "AudioCacheService";
    /**
     * Prefix of a boolean preference key marking a cache file as absent, so for filename "a.cache"
     * the key is "notfound_a.cache". markNotFound sets it and loadCacheFile skips any file that
     * has it set.
     */
    private static final String PREF_NOTFOUND_PREFIX_COMPAT = "notfound_";

    /**
     * Used both for the channel created in onCreate on Android O and later and for every
     * notification the builder makes, so the two must stay equal.
     */
    private static final String CHANNEL_ID = "audio_cache";

    /**
     * Start actions handled by onStartCommand; SET_ITEM is accepted but has no effect.
     */
    private static final String ACTION_START = "com.MiviVan.CareulDeAsi.AudioCache.action.START";
    private static final String ACTION_LOAD_CACHE = "com.MiviVan.CareulDeAsi.AudioCache.action.LOAD_CACHE";
    private static final String ACTION_SAVE_CACHE = "com.MiviVan.CareulDeAsi.AudioCache.action.SAVE_CACHE";
    private static final String ACTION_SET_ITEM = "com.MiviVan.CareulDeAsi.AudioCache.action.SET_ITEM";
    private static final String ACTION_DOWNLOAD = "com.MiviVan.CareulDeAsi.AudioCache.action.DOWNLOAD";
    private static final String ACTION_DELETE = "com.MiviVan.CareulDeAsi.AudioCache.action.DELETE";

    private static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.extra.FILENAME";
    private static final String EXTRA_ONLY_IF_CHANGED = "com.MiviVan.CareulDeAsi.extra.ONLY_IF_CHANGED";

    /**
     * Set by loadCacheFile and read back from the loader's broadcasts, where it selects the
     * merge-and-delete path instead of a plain load.
     */
    private static final String EXTRA_MERGE_AND_DELETE = "com.MiviVan.CareulDeAsi.extra.MERGE_AND_DELETE";

    private static final String EXTRA_KEY = "com.MiviVan.CareulDeAsi.extra.KEY";
    private static final String EXTRA_PATH = "com.MiviVan.CareulDeAsi.extra.PATH";
    private static final String EXTRA_FROM_URI = "com.MiviVan.CareulDeAsi.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.MiviVan.CareulDeAsi.extra.TO_PATH";

    private static final String EXTRA_ERROR_MESSAGE = "com.MiviVan.CareulDeAsi.extra.ERROR_MESSAGE";
    private static final String EXTRA_FILE = "com.MiviVan.CareulDeAsi.extra.FILE";
    private static final String EXTRA_STATUS = "com.MiviVan.CareulDeAsi.extra.STATUS";

    private static final String EXTRA_AUTOPLAY = "com.MiviVan.CareulDeAsi.extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT = "com.MiviVan.CareulDeAsi.extra.AUTOPLAY_INTENT";

    /**
     * Carries the cache file that was current when a download started, so results can be matched
     * against currentFilename even after a switch.
     */
    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.MiviVan.CareulDeAsi.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_ACCEPT_HEADER = "com.MiviVan.CareulDeAsi.extra.ACCEPT_HEADER";
    /**
     * On save requests it holds the request time, which becomes lastSaveTime when the save
     * succeeds.
     */
    private static final String EXTRA_TIMESTAMP = "com.MiviVan.CareulDeAsi.extra.TIMESTAMP";
    private static final String EXTRA_OVERWRITE = "com.MiviVan.CareulDeAsi.extra.OVERWRITE";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.MiviVan.CareulDeAsi.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_PROGRESS_BYTES = "com.MiviVan.CareulDeAsi.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.MiviVan.CareulDeAsi.extra.TOTAL_BYTES";

    /**
     * Broadcasts this service sends to its own listeners through broadcastManager.
     */
    private static final String BCAST_SAVED = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.SAVED";
    private static final String BCAST_LOADED = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.LOADED";
    private static final String BCAST_DOWNLOADING = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.DOWNLOADING";
    private static final String BCAST_DOWNLOADED = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.DOWNLOADED";
    private static final String BCAST_DELETED = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.DELETED";
    private static final String BCAST_STATUS_CHANGE = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.STATUS_CHANGE";

    private static final String BCAST_ALREADY_IN_CACHE = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.ALREADY_IN_CACHE";
    private static final String BCAST_ERROR = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.ERROR";
    private static final String BCAST_CANCELLED = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.CANCELLED";

    /**
     * Action sent to FileDownloader to cancel, and the broadcasts FileDownloaderReceiver listens
     * for.
     */
    private static final String DOWNLOADER_ACTION_CANCEL = "com.MiviVan.CareulDeAsi.FileDownloader.action.CANCEL";
    private static final String DOWNLOADER_BCAST_DOWNLOADED = "com.MiviVan.CareulDeAsi.FileDownloader.broadcast.DOWNLOADED";
    private static final String DOWNLOADER_BCAST_DOWNLOADING = "com.MiviVan.CareulDeAsi.FileDownloader.broadcast.DOWNLOADING";
    private static final String DOWNLOADER_BCAST_PROGRESS = "com.MiviVan.CareulDeAsi.FileDownloader.broadcast.PROGRESS";
    private static final String DOWNLOADER_BCAST_CANCELLED = "com.MiviVan.CareulDeAsi.FileDownloader.broadcast.CANCELLED";
    private static final String DOWNLOADER_BCAST_ERROR = "com.MiviVan.CareulDeAsi.FileDownloader.broadcast.ERROR";

    /**
     * Results of a save, handled by AudioCacheSaverReceiver.
     */
    private static final String SAVER_BCAST_SAVED = "com.MiviVan.CareulDeAsi.AudioCacheSaver.broadcast.SAVED";
    private static final String SAVER_BCAST_CANCELLED = "com.MiviVan.CareulDeAsi.AudioCacheSaver.broadcast.CANCELLED";
    private static final String SAVER_BCAST_ERROR = "com.MiviVan.CareulDeAsi.AudioCacheSaver.broadcast.ERROR";

    /**
     * Results of a load, handled by AudioCacheLoaderReceiver.
     */
    private static final String LOADER_BCAST_LOADED = "com.MiviVan.CareulDeAsi.AudioCacheLoader.broadcast.LOADED";
    private static final String LOADER_BCAST_FILE_NOT_FOUND = "com.MiviVan.CareulDeAsi.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private static final String LOADER_BCAST_CANCELLED = "com.MiviVan.CareulDeAsi.AudioCacheLoader.broadcast.CANCELLED";
    private static final String LOADER_BCAST_ERROR = "com.MiviVan.CareulDeAsi.AudioCacheLoader.broadcast.ERROR";

    /**
     * Action that asks AudioCacheUpdater to mark an item downloaded in a cache file that is not
     * current, and the results AudioCacheUpdaterReceiver handles.
     */
    private static final String UPDATER_ACTION_SET_DOWNLOADED = "com.MiviVan.CareulDeAsi.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String UPDATER_BCAST_SAVED = "com.MiviVan.CareulDeAsi.AudioCacheUpdater.broadcast.SAVED";
    private static final String UPDATER_BCAST_CANCELLED = "com.MiviVan.CareulDeAsi.AudioCacheUpdater.broadcast.CANCELLED";
    private static final String UPDATER_BCAST_ERROR = "com.MiviVan.CareulDeAsi.AudioCacheUpdater.broadcast.ERROR";

    /**
     * Capacity passed to every AudioCacheMap this service creates; getDefaultCacheSize exposes the
     * same value.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="VARIABLES">

    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * Name of the cache file whose map is active; empty until the first switchCache, which then
     * keeps the items gathered so far.
     */
    private String currentFilename = "";
    /**
     * Name of the save last started and not yet ended; startSaver drops a second request for the
     * same name, and saver broadcasts for any other name are ignored. It is null until onCreate
     * sets it to "".
     */
    private String savingFilename;
    /**
     * Name of the load last started and not yet ended, with the same role for startLoader and the
     * loader broadcasts.
     */
    private String loadingFilename;
    /**
     * A load waiting for a save to end: when non-empty at the end of any save, it is passed to
     * startLoader and cleared.
     */
    private String pendingFilename = "";

    /**
     * The builder is made once and reused, so each progress update changes the same notification
     * rather than building a new one.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * One count for each showForegroundNotification call. A tracked download that ends, or a call
     * that starts none, lowers it, and it never drops below 0. At 0 the map is saved if dirty and
     * the notification is removed.
     */
    private int foregroundCount;

    /**
     * Keys of downloads this service follows, added by download and by the DOWNLOADING broadcast;
     * set to null when the last key is removed and made again on demand by markDownloading.
     */
    private Set<String> downloadingKeys;

    /**
     * Registered in onCreate only when still null and unregistered in onDestroy, so each receiver
     * is registered at most once per instance.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * When set, gets each status change after the STATUS_CHANGE broadcast has been sent.
     */
    private CacheController.StatusListener externalStatusListener;

    /**
     * Set in onCreate; every notify method sends through it, so none of them may run before
     * onCreate.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * hasPendingChanges compares these two millisecond times; lastChangeTime moves on every status
     * change and merge, lastSaveTime only on a successful save.
     */
    private long lastSaveTime;
    private long lastChangeTime;

    /**
     * Given to every map this service installs; turns the map's delete outcome into a DELETED
     * broadcast, or an ERROR broadcast with the unable-to-delete message and the path.
     */
    private AudioCacheMap.DeleteListener fileDeleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onFileDeleted(String key, String filePath, boolean deleted) {
            if (deleted) {
                AudioCacheService.this.notifyDeleted(key, filePath);
                return;
            }
            AudioCacheService.this.notifyErrorMessage(key,
                    AudioCacheService.this.getString(R.string.unable_to_delete_file,
                            filePath));

        }
    };

    /**
     * The active map; switchToCache and the merge path of the loader receiver replace it, and
     * onDestroy sets it to null, which is why each controller method checks it first.
     */
    private AudioCacheMap cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, fileDeleteListener);

    /**
     * Attached to the active map as its statusListener. Stamping lastChangeTime first makes the
     * next saveIfChanged write the change, then the change is broadcast and passed on to the
     * external listener.
     */
    private CacheController.StatusListener internalStatusListener = new CacheController.StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.CacheState state) {
            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
            AudioCacheService.this.notifyStatusChange(key, state);
            if (AudioCacheService.this.externalStatusListener != null) {
                AudioCacheService.this.externalStatusListener.onStatusChanged(key, state);
            }
        }
    };

    // </editor-fold>

    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        /**
         * Made once in onCreate and registered for the four loader broadcasts.
         */
        public AudioCacheLoaderReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // A LOADED broadcast that names neither the current file nor a merge request is
            // ignored.
            String action = intent.getAction();

            if (LOADER_BCAST_LOADED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.length() > 0) {
                    // A merge request came from loadCacheFile: the loaded file is folded into the
                    // current one and then removed.
                    boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    if (mergeAndDelete) {
                        // Merging the current file into itself is skipped.
                        if (!filename.equals(AudioCacheService.this.currentFilename)) {
                            // The loaded map is looked up in the registry by name; with no entry
                            // there, the whole broadcast is ignored.
                            AudioCacheMap loadedCache = getRegisteredCache(filename);

                            if (loadedCache != null) {
                                if (loadedCache != null) {
                                    loadedCache.deleteListener = fileDeleteListener;
                                    loadedCache.statusListener = internalStatusListener;
                                    // The outgoing map's items are merged into the loaded map,
                                    // which then becomes the active map and is registered under
                                    // the current name, not the loaded one.
                                    if (loadedCache != cache && cache != null) {
                                        loadedCache.merge(cache);
                                    }
                                    cache = loadedCache;
                                    registerCache(currentFilename, cache);
                                }

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory; the file is deleted in the background and its
                                // result is not used.
                                File delFile = getFileStreamPath(filename);
                                String delFilePath = delFile.getAbsolutePath();
                                if (delFile.exists()) {
                                    new DeleteFileTask(new DeleteFileTask.DeleteCallback() {
                                        @Override
                                        public void onDeleted(boolean success) {
                                            // Nothing to do.
                                        }
                                    }).execute(delFilePath);

                                }
                                // Marked absent so loadCacheFile does not request this file again,
                                // now that its content lives in the current file.
                                markNotFound(AudioCacheService.this, filename);

                                // The old name's registry entry is dropped, leaving the merged map
                                // registered only under the current name.
                                if (filename != null && filename.length() > 0 && AudioCacheService.cacheRegistry != null)
                                    AudioCacheService.cacheRegistry.remove(filename);

                                // Counts the merge as a change, so the next saveIfChanged writes
                                // the combined map to the current file.
                                AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                                AudioCacheService.this.notifyLoaded(filename);
                            }
                        }
                    } else if (filename.equals(AudioCacheService.this.currentFilename)) {
                        // Reuses the registered map and merges the outgoing items into it. If no
                        // map is registered, switchToCache calls startLoader again, but while
                        // loadingFilename still equals filename that call does nothing, which is
                        // why loadingFilename is cleared only at the end.
                        AudioCacheService.this.switchToCache(filename, true);

                        // A pending request for this same file is now satisfied, so it is dropped.
                        if (filename.equals(AudioCacheService.this.pendingFilename)) {
                            // Schimbare cache deja in asteptare primita, din orice cauza
                            AudioCacheService.this.pendingFilename = "";
                        }

                        AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                        AudioCacheService.this.notifyLoaded(filename);

                        AudioCacheService.this.loadingFilename = "";
                    }
                }
            } else if (LOADER_BCAST_CANCELLED.equals(action)) {
                // A cancelled load is reported only when it is the load in progress; the active
                // map is left as it is.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.notifyCancelled(filename);

                    AudioCacheService.this.loadingFilename = "";
                }
            } else if (LOADER_BCAST_FILE_NOT_FOUND.equals(action)) {
                // Cache not found
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // For a merge request a missing file is remembered through markNotFound and not
                // reported; for a plain load of the file in progress it is reported as an error.
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.notifyError();

                    AudioCacheService.this.loadingFilename = "";
                }
            } else if (LOADER_BCAST_ERROR.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // Errors on merge requests are silent and leave no not-found mark, so a later
                // loadCacheFile may try that file again.
                if (!mergeAndDelete && filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.notifyError();

                    AudioCacheService.this.loadingFilename = "";
                }
            }
        }
    }

    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        /**
         * Made once in onCreate and registered for the three saver broadcasts.
         */
        public AudioCacheSaverReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each of the three outcomes clears savingFilename, so a later save of the same name
            // can start, and then starts any pending load.
            if (SAVER_BCAST_SAVED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Broadcasts for any name other than savingFilename are ignored.
                if (filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    // lastSaveTime changes only here, so after a cancelled or failed save
                    // hasPendingChanges stays true and the next saveIfChanged tries again. It is
                    // the time the save was asked for, so changes made while it ran stay pending.
                    AudioCacheService.this.lastSaveTime = intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());

                    AudioCacheService.this.notifySaved(filename);

                    AudioCacheService.this.savingFilename = "";

                    // The pending load starts only after the save has ended, whatever its outcome.
                    if (AudioCacheService.this.pendingFilename != null
                            && AudioCacheService.this.pendingFilename.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFilename);

                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            } else if (SAVER_BCAST_CANCELLED.equals(action)) {
                // A cancelled save leaves lastSaveTime unchanged, so the changes stay pending.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    AudioCacheService.this.notifyCancelled(filename);
                    AudioCacheService.this.savingFilename = "";

                    if (AudioCacheService.this.pendingFilename != null
                            && AudioCacheService.this.pendingFilename.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFilename);

                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            } else if (SAVER_BCAST_ERROR.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // As with a cancel, lastSaveTime stays as it was, so the next saveIfChanged tries
                // again.
                if (filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    AudioCacheService.this.notifyError();
                    AudioCacheService.this.savingFilename = "";

                    if (AudioCacheService.this.pendingFilename != null
                            && AudioCacheService.this.pendingFilename.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFilename);

                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            }
        }
    }

    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        /**
         * Made once in onCreate and registered for the three updater broadcasts.
         */
        public AudioCacheUpdaterReceiver(){
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The updater has marked the item downloaded in the cache file it belongs to.
            if (UPDATER_BCAST_SAVED.equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra(EXTRA_PATH);

                    // The autoplay PendingIntent is read from this broadcast; if it was cancelled,
                    // CanceledException is caught and playback is skipped.
                    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    if (autoplay) {
                        PendingIntent pi = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (pi != null) {
                            try {
                                pi.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // When the active map lacks the item, the DOWNLOADED handler of
                    // FileDownloaderReceiver leaves the key tracked, so its foreground slot is
                    // released here instead.
                    if (isDownloading(key)) {
                        if (downloadingKeys != null) {
                            downloadingKeys.remove(key);
                            // Optimization of memory. If after removing the set is empty, set it to null.
                            if (downloadingKeys.isEmpty()) {
                                downloadingKeys = null;
                            }
                        }

                        notifyDownloaded(key, path);

                        // Gives back the download's slot; at zero the count is clamped, the map is
                        // saved if changed and stopForeground(true) removes the notification.
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;

                            saveIfChanged();

                            stopForeground(true);
                        }
                    } else {
                        // Not downloading
                        notifyDownloaded(key, path);
                    }
                }
            } else if (UPDATER_BCAST_CANCELLED.equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    if (isDownloading(key)) {
                        if (downloadingKeys != null) {
                            downloadingKeys.remove(key);
                            // Optimization of memory. If after removing the set is empty, set it to null.
                            if (downloadingKeys.isEmpty()) {
                                downloadingKeys = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;

                            saveIfChanged();

                            stopForeground(true);
                        }
                    }
                }
            } else if (UPDATER_BCAST_ERROR.equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    if (isDownloading(key)) {
                        if (downloadingKeys != null) {
                            downloadingKeys.remove(key);
                            // Optimization of memory. If after removing the set is empty, set it to null.
                            if (downloadingKeys.isEmpty()) {
                                downloadingKeys = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;

                            saveIfChanged();

                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {

        /**
         * Made once in onCreate and registered for the five downloader broadcasts.
         */
        public FileDownloaderReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // True when the broadcast's cache file is the active one. Otherwise the handlers act
            // only if the active map still holds the URI.
            boolean isForCurrentFilename = false;
            String action = intent.getAction();
            String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            if (filename != null && filename.equals(currentFilename)) {
                isForCurrentFilename = true;
            }

            // Tracking the key here means the end broadcast that follows gives back a slot, even
            // for a download not started through download.
            if (DOWNLOADER_BCAST_DOWNLOADING.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);

                if (fromUri != null && fromUri.length() > 0) {
                    if (isForCurrentFilename || cache.containsItem(fromUri)) {
                        String filePath = intent.getStringExtra(EXTRA_TO_PATH);

                        cache.setItemState(fromUri, CacheItem.CacheState.DOWNLOADING);

                        markDownloading(fromUri);

                        notifyDownloading(fromUri, filePath);
                    }
                }
            }

            // Marks the item present and downloaded, fires the autoplay intent if asked, and sends
            // DOWNLOADED.
            if (DOWNLOADER_BCAST_DOWNLOADED.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);

                if (fromUri != null && fromUri.length() > 0) {
                    if (isForCurrentFilename || cache.containsItem(fromUri)) {
                        String filePath = intent.getStringExtra(EXTRA_TO_PATH);

                        cache.setItemFlag(fromUri, true);
                        cache.setItemState(fromUri, CacheItem.CacheState.DOWNLOADED);

                        boolean playAfterDownload
                                = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                        if (playAfterDownload) {
                            // Open the file
                            PendingIntent pi = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (pi != null) {
                                try {
                                    pi.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }

                        // A download for the current file always gives back a slot, even if its
                        // key was not tracked; one for another file does so only when tracked.
                        boolean heldForegroundSlot = false;
                        if (isForCurrentFilename || isDownloading(fromUri)) {
                            heldForegroundSlot = true;

                            if (downloadingKeys != null) {
                                downloadingKeys.remove(fromUri);
                                // Optimization of memory. If after removing the set is empty, set it to null.
                                if (downloadingKeys.isEmpty()) {
                                    downloadingKeys = null;
                                }
                            }
                        }

                        // DOWNLOADED is sent before the slot release, so listeners hear of it
                        // before the possible save and notification removal.
                        notifyDownloaded(fromUri, filePath);

                        if (heldForegroundSlot) {
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;

                                saveIfChanged();

                                stopForeground(true);
                            }
                        }
                    }

                    // Runs for any other cache file, even when the active map also held the URI
                    // and was updated above.
                    if (!isForCurrentFilename) {
                        // Let the updater mark the item as downloaded in the cache file it belongs to
                        String filePath = intent.getStringExtra(EXTRA_TO_PATH);
                        if (filename != null && !filename.isEmpty() && fromUri != null && !fromUri.isEmpty()
                                && filePath != null && !filePath.isEmpty()) {
                            Intent i = new Intent(UPDATER_ACTION_SET_DOWNLOADED, null,
                                    getApplicationContext(), AudioCacheUpdater.class);

                            if (intent != null) {
                                // All extras of the downloader broadcast are copied, autoplay ones
                                // included, then the file, key and path are set explicitly.
                                i.putExtras(intent.getExtras());
                            }

                            i.putExtra(EXTRA_AUDIO_CACHE_FILENAME, filename);
                            i.putExtra(EXTRA_KEY, fromUri);
                            i.putExtra(EXTRA_PATH, filePath);

                            // ContextCompat.startForegroundService uses startForegroundService on
                            // Android O and later and startService before it.
                            ContextCompat.startForegroundService(AudioCacheService.this, i);
                        }
                    }
                }
            } else if (DOWNLOADER_BCAST_PROGRESS.equals(action)) {
                // Progress only updates the notification; no broadcast is sent and no state
                // changes.
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    if (isForCurrentFilename || cache.containsItem(fromUri)) {
                        long progressBytes = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
                        long totalBytes = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);

                        String filePath = intent.getStringExtra(EXTRA_TO_PATH);
                        if (filePath == null) {
                            filePath = "";
                        } else {
                            // Keeps only the last path segment, so "music/a/track.mp3" shows as
                            // "track.mp3"; a backslash is tried only when there is no '/', and a
                            // path with neither is shown whole.
                            int idx = filePath.lastIndexOf('/');
                            if (idx < 0) {
                                idx = filePath.lastIndexOf('\\');
                            }

                            if (idx >= 0) {
                                filePath = filePath.substring(idx + 1);
                            }
                        }

                        // Both byte counts are cast to int for setProgress, with the total as the
                        // maximum; the false keeps the bar determinate.
                        Notification notification = getNotificationBuilder()
                                .setContentText(filePath)
                                .setProgress((int) totalBytes, (int) progressBytes, false)
                                .build();

                        // The same id as startForeground, so this replaces the foreground
                        // notification rather than adding one.
                        notificationManager.notify(
                                R.id.audio_download_notification,
                                notification);
                    }
                }
            } else if (DOWNLOADER_BCAST_CANCELLED.equals(action)) {
                // A cancel sets CANCELLED and gives back a slot under the same rule as a finished
                // download, but sends no broadcast.
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    if (isForCurrentFilename || cache.containsItem(fromUri)) {
                        cache.setItemState(fromUri, CacheItem.CacheState.CANCELLED);

                        if (isForCurrentFilename || isDownloading(fromUri)) {
                            if (downloadingKeys != null) {
                                downloadingKeys.remove(fromUri);
                                // Optimization of memory. If after removing the set is empty, set it to null.
                                if (downloadingKeys.isEmpty()) {
                                    downloadingKeys = null;
                                }
                            }

                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;

                                saveIfChanged();

                                stopForeground(true);
                            }
                        }
                    }
                }
            } else if (DOWNLOADER_BCAST_ERROR.equals(action)) {
                // The downloader's message is passed on when present; otherwise a generic ERROR is
                // sent.
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    if (isForCurrentFilename || cache.containsItem(fromUri)) {
                        cache.setItemState(fromUri, CacheItem.CacheState.ERROR);

                        String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                        if (errorMessage != null && errorMessage.length() > 0) {
                            notifyErrorMessage(errorMessage);
                        } else {
                            notifyError();
                        }

                        if (isForCurrentFilename || isDownloading(fromUri)) {
                            if (downloadingKeys != null) {
                                downloadingKeys.remove(fromUri);
                                // Optimization of memory. If after removing the set is empty, set it to null.
                                if (downloadingKeys.isEmpty()) {
                                    downloadingKeys = null;
                                }
                            }

                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;

                                saveIfChanged();

                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets other classes size their maps like this service's.
     */
    static int getDefaultCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }

    /**
     * Empty names and a repeat of the load in progress are ignored. loadingFilename is set before
     * the start so a second call for the same name is dropped until the load ends.
     */
    void startLoader(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);

            intent.putExtra(EXTRA_FILENAME, filename);

            loadingFilename = filename;

            startService(intent);

            // A pending request for this name is satisfied by this load.
            if (filename.equals(pendingFilename)) {
                // Schimbare cache deja in asteptare, din orice cauza
                pendingFilename = "";
            }
        }
    }


    /**
     * The static registry hands maps between this service and the saver and loader. It is made on
     * first use; a null map removes the entry and an empty name does nothing.
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<>();
            }

            if (cacheRegistry != null) {
                if (cache != null) {
                    cacheRegistry.put(filename, cache);
                } else {
                    cacheRegistry.remove(filename);
                }
            }
        }
    }

    /**
     * Gives null for an empty or null name, before any registration, or when the name has no
     * entry.
     */
    public static AudioCacheMap getRegisteredCache(String filename) {
        if (filename != null && filename.length() > 0 && cacheRegistry != null) {
            return cacheRegistry.get(filename);
        }

        return null;
    }


    /**
     * Nothing starts for an empty name or a null map, or while a save of the same name is in
     * progress; a request dropped that way leaves its changes pending for a later saveIfChanged.
     */
    private void startSaver(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0 && cache != null) {
            if (!filename.equals(savingFilename)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);

                // Registered before the start, because the saver intent carries no map.
                registerCache(filename, cache);
                intent.putExtra(EXTRA_FILENAME, filename);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());

                // Set before the start so the saver broadcasts can be matched against it.
                savingFilename = filename;

                ContextCompat.startForegroundService(AudioCacheService.this, intent);
            }
        }
    }

    /**
     * Makes filename's map the active cache. With no registered map, a new one is installed
     * right away, so status updates keep working while startLoader fills the registry. With a
     * registered map, it is reused and the listeners are attached again. reuseOldCache merges the
     * items of the outgoing map into the new or the registered one.
     */
    private void switchToCache(String filename, boolean reuseOldCache) {
        // A registered map, such as one left by an earlier switch or load, is preferred over a new
        // one.
        AudioCacheMap loadedCache = getRegisteredCache(filename);
        if (loadedCache == null) {
            AudioCacheMap oldCache = cache;
            cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, fileDeleteListener);
            if (reuseOldCache && oldCache != null) {
                cache.merge(oldCache);
            }
            cache.statusListener = internalStatusListener;
            // Registered before startLoader so the loader finds a map under this name.
            registerCache(filename, cache);

            // Load the cache file.
            startLoader(filename);
        } else {
            loadedCache.deleteListener = fileDeleteListener;
            loadedCache.statusListener = internalStatusListener;

            // Merging is skipped when the registered map already is the active one.
            if (reuseOldCache && cache != null) {
                if (loadedCache != cache) {
                    loadedCache.merge(cache);
                }
            }

            cache = loadedCache;
        }

        // Set last, so the name changes only after the new map is in place.
        currentFilename = filename;
    }


    /**
     * Like every notify method, this adds CATEGORY_DEFAULT, so a listener's IntentFilter must
     * include that category to match.
     */
    private void notifyAlreadyCached(String fromUri, String filePath) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, filePath);

        broadcastManager.sendBroadcast(intent);
    }

    private void notifyDownloading(String fromUri, String filePath) {
        Intent intent = new Intent();
        intent.setAction(BCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, filePath);

        broadcastManager.sendBroadcast(intent);
    }

    void notifyDownloaded(String fromUri, String filePath) {
        Intent intent = new Intent();
        intent.setAction(BCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, filePath);

        broadcastManager.sendBroadcast(intent);
    }

    private void notifySaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    void notifyLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    void notifyDeleted(String fromUri, String filePath) {
        Intent intent = new Intent();
        intent.setAction(BCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, filePath);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * status must not be null, since its name() is taken.
     */
    private void notifyStatusChange(String fromUri, CacheItem.CacheState status) {
        Intent intent = new Intent();
        intent.setAction(BCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE, fromUri); // IT CAN BE NULL

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends an ERROR with an empty file and no message.
     */
    void notifyError() {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends an ERROR with a message but no file extra.
     */
    private void notifyErrorMessage(String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends an ERROR with both message and key; the delete listener and deleteCache use it.
     */
    void notifyErrorMessage(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(EXTRA_FILE, fromUri); // IT CAN BE NULL

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for cancelled saves and loads with the file's name.
     */
    void notifyCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename); // IT CAN BE NULL

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Both times start at 0, so nothing is pending before the first change. With a change at 1000
     * and a save requested at 1200, the stamp 1200 makes this false; a change at 1300 makes it
     * true again.
     */
    private boolean hasPendingChanges() {
        // Something changed since the last save
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Saves to currentFilename; with no current name, startSaver ignores the call.
     */
    private void saveIfChanged() {
        if (hasPendingChanges()) {
            // Save time only gets updated upon saved event
            startSaver(this.currentFilename, this.cache);
        }
    }

    // ##################
    // PRIVATE NOTIFICATIONS
    // ##################

    private NotificationCompat.Builder getNotificationBuilder() {
        // Ongoing, alert-once and no timestamp, so frequent progress updates do not sound or
        // reorder the notification.
        if (notificationBuilder == null) {
            notificationBuilder
                    = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * Every call counts, even a repeat with the same id, so each call needs its own release or end
     * broadcast to bring the count back to zero.
     */
    private void showForegroundNotification(Notification notification) {
        foregroundCount++;

        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Gives back the slot of a showForegroundNotification call that started no download.
     */
    private void releaseForegroundNotification() {
        foregroundCount--;
        if (foregroundCount <= 0) {
            foregroundCount = 0;

            saveIfChanged();

            stopForeground(true);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first because the receivers below register on it and the notify methods send through
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // ConnectionUtils is set up here because download relies on ConnectionUtils.isConnected.
        ConnectionUtils.init(this);

        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Required for Android API 26 (Oreo) and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel is low importance, hidden on the lock screen, with no badge, lights or
            // vibration.
            String name = getString(R.string.audio_manager_notification_channel);
            NotificationChannel channel;
            int importance;

            importance = NotificationManager.IMPORTANCE_LOW;
            channel = new NotificationChannel(CHANNEL_ID, name, importance);

            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            channel.setShowBadge(false);

            channel.enableLights(false);

            channel.enableVibration(false);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }

        // Replaces a missing or shared EMPTY map with a private one before listeners are attached.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(DEFAULT_CACHE_SIZE,
                    fileDeleteListener);
        }

        // The field initializer gives the map only a delete listener, so the status listener is
        // attached here.
        cache.statusListener = internalStatusListener;

        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter(DOWNLOADER_BCAST_DOWNLOADED);
            filter.addAction(DOWNLOADER_BCAST_DOWNLOADING);
            filter.addAction(DOWNLOADER_BCAST_PROGRESS);
            filter.addAction(DOWNLOADER_BCAST_CANCELLED);
            filter.addAction(DOWNLOADER_BCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter(SAVER_BCAST_SAVED);
            filter.addAction(SAVER_BCAST_CANCELLED);
            filter.addAction(SAVER_BCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();

            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
            }

            // A fresh saver receiver starts with no save in progress.
            savingFilename = "";
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter(LOADER_BCAST_LOADED);
            filter.addAction(LOADER_BCAST_FILE_NOT_FOUND);
            filter.addAction(LOADER_BCAST_CANCELLED);
            filter.addAction(LOADER_BCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();

            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
            }

            // A fresh loader receiver starts with no load in progress.
            loadingFilename = "";
        }

        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter(UPDATER_BCAST_SAVED);
            filter.addAction(UPDATER_BCAST_CANCELLED);
            filter.addAction(UPDATER_BCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();

            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this instance.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again.
        return true;
    }

    @Override
    public void onDestroy() {
        // Receivers go first, so a save started below will not have its outcome handled by this
        // instance.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }

        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }

        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // A last save of the active map if it has pending changes.
        saveIfChanged();

        // Detaching the listeners keeps a map still held in the registry from calling back into
        // this destroyed service.
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }

        // With cache null, the controller methods become no-ops or return empty values.
        cache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Nothing beyond the default handling is done on low memory.
        super.onLowMemory();
    }

    /**
     * Makes the set on first use, since removals set it to null when it empties.
     */
    private void markDownloading(String key) {
        if (downloadingKeys == null) {
            downloadingKeys = new ArraySet<>();
        }

        downloadingKeys.add(key);
    }

    // <editor-fold defaultstate="collapsed" desc="STATIC UTILS">

    private static void markNotFound(Context context, String filename) {
        // Static and taking a Context so the receivers can call it; apply writes the preference in
        // the background.
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putBoolean(PREF_NOTFOUND_PREFIX_COMPAT + filename, true);

                    edit.apply();
                }
            }
        }
    }

    // </editor-fold>

    @Override
    public void loadCacheFile(String filename) {
        // filename must not be null, since its length is read first.
        boolean notFound = false;

        if (filename.length() > 0) {
            if (filename.length() > 0) {
                SharedPreferences prefs
                        = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
                if (prefs != null) {
                    // A file marked absent is never requested again while its mark remains.
                    notFound = prefs.getBoolean(PREF_NOTFOUND_PREFIX_COMPAT + filename, false);
                }
            }

            // Requests a merge-load; the loader receiver folds the result into the current map and
            // deletes the file.
            if (!notFound && !filename.equals(this.currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);

                intent.putExtra(EXTRA_FILENAME, filename);
                intent.putExtra(EXTRA_MERGE_AND_DELETE, true);

                startService(intent);
            }
        }
    }

    @Override
    public void switchCache(String filename) {
        // filename must not be null. An empty name is ignored, and switching to the current name
        // does nothing.
        if (filename.length() > 0) {
            // Current -> new filename
            if (cache != null) {
                if (filename.equals(this.currentFilename)) {
                    // Don't change to the same filename ever!
                    return;
                }

                // With no current file yet, the items gathered so far carry over into the new
                // file's map.
                if (currentFilename == null || currentFilename.length() <= 0) {
                    // No current filename yet, keep the current items
                    switchToCache(filename, true);
                    return;
                }

                // The outgoing map is registered under its own name and its save queued before the
                // switch, so that save writes the old content.
                registerCache(currentFilename, cache);
                queueSave(currentFilename);
            }

            // Without a merge, the new file starts from its own map. When cache is null, this runs
            // without saving anything.
            switchToCache(filename, false);
        }
    }

    @Override
    public void setItemStateWithProgress(String fromUri,
                                         int progress, CacheItem.CacheState state) {
        if (cache != null) {
            // These setters pass straight to the active map and do nothing after onDestroy.
            cache.setItemStateWithProgress(fromUri, progress, state);
        }
    }

    @Override
    public void setItemProgress(String fromUri, int progress) {
        if (cache != null) {
            cache.setItemProgress(fromUri, progress);
        }
    }

    @Override
    public void setItemFlag(String fromUri, boolean value) {
        if (cache != null) {
            cache.setItemFlag(fromUri, value);
        }
    }

    @Override
    public void setItemState(String fromUri, CacheItem.CacheState state) {
        if (cache != null) {
            cache.setItemState(fromUri, state);
        }
    }

    @Override
    public boolean download(String fromUri, boolean forceDownload,
                            boolean playAfterDownload,
                            PendingIntent playAfterDownloadAction) {
        // A download already followed returns true without taking a slot or showing anything.
        if (isDownloading(fromUri)) {
            // Already downloading.
            return true;
        }

        NotificationCompat.Builder builder = getNotificationBuilder()
                .setContentText("");

        // The slot is taken before any check so the notification shows at once; each exit that
        // starts no download gives it back.
        showForegroundNotification(builder.build());       // Instant first notification

        boolean succeeded = false;

        if (cache != null && fromUri != null && fromUri.length() > 0) {
            // A cached item whose file still exists is set READY and reported as already cached;
            // if the file is gone, the download runs again.
            if (!forceDownload && cache.isCached(fromUri)) {
                String filePath = cache.getItemPath(fromUri);
                File destFile = new File(filePath);
                if (destFile.exists()) {
                    // Already in cache!
                    cache.setItemState(fromUri, CacheItem.CacheState.READY);

                    notifyAlreadyCached(fromUri, filePath);

                    releaseForegroundNotification();
                    return true;
                }
            }

            // Not in cache, download it!
            if (ConnectionUtils.isConnected()) {
                // Without a connection, or with a null or empty URI, nothing starts and the call
                // returns false.
                cache.setItemState(fromUri, CacheItem.CacheState.QUEUED);

                // Require at least checking if the directory exists. Let's just create it
                // here directly.
                (new File(cache.getDirectory())).mkdirs();

                // A new path is made and stored, then read back from the map for the downloader.
                String filePath = cache.createItemPath(fromUri);

                cache.setItemPath(fromUri, filePath);

                Intent intent = new Intent(this, FileDownloader.class);

                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_TO_PATH, cache.getItemPath(fromUri));
                intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");

                intent.putExtra(EXTRA_AUTOPLAY, playAfterDownload);

                // Tags the request with the current file so results can be routed back after a
                // cache switch.
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, this.currentFilename);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());

                if (playAfterDownloadAction != null) {
                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, playAfterDownloadAction);
                }

                // Existing files are not overwritten, and an HTML reply is listed as unacceptable.
                intent.putExtra(EXTRA_OVERWRITE, false);

                ArrayList<String> unacceptables = new ArrayList<>();
                unacceptables.add("text/html");

                intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptables);

                startService(intent);

                // Tracked only after the start, so the end broadcasts give back this call's slot.
                markDownloading(fromUri);

                succeeded = true;
            }
        }

        // Any path that started no download releases the slot taken above.
        if (!succeeded) {
            releaseForegroundNotification();
        }
        return succeeded;
    }

    @Override
    public boolean queueDownload(String fromUri) {
        // A plain download: no forced refetch and no playback afterwards.
        return download(fromUri, false, false, null);
    }

    @Override
    public void cancelDownload(String fromUri) {
        // Only QUEUED or DOWNLOADING items get a cancel request; the outcome arrives as the
        // downloader's CANCELLED broadcast.
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            CacheItem.CacheState state = cache.getItemState(fromUri);
            if (state == CacheItem.CacheState.QUEUED
                    || state == CacheItem.CacheState.DOWNLOADING) {
                Intent cancelIntent = new Intent(DOWNLOADER_ACTION_CANCEL, null,
                        getApplicationContext(), FileDownloader.class);

                cancelIntent.putExtra(EXTRA_FROM_URI, fromUri);
                cancelIntent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());

                cancelIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, this.currentFilename);
                startService(cancelIntent);
            }
        }
    }

    @Override
    public boolean deleteCache(String key) {
        if (cache != null) {
            if (key != null && key.length() > 0) {
                    // Returns true for any cached item, before the delete has ended; the outcome
                    // comes by broadcast.
                    if (cache.isCached(key)) {
                        String filePath = cache.getItemPath(key);
                        if (filePath != null && filePath.length() > 0) {
                            File file = new File(filePath);
                            // The file is deleted in the background; on success the item is
                            // cleared, set READY and a DELETED broadcast is sent, otherwise an
                            // error message.
                            if (file.exists()) {
                                new DeleteFileTask(new DeleteFileTask.DeleteCallback() {
                                    @Override
                                    public void onDeleted(boolean success) {
                                        if (success) {
                                            cache.setItemFlag(key, false);
                                            cache.setItemState(key, CacheItem.CacheState.READY);
                                            notifyDeleted(key, filePath);
                                        } else {
                                            notifyErrorMessage(key,
                                                    getString(R.string.unable_to_delete_file,
                                                            filePath));
                                        }
                                    }
                                }).execute(filePath);
                            } else {
                                // A missing file is cleared at once, with no DELETED broadcast.
                                cache.setItemFlag(key, false);
                                cache.setItemState(key, CacheItem.CacheState.READY);
                            }
                        }

                        return true;
                    }
            }
        }
        return false;
    }

    @Override
    public CacheItem getCacheItem(String key) {
        if (cache != null) {
            // After onDestroy an empty CacheItem is returned instead of null.
            return cache.getItem(key);
        }
        return CacheItem.empty();
    }

    @Override
    public boolean containsItem(String key) {
        if (cache != null) {
            return cache.containsItem(key);
        }
        return false;
    }

    @Override
    public boolean isCached(String key) {
        if (cache != null) {
            return cache.isCached(key);
        }
        return false;
    }

    @Override
    public String getItemPath(String key) {
        if (cache != null) {
            return cache.getItemPath(key);
        }
        return "";
    }

    @Override
    public String getItemTempPath(String key) {
        if (cache != null) {
            return cache.getItemTempPath(key);
        }
        return "";
    }

    @Override
    public String getCacheDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    boolean isDownloading(String key) {
        // False after the last tracked key is removed, since the set is then null.
        return downloadingKeys != null && key != null && downloadingKeys.contains(key);
    }

    /**
     * Schedules a save of the updated cache.
     */
    private void queueSave(String filename) {
        // Saves the active map under the given name, which may differ from currentFilename.
        startSaver(filename, cache);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task only runs the default handling.
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start intent must carry an action, since equals is called on it first.
        String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // Service is started, do nothing.
        } else if (ACTION_LOAD_CACHE.equals(action)) {
            // An empty name falls back to currentFilename; if that is empty too, startLoader
            // ignores the call.
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length() == 0) {
                if (currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                } else {
                    // Nothing to do here...
                    filename = "";      // null and "" are equivalent, don't get paranoid
                }
            }

            startLoader(filename);
        } else if (ACTION_SAVE_CACHE.equals(action)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length() == 0) {
                if (currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                } else {
                    // Nothing to do here...
                    filename = "";      // null and "" are equivalent, don't get paranoid
                }
            }

            // With onlyIfChanged set, the save starts only when there are pending changes; an
            // empty name is ignored by startSaver.
            boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
            if (!onlyIfChanged || hasPendingChanges()) {
                queueSave(filename);
            }
        } else if (ACTION_SET_ITEM.equals(action)) {
            // Nothing to do.
        } else if (ACTION_DOWNLOAD.equals(action)) {
            // Reads the download options from the intent and passes them to download; its result
            // is not returned.
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean playAfterDownload = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            PendingIntent playAfterDownloadAction = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);

            download(fromUri, overwrite, playAfterDownload, playAfterDownloadAction);
        } else if (ACTION_DELETE.equals(action)) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);

            // The delete outcome arrives by broadcast only.
            deleteCache(fromUri);
        }

        // Not restarted by the system after being killed unless new start requests arrive.
        return AudioCacheService.START_NOT_STICKY;
    }
}
