/*
 * Runs playlist work on an Android IntentService worker thread: loading a playlist from a file,
 * expanding the current playlist from string-array resources, and saving a playlist, one queued
 * request at a time. Each outcome is sent as a local broadcast (loaded, not loaded, expanded,
 * saved or error) carrying the filename, playlist id or status name. The playlist being worked on
 * is held in a static field shared with the static getter and setter, so expand and save act on
 * whatever a prior load or setCurrentPlaylist left there. Every status change goes to a volatile
 * field and to private shared preferences, which the static isLoading, isSaving and isExpanding
 * read from any context. A cancel request is caught in onStartCommand on the main thread, which
 * flags the loader and expander already running instead of waiting in the queue behind them.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread. The managed tasks include loading,
 * expanding and saving a playlist.
 */
public class Audioplayer_1579478416_2098015137_PlaylistManager extends IntentService {
    /**
     * Prefix of every action and broadcast name, returned by getActionPrefix; the extra keys below
     * use a different prefix and are not covered by it.
     */
    private static final String PACKAGE_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2098015137.PlaylistManager.";
    private static final String ACTION_BASE = PACKAGE_NAME + "action.";
    private static final String ACTION_LOAD = ACTION_BASE + "LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "CANCEL";
    private static final String BROADCAST_BASE = PACKAGE_NAME + "broadcast.";
    private static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String EXTRA_BASE = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    /**
     * Name of the private preferences file whose PREF_STATUS entry holds the enum name of the last
     * status set.
     */
    private static final String PREFS_FILE = "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2098015137.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Static, so a playlist set by one service instance stays visible to later instances and to
     * the static getter for as long as the process lives.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because it is assigned on the worker thread and read on the main thread in
     * onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Only ever set to true, so once a cancel arrives every later load or expand handled by this
     * same instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast read
     * it to fill EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates an {@code Intent} to launch the manager service with a load
     * action, and with the specified filename.
     *
     * @param context the base context for the service
     * @param filename the filesystem file from which to load the playlist
     * @return the initialized intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                ACTION_LOAD, null, context, Audioplayer_1579478416_2098015137_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, whereas an intent without
        // this extra gets the one-day default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Lets receivers build intent filters for the broadcast names, which all begin with this
     * prefix.
     */
    public static String getActionPrefix() {
        return PACKAGE_NAME;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so it reflects the last status written even by an earlier
     * process, not only the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too, because an expand request is still building the playlist.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving as well, since an expand may be followed by a save in the same
     * request.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the current status of the manager stored in shared preferences. If
     * the status cannot be found (probably never started), returns
     * {@link PlaylistStatus#UNKNOWN}.
     *
     * @param context the base context to derive the preferences location from
     * @return the current status of the manager
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        if (pref != null && pref.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored string is not an enum name;
            // the default passed to getString is never used, because contains was checked first.
            status = PlaylistStatus.valueOf(
                    pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1579478416_2098015137_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * The name is used by IntentService for its worker thread.
     */
    public Audioplayer_1579478416_2098015137_PlaylistManager() {
        super("Audioplayer_1579478416_2098015137_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All results go through this local manager, so only receivers in the same process get
        // them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, which lets a cancel
        // reach the task already running in onHandleIntent; the queued cancel intent itself does
        // nothing there.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                // The loader is cancelled by writing its state directly, while the expander has a
                // cancel method.
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone, so a write in progress is not cut off when the
        // service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null) {
                if (playlistLoader.isLoading() || playlistLoader.isSaving()) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isLoading() || playlistExpander.isExpanding()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * In the background thread, starts handling the action specified by the
     * {@code Intent}. When finished, notifies the broadcast receivers.
     *
     * @param intent the {@code Intent} which specifies the task to execute
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // From here the status moves from LOADING to whatever loadPlaylist leaves: FRESH,
                // STALE, NOT_FOUND or ERROR_LOADING, or it stays LOADING if the loader was
                // cancelled.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename fails at once; broadcastError then sends the filename
                // only if it is non-null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked before the result, so a cancelled load reports
                    // CANCELLED_LOADING even if a playlist came back; the expander test can match
                    // one left over from an earlier expand in this instance.
                    if (cancelled
                            || playlistLoader != null && playlistLoader.isCancelled()
                            || playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent intentLoaded = new Intent();
                            intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here currentPlaylist is replaced before AudioService is told, the
                            // opposite order from the expand branch; the status stays FRESH as set
                            // by loadPlaylist.
                            currentPlaylist = loadedPlaylist;
                            AudioService.onPlaylistLoaded(loadedPlaylist);
                            intentLoaded.putExtra(EXTRA_FILENAME, filename);
                            intentLoaded.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcastManager.sendBroadcast(intentLoaded);
                        }
                    } else {
                        Intent intentNotLoaded = new Intent();
                        intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(intentNotLoaded);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion always works on the static current playlist, so a load or
                // setCurrentPlaylist must come first.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandPlaylist = currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (expandPlaylist != null) {
                    playlistId = expandPlaylist.id;
                    Resources res = null;
                    // All four ids must name string-array resources: with the default 0,
                    // getStringArray throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so with the save flag set,
                    // savePlaylist still runs and then reports ERROR_SAVING.
                    boolean isToSavePlaylist =
                            ! "".equals(savePlaylistFilename)
                                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before expansion began ends the request here with a
                    // CANCELLED_EXPANDING error carrying the playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandPlaylist.id);
                        return;
                    } else if (expandPlaylist != null) {
                        res = getResources();
                        if (res != null) {
                            // A new expander is built for each request and kept in the field so
                            // onStartCommand and onDestroy can cancel it; the metadata copied
                            // below comes from the current playlist.
                            playlistExpander = new Playlist.PlaylistExpander(expandPlaylist.id, expandPlaylist.title);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlistExpander.description = expandPlaylist.description;
                                playlistExpander.mediaType = expandPlaylist.mediaType;
                                playlistExpander.author = expandPlaylist.author;
                                playlistExpander.imageUri = expandPlaylist.imageUri;
                                expandedPlaylist =
                                        playlistExpander.expand(
                                                files, titles, descriptions, trackTypes).getPlaylist();
                            }
                        }
                    }
                    // As with loading, cancellation outranks a result, so a playlist returned
                    // after cancel is discarded.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the expanded playlist before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent intentExpanded = new Intent();
                            intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only after the broadcast intent is built does the expanded playlist
                            // replace the current one, so later expand and save requests use it.
                            currentPlaylist = expandedPlaylist;
                            intentExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(intentExpanded);
                        }
                        // Saving runs on the same worker thread right after the expanded
                        // broadcast, so the status moves on from EXPANDED to SAVING and then SAVED
                        // or ERROR_SAVING.
                        if (isToSavePlaylist) {
                            savePlaylist(expandedPlaylist, savePlaylistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist, playlistId is still null, so the error broadcast
                    // carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static current playlist holds; savePlaylist sets SAVING again
                // and reports its own success or error.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Sends an intent to the broadcast manager with an error notification.
     *
     * @param filename to be optionally broadcast if not null
     * @param playlistId to be optionally broadcast if not null
     */
    private void broadcastError(String filename, String playlistId) {
        // Sends the status field as it stands, so every caller sets the matching status before
        // calling.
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
     * Sent only after the loader's save returned without an IOException.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns a playlist only when the load succeeds and the file is fresh enough; otherwise it
     * returns null and the reason is left in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist loadedPlaylist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before loading, so time spent reading the file does not add to
                // the playlist's age.
                long nowTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!(playlistLoader.isCancelled() || playlistLoader.hasFailed())) {
                    long playlistAge = nowTime - playlistLoader.lastModified;
                    // Example: with the one-day default of 86400000 ms and a file last modified
                    // two days earlier, the age is 172800000, which is greater, so the result is
                    // STALE; a negative age, from a modification time in the future, is STALE as
                    // well, and a max age of 0 skips the check.
                    if (maxAgeMilliSecs > 0
                            && (playlistAge < 0 || playlistAge > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * A null playlist or a null or empty filename fails before any loader is made, with the
     * filename included in the error only if it is non-null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The save loader replaces any earlier loader in the field; with the status at SAVING,
            // onDestroy does not cancel it.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private void saveStatus(String prefKey, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(prefKey, status.name());
                // commit writes to disk before returning, so a status read through readStatus
                // right after this sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The field is updated before the preferences, so broadcasts built on this thread see the new
     * status even while the disk write is still in progress.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }
}
