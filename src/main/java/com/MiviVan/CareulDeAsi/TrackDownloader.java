/*
 * The object holds three pieces of state: the bound service, a queue of calls made before binding,
 * and a map from each item's url to its listener. Every call goes through whenBound, which runs it
 * at once or leaves it for onServiceConnected. The receiver removes a listener before answering
 * it, so each registered listener is answered at most once. release() undoes the receiver
 * registration and binding made by the constructor.
 */
package com.MiviVan.CareulDeAsi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads AudioItems through AudioCacheService: binds it, has it download an item's url into the
 * audio cache, and answers the item's listener from the service's broadcasts.
 */
public class TrackDownloader {
    public interface DownloadListener {
        void onResult(TrackResult trackResult);

        void onFailure(String message, int code);
    }

    private static final String BCAST_DOWNLOADED = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.DOWNLOADED";
    private static final String BCAST_ALREADY_IN_CACHE = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.ALREADY_IN_CACHE";
    private static final String BCAST_ERROR = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.ERROR";
    private static final String EXTRA_FROM_URI = "com.MiviVan.CareulDeAsi.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.MiviVan.CareulDeAsi.extra.TO_PATH";
    private static final String EXTRA_ERROR_MESSAGE = "com.MiviVan.CareulDeAsi.extra.ERROR_MESSAGE";

    private final Context context;
    private AudioCacheService service;
    /**
     * What was asked before the service was bound, done once it is.
     */
    private final List<Runnable> waiting = new ArrayList<>();
    /**
     * Keyed by url, so a second download of the same url replaces the earlier listener, which then
     * gets no answer.
     */
    private final Map<String, DownloadListener> listeners = new HashMap<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ServiceBinder<AudioCacheService>) binder).getService();
            // Queued calls run in the order they were made, and the list is then emptied so none
            // runs twice.
            for (Runnable runnable : waiting) {
                runnable.run();
            }
            waiting.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once the service is gone, later calls are queued again until the next connection.
            service = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BCAST_ERROR.equals(intent.getAction())) {
                // An error carries its message, if any: the failed downloads are the ones the
                // cache marks ERROR.
                String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                // The keys are copied first because listeners are removed while the loop runs.
                for (String url : new ArrayList<>(listeners.keySet())) {
                    if (service.getCacheItem(url).state == CacheItem.CacheState.ERROR) {
                        listeners.remove(url).onFailure(message, -1);
                    }
                }
            } else {
                // Both DOWNLOADED and ALREADY_IN_CACHE end here, and each gives the listener a
                // result for the file at the broadcast's to path.
                DownloadListener listener = listeners.remove(intent.getStringExtra(EXTRA_FROM_URI));
                if (listener != null) {
                    listener.onResult(new TrackResult(new File(intent.getStringExtra(EXTRA_TO_PATH))));
                }
            }
        }
    };

    public TrackDownloader(Context context) {
        this.context = context;
        // The category must match the CATEGORY_DEFAULT that broadcasts are sent with.
        IntentFilter filter = new IntentFilter(BCAST_DOWNLOADED);
        filter.addAction(BCAST_ALREADY_IN_CACHE);
        filter.addAction(BCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        context.bindService(new Intent(context, AudioCacheService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Makes filename the cache file in use.
     */
    public void switchCache(final String filename) {
        whenBound(() -> service.switchCache(filename));
    }

    /**
     * Code -3 when the download could not start, -1 when it failed.
     */
    public void download(final AudioItem item, final DownloadListener listener) {
        whenBound(() -> {
            // The listener is registered before the call and taken out again if the call returns
            // false, so a refused download gets only the -3 failure.
            listeners.put(item.url, listener);
            // The call passes false, false and null for the other three arguments.
            if (!service.download(item.url, false, false, null)) {
                listeners.remove(item.url);
                listener.onFailure(context.getString(R.string.unable_to_start_download, item.url), -3);
            }
        });
    }

    /**
     * Runs on the caller's thread when bound; otherwise the runnable runs later from
     * onServiceConnected.
     */
    private void whenBound(Runnable runnable) {
        if (service != null) {
            runnable.run();
        } else {
            waiting.add(runnable);
        }
    }

    public void release() {
        // Listeners still waiting here receive no further answer once the receiver is
        // unregistered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        context.unbindService(connection);
    }
}
