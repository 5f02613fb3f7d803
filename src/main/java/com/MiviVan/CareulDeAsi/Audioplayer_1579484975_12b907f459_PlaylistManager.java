/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, chosen
 * by the intent action, and reports each outcome as a local broadcast. Every step is recorded
 * through setStatus, both in a volatile field and in a private SharedPreferences file, so the
 * static status helpers can answer for other components. A playlist that loads or expands
 * successfully goes into a static field, so EXPAND and SAVE act on whatever was last loaded,
 * expanded or passed to setCurrentPlaylist. Cancellation arrives in onStartCommand, outside the
 * worker. It marks the loader, the expander and the cancelled flag, which the worker checks around
 * loading and expanding.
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

public class Audioplayer_1579484975_12b907f459_PlaylistManager extends IntentService {

    /**
     * Also names the SharedPreferences file that holds the status; getNamePrefix hands out the
     * same string with a trailing dot.
     */
    private static final String PREFS_NAME_PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579484975_12b907f459.PlaylistManager";

    private static final String ACTION_PREFIX
            = "com.MiviVan.CareulDeAsi.Audioplayer_1579484975_12b907f459.PlaylistManager.action";
    private static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";

    private static final String EXTRA_PREFIX
            = "com.MiviVan.CareulDeAsi.PlaylistManager.extra";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";

    private static final String BROADCAST_PREFIX
            = "com.MiviVan.CareulDeAsi.Audioplayer_1579484975_12b907f459.PlaylistManager.broadcast";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance; a successful LOAD or EXPAND replaces it, and
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the last setStatus value; broadcastError reads it for EXTRA_STATUS, and
     * onDestroy reads it to spare a running save.
     */
    private volatile PlaylistStatus status;
    /**
     * Loader and expander point at the job the worker is running, so onStartCommand and onDestroy
     * can cancel it; volatile so those callers see the latest object the worker stored.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand; the worker checks it after a load and before
     * an expansion.
     */
    private volatile boolean cancelled;

    /**
     * Sends a max age of 0, which makes loadPlaylist skip the staleness check; an intent without
     * this extra would instead default to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579484975_12b907f459_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * The name given to super names the worker thread; the UNKNOWN status here is kept in memory
     * only and not written to preferences.
     */
    public Audioplayer_1579484975_12b907f459_PlaylistManager() {
        super("Audioplayer_1579484975_12b907f459_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    public static String getNamePrefix() {
        return PREFS_NAME_PREFIX + ".";
    }

    /**
     * Reads the persisted status, so it reflects the last value any instance wrote; a missing key
     * gives UNKNOWN, and a stored string that is not a PlaylistStatus name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME_PREFIX, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * commit() writes synchronously, so a getStatus call made right after sees the new value.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME_PREFIX, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Every status change goes through here so the field and the preferences stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    /**
     * Returns null when the load is cancelled, failed, stale or throws; the status then records
     * which case applied, except that a cancel leaves it
     * unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        final Playlist.PlaylistLoader inLoader = new Playlist.PlaylistLoader();
        // Published before the load starts so a cancel arriving mid-load can mark this loader.
        loader = inLoader;
        if (inLoader != null) {
            try {
                // The clock is read before load runs, so the age is measured from when the load
                // began.
                long now = System.currentTimeMillis();
                inLoader.load(this, filename);
                if (!inLoader.isCancelled() && !inLoader.hasFailed()) {
                    // With maxAgeMillis 86400000 and lastModified two days before now, the age is
                    // 172800000 and the result is STALE. An age below zero, from a file time in
                    // the future, is also STALE. A maxAgeMillis of 0 or less accepts any age.
                    long loaderAgeMillis = now - inLoader.lastModified;
                    if (maxAgeMillis > 0
                            && (loaderAgeMillis < 0 || loaderAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = inLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (inLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename fails without writing anything. Here `saveFailed`
     * marks failure, not progress.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saveFailed = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING also tells onDestroy not to cancel this loader.
            setStatus(PlaylistStatus.SAVING);
            // The loader wraps the playlist for writing and is published like a load, so a CANCEL
            // can mark it.
            final Playlist.PlaylistLoader inLoader = new Playlist.PlaylistLoader(playlist);
            loader = inLoader;
            if (inLoader != null) {
                try {
                    inLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Sent only after SAVED is recorded, so receivers that query the status see
                    // SAVED.
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    saveFailed = true;
                    e.printStackTrace();
                }
            }
        } else {
            saveFailed = true;
        }
        // Both the rejected-argument case and an IOException end here; the filename, possibly null
        // or empty, goes into the error broadcast.
        if (saveFailed) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS carries whatever status is current, so each caller sets the failure status
     * first; a null filename or playlistId is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * May be null until a load or expansion succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, not a live service, so they report only what was
     * last recorded.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once here; every broadcast this service sends goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // don't interrupt an active save operation
        if (status != PlaylistStatus.SAVING
                && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isLoading() || expander.isExpanding())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker, one intent at a time, so a later intent waits until this one
        // returns.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded first so isLoadingOrExpanding is true for the whole load,
                // including the empty-filename failure just below.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel can show through the service flag, the loader's own state or the
                    // expander's; any one of them turns the result into CANCELLED_LOADING even if
                    // a playlist came back.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static is replaced before AudioService is told and before
                                // the broadcast, so anyone reacting can already read the new
                                // playlist through getCurrentPlaylist.
                                setCurrentPlaylist(playlist);
                                AudioService.onPlaylistLoaded(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                        playlist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // EXTRA_STATUS here is whatever loadPlaylist recorded, such as STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expands the current playlist from four string-array resources named by the
                // intent.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = Audioplayer_1579484975_12b907f459_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Playlist playlist = null;
                    final String playlistId = currentPlaylist.id;
                    // Each missing ID defaults to 0, which is not a valid resource ID, so
                    // getStringArray below would throw Resources.NotFoundException; callers must
                    // send all four.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty check, so with the flag set savePlaylist
                    // still runs and reports ERROR_SAVING.
                    final boolean saveAfterExpanding
                            = !("".equals(filename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Checked before any resource reads, so a job cancelled in advance returns
                    // without expanding.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Built from the current playlist's id and title, and stored in the
                            // field so a CANCEL reaching onStartCommand can stop it.
                            final Playlist.PlaylistExpander inExpander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.title);
                            expander = inExpander;
                            if (inExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies the metadata so the expanded playlist keeps the author,
                                // image, description and media type.
                                inExpander.author = currentPlaylist.author;
                                inExpander.imageUri = currentPlaylist.imageUri;
                                inExpander.description = currentPlaylist.description;
                                inExpander.mediaType = currentPlaylist.mediaType;
                                // The four arrays are passed in the same order as the IDs that
                                // named them.
                                playlist = inExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                            }
                        }
                    }
                    // Cancellation takes priority over a result, so a playlist produced just
                    // before the cancel is dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, and the static is
                        // replaced with it just below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // Runs on the same worker after the expand broadcast, so the status moves
                        // from EXPANDED to SAVING and then SAVED or ERROR_SAVING, and the file
                        // receives the expanded playlist.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever getCurrentPlaylist holds; a null playlist or filename ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL reaches a job that is
        // still running instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping leads to onDestroy, which checks the running jobs again.
            stopSelf();
        }
        // The CANCEL intent is still queued here and later does nothing in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
