/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome in two ways: as a status stored in private shared preferences and as a local
 * broadcast. A LOAD reads a playlist file through the loader, checks its age and makes it the
 * shared current playlist. An EXPAND builds a larger playlist from the current one plus four
 * string-array resources, and may then save it. A SAVE writes the current playlist to a file. The
 * static current playlist links these requests, so EXPAND and SAVE act on whatever an earlier LOAD
 * or setCurrentPlaylist left there, while CANCEL is caught in onStartCommand on the main thread.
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

public class Audioplayer_1579478417_7a9f2dbfff_PlaylistManager extends IntentService {

    public Audioplayer_1579478417_7a9f2dbfff_PlaylistManager() {
        super("Audioplayer_1579478417_7a9f2dbfff_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with a zero maximum age, so the file is accepted however old it is; a
     * LOAD intent built without this extra gets a one-day limit in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478417_7a9f2dbfff_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0); // 0 disables the age check
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader reports
     * cancelled or failed. After a cancel no status is set here, so the caller's LOADING
     * remains.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        try {
            // The time is read before loading, so a file whose modification time is later than
            // this moment gives a negative age and counts as stale.
            long current_time = System.currentTimeMillis();
            loader.load(this, filename);

            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = current_time - loader.lastModified;
                // Example: with the one-day default of 86,400,000 ms, a file last modified
                // 90,000,000 ms ago fails this check and is reported STALE; with a limit of 0, no
                // age is rejected.
                if ((max_age_millisecs > 0) && (age < 0 || age > max_age_millisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // A missing file is kept apart from other read errors, so receivers see NOT_FOUND in
            // the status extra rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Writes the playlist through a loader that wraps it and ends with either a SAVED broadcast or
     * an error broadcast; a null playlist or a null or empty filename fails at once with
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Stored in the shared field so a CANCEL in onStartCommand can mark this save cancelled;
        // onDestroy leaves it alone because the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Reads the status last persisted by setStatus, so any component with a context can query it
     * without a service instance, and returns UNKNOWN when nothing is stored yet. The key is
     * written only by saveStatus as an enum name, so valueOf matches it; renaming an enum constant
     * would make an older stored value throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context_wrapper) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context_wrapper.getSharedPreferences(STATUS_CTX_ID, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            ret = PlaylistStatus.valueOf(prefs.getString(STATUS, "UNKNOWN"));
        }
        return ret;
    }

    /**
     * Updates both the in-memory status, which broadcastError and the NOT_LOADED broadcast copy
     * into their extras, and the persisted copy read by readStatus; callers set the status before
     * broadcasting so the extra carries the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    /**
     * commit writes synchronously, so a readStatus call made after setStatus returns sees the new
     * value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(STATUS_CTX_ID, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends ACTION_ERROR with the current status name; the filename and playlist id extras are
     * added only when non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The current playlist is static, so it outlives each service instance and is shared with
     * every caller in the process.
     */
    static Playlist getCurrentPlaylist() {
        return current_playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        current_playlist = playlist;
    }

    /**
     * These checks read the persisted status rather than the field, so they work from any
     * component; after an expand that also saves, the status ends at SAVED or ERROR_SAVING, not
     * EXPANDED.
     */
    static boolean isExpanding(ContextWrapper context_wrapper) {
        PlaylistStatus status = readStatus(context_wrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context_wrapper) {
        PlaylistStatus status = readStatus(context_wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context_wrapper) {
        PlaylistStatus status = readStatus(context_wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    public static String getActionPrefix() { return PLAYLIST_MANAGER_ACTION_PREFIX; }

    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader and expander are written on the worker thread and cancelled from the main thread
     * in onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL and never cleared in this class, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left running while the status is SAVING, so a save in progress is not cut
        // short when the service is destroyed; a load is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isLoading() || expander.isExpanding())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        Playlist playlist;
        if (ACTION_LOAD.equals(action)) {
            // LOADING is set before the filename is checked, so isLoadingOrExpanding reports the
            // request from the start.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, the limit is one day: 1000 × 60 × 60 × 24 = 86,400,000 ms.
            final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000l * 60 * 60 * 24);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            playlist = loadPlaylist(filename, max_age_millisecs);
            // A CANCEL shows up here as the flag or as a cancelled loader; a cancelled expander
            // left from an earlier EXPAND in this instance also counts. Any of these gives
            // CANCELLED_LOADING, even when a playlist was loaded.
            if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    if (playlist != null) {
                        broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist becomes current and AudioService is told before the
                        // broadcast goes out, so receivers can already rely on getCurrentPlaylist.
                        current_playlist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status explains the failure: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Expansion needs a current playlist; without one it ends with ERROR_EXPANDING and an
            // error broadcast carrying only the status.
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist original = current_playlist;
            if (original != null) {
                // The original id is kept for error broadcasts, since playlist is replaced by the
                // expander's result.
                String oldPlaylistId = original.id;
                // The four resource ids default to 0, which names no resource, and getStringArray
                // throws Resources.NotFoundException for an id that does not exist, so callers
                // must supply all four.
                final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descs_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off; a null one leaves it on when the flag is
                // set, and savePlaylist then reports ERROR_SAVING.
                final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.id);
                    playlist = null;
                    return;
                } else {
                    playlist = null;
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander starts from the original's id and title and is kept in the
                        // field so a CANCEL can reach it while expand runs.
                        expander = new Playlist.PlaylistExpander(original.id, original.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(files_res_id);
                            String[] titles = resources.getStringArray(titles_res_id);
                            String[] descs = resources.getStringArray(descs_res_id);
                            String[] track_types = resources.getStringArray(track_types_res_id);
                            // Carry the original playlist's properties over to the expanded one
                            expander.description = original.description;
                            expander.imageUri = original.imageUri;
                            expander.author = original.author;
                            expander.mediaType = original.mediaType;
                            playlist = expander.expand(files, titles, descs, track_types).getPlaylist();
                        }
                    }
                }
                // Only the expander's own flag is checked here; when it is set, a playlist already
                // built is dropped without becoming current.
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                } else {
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, before current_playlist is
                        // replaced by it.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // current_playlist is replaced just before the broadcast that carries
                            // the new id.
                            current_playlist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving follows the EXPANDED broadcast, so the persisted status moves on
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // With no current playlist, savePlaylist turns this SAVING into ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(current_playlist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread for each start request, before the intent is queued, so a CANCEL
     * takes effect while an earlier LOAD or EXPAND is still being handled. The intent is still
     * passed to super and later reaches onHandleIntent, where CANCEL does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service once the cancel flags are set; onDestroy then checks
                // the loader and expander again.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private static Playlist current_playlist;
    /**
     * Request and broadcast actions share this prefix, which getActionPrefix exposes for intent
     * filters; the extras use a shorter prefix of their own.
     */
    private static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.MiviVan.CareulDeAsi."+"Audioplayer_1579478417_7a9f2dbfff"+".PlaylistManager.";
    public static final String
        ACTION_LOAD = PLAYLIST_MANAGER_ACTION_PREFIX + "action.LOAD",
        ACTION_EXPAND = PLAYLIST_MANAGER_ACTION_PREFIX + "action.EXPAND",
        ACTION_SAVE = PLAYLIST_MANAGER_ACTION_PREFIX + "action.SAVE",
        ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX + "action.CANCEL",
        ACTION_PLAYLIST_SAVED = PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
        ACTION_PLAYLIST_LOADED = PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
        ACTION_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
        ACTION_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
        ACTION_ERROR = PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.ERROR";
    public static final String
        EXTRA_MAX_AGE_MILLISECS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS",
        EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME",
        EXTRA_PLAYLIST_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID",
        EXTRA_FILES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID",
        EXTRA_TITLES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID",
        EXTRA_DESCRIPTIONS_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        EXTRA_TRACK_TYPES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        EXTRA_SAVE_AFTER_EXPANDING = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        EXTRA_STATUS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";

    /**
     * STATUS_CTX_ID names the private preferences file, and STATUS is the key under which the
     * status name is stored.
     */
    private static final String 
        STATUS = "STATUS",
        STATUS_CTX_ID = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_7a9f2dbfff.PlaylistManager";
}
