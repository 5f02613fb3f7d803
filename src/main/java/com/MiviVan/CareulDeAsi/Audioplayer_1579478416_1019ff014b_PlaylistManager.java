/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Every step records a PlaylistStatus
 * both in a field and in shared preferences, so static helpers such as getStatus and
 * isLoadingOrExpanding can read progress from any context. A loaded or expanded playlist is kept
 * in the static currentPlaylist, which expand and save read, so those jobs need a prior load or
 * setCurrentPlaylist. A cancel intent is handled in onStartCommand on the main thread by setting
 * flags that the worker checks after it loads or expands.
 */
package com.MiviVan.CareulDeAsi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579478416_1019ff014b_PlaylistManager extends IntentService {

    // Names and prefixes.
    private static final String KEY_STATUS = "STATUS";
    private static final String TAG = "Audioplayer_1579478416_1019ff014b_PlaylistManager";
    private static final String PREFS_NAME =
            "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_1019ff014b.PlaylistManager";
    private static final String ACTION_PREFIX =
            "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_1019ff014b.PlaylistManager.";

    // Actions.
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // UI-to-service extras.
    public static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // UI-to-service extras defaults/constants.
    private static final long DEFAULT_MAX_AGE = 86400000L;

    // Service-to-UI extras.
    public static final String EXTRA_STATUS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID";

    // Service-to-UI broadcast actions.
    private static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";

   
    // To be able to cancel.
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate before any intent is handled; every result broadcast goes through it,
     * so only receivers registered with LocalBroadcastManager in this process get them.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Static so the playlist outlives this service instance; the load and expand jobs,
     * setCurrentPlaylist and getCurrentPlaylist all share it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
     * sendErrorBroadcast copies it into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader for a load or a save, whichever ran last, so onStartCommand and onDestroy
     * cancel the current one through this field.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1579478416_1019ff014b_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    /**
     * Creates an intent that loads the given playlist file regardless of its age.
     * @param c the context
     */
    static Intent createLoadIntent(final Context c, String filename) {
        // Passing 0 for the maximum age makes loadPlaylist accept the file however old its
        // lastModified time is.
        Intent i = new Intent(ACTION_LOAD, null, c,
                Audioplayer_1579478416_1019ff014b_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Loads the playlist from the given file, skipping it if it is older
     * than maxAge (0 disables the age check).
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // A new loader is stored in the field before loading so a cancel from the main thread can
        // mark it while load runs.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                long t = System.currentTimeMillis();
                // If load throws, no status is set from the loader's flags; only the catch blocks
                // below set one.
                loader.load(this, filename);
                // If the loader is cancelled, the status stays as the caller left it (LOADING);
                // if it fails, it becomes ERROR_LOADING. Null is returned.
                if (!loader.isCancelled()) {
                    if (!loader.hasFailed()) {
                        // Example: t = 10,000 and lastModified = 4,000 give age 6,000; with maxAge
                        // 5,000 the file is STALE and null is returned, and with maxAge 0 it is
                        // FRESH. A negative age, meaning lastModified is after t, is STALE unless
                        // maxAge is 0 or less.
                        long age = t - loader.lastModified;
                        if (maxAge <= 0L || age >= 0L && age <= maxAge) {
                            playlist = loader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static PlaylistStatus getStatus(ContextWrapper cw) {
        // A missing key or missing preferences give UNKNOWN; a stored string that is not an enum
        // constant name makes valueOf throw IllegalArgumentException.
        PlaylistStatus val = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = cw.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (pref != null && pref.contains(KEY_STATUS)) {
            val = PlaylistStatus.valueOf(pref.getString(KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return val;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast,
        // with no SAVED broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the field, so a cancel arriving during the save reaches this loader, not the
        // one that loaded the file.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // Sent after the status is committed, so a receiver calling getStatus sees SAVED.
            sendSavedBroadcast(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * sendErrorBroadcast reads the field, so every caller sets the status before broadcasting an
     * error.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(KEY_STATUS, status);
    }

    private void sendSavedBroadcast(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(PREFS_NAME,  MODE_PRIVATE);
        if (pref == null) return;
        SharedPreferences.Editor edit = pref.edit();
        if (edit != null) {
            edit.putString(key, status.name());
            // commit writes synchronously, so the new status is stored before any broadcast that
            // follows it.
            edit.commit();
        }
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) i.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, not the field, so they work without a running
     * service and show the last status written.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance( this );
    }

    @Override
    public void onDestroy() {
        // While a save is running the loader's state is left alone; a load or save still in
        // progress otherwise is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isExpanding() || expander.isLoading()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent i) {
        // A null intent does nothing.
        if (i == null) return;
        String action = i.getAction();            
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so isLoadingOrExpanding is true
            // for the whole job.
            setStatus(PlaylistStatus.LOADING);
            String filename = i.getStringExtra(EXTRA_FILENAME);
            // A missing extra gives DEFAULT_MAX_AGE; createLoadIntent sends 0 instead.
            long maxAge = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            Playlist p = loadPlaylist(filename, maxAge);
            // A cancel may set any of these three flags from the main thread while loading; if one
            // is set, the result is dropped and a CANCELLED_LOADING error broadcast is sent
            // instead.
            if (!cancelled && (loader == null || !loader.isCancelled())
                    && (expander == null || !expander.isCancelled())) {
                if (p != null) {       
                    if (p != null) {
                        Intent intent = new Intent();                     
                        intent.setAction(BROADCAST_PLAYLIST_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before AudioService is told and the broadcast
                        // goes out, so receivers calling getCurrentPlaylist get the new playlist;
                        // the status stays FRESH from loadPlaylist.
                        currentPlaylist = p;
                        AudioService.onPlaylistLoaded(p);
                        intent.putExtra(EXTRA_FILENAME, filename);
                        intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        broadcastManager.sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                    intent.putExtra(EXTRA_STATUS, status.name());
                    intent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(intent);
                }
            } else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding works on whatever a load, an earlier expand or setCurrentPlaylist left
            // here; with none, ERROR_EXPANDING is reported.
            Playlist baseplaylist = currentPlaylist;
            String playlistId = null;
            if (baseplaylist != null) {
                playlistId = baseplaylist.id;
                // Each id defaults to 0 when absent; getStringArray throws
                // Resources.NotFoundException for an id that does not exist, so callers supply all
                // four.
                int filesResId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = i.getStringExtra(EXTRA_FILENAME);
                boolean save = false;
                // Only an empty filename turns saving off; a null filename still lets the flag
                // through, and savePlaylist then reports ERROR_SAVING.
                if (!"".equals(filename)) {
                    save = i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                Playlist expansion = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, baseplaylist.id);
                    return;
                } else if (baseplaylist != null) {
                    Resources rsc = getResources();
                    if (rsc != null) {
                        // The expander starts from the base playlist's id and title, and the lines
                        // below copy its author, media type, description and image.
                        expander = new Playlist.PlaylistExpander(baseplaylist.id, baseplaylist.title);
                        if (expander != null) {
                            String[] files = rsc.getStringArray(filesResId);
                            String[] titles =  rsc.getStringArray(titlesResId);
                            String[] descriptions = rsc.getStringArray(descriptionsResId);
                            String[] trackTypes = rsc.getStringArray(trackTypesResId);
                            expander.author = baseplaylist.author;
                            expander.mediaType = baseplaylist.mediaType;
                            expander.description = baseplaylist.description;
                            expander.imageUri = baseplaylist.imageUri;                            
                            expansion = expander.expand(files, titles,
                                    descriptions, trackTypes).getPlaylist( );
                        }
                    }
                }
                // A cancel that marks the expander during expand gives CANCELLED_EXPANDING, even
                // if an expansion was built.
                if (expander == null || !expander.isCancelled()) {
                    if (expansion != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expansion);                           
                        if (expansion != null) {
                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expansion replaces the base playlist, so a later save or expand
                            // works on the expanded one.
                            currentPlaylist = expansion;
                            intent.putExtra(EXTRA_PLAYLIST_ID, expansion.id);
                            broadcastManager.sendBroadcast(intent);
                        }
                        if (save) {
                            // Saving starts only after the EXPANDED broadcast, so the stored
                            // status moves from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING.
                            savePlaylist(expansion, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);                     
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again only when its inputs pass its checks; on bad input it
            // moves straight to ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = i.getStringExtra(EXTRA_FILENAME);
            Playlist p = currentPlaylist;
            savePlaylist(p, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        if (i != null) {
            String action = i.getAction();
            // This runs on the main thread as soon as the intent arrives, not after queued jobs,
            // so it can mark a loader or expander the worker is using right now.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf with no start id stops the service even with intents still queued, so
                // onDestroy runs and pending jobs do not run.
                stopSelf();
            }
        }
        return super.onStartCommand(i, flags, startId);
    }
}
