/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome goes out as a local broadcast, and the current stage is recorded in a private
 * preferences file that the static helpers read back for other components. A load reads a file
 * through a PlaylistLoader, rejects it as stale when it is older than the allowed age, and on
 * success hands it to AudioService and keeps it in the static loadedPlaylist. An expand builds a
 * larger playlist from that kept playlist and string-array resources, and a save writes whatever
 * playlist is kept, so both depend on an earlier successful load or expand. A cancel intent is
 * acted on at once in onStartCommand on the main thread, and the worker checks for it after
 * loading or expanding.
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

public class Audioplayer_1579478416_d5d751a65d_PlaylistManager extends IntentService {

    /**
     * Preferences key under which setStatus stores the status name; readStatus parses it back with
     * PlaylistStatus.valueOf.
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Loader of the current load or save. It is volatile because onStartCommand and onDestroy
     * write its state on the main thread while the worker thread is using it.
     */
    private volatile Playlist.PlaylistLoader store;
    /**
     * Expander of the current expand, shared across threads the same way as store.
     */
    private volatile Playlist.PlaylistExpander expander;

    // set when another thread cancels this service
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status given to setStatus; the error and not-loaded broadcasts
     * send its name, so they must follow the setStatus call for the outcome.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Created in onCreate; every broadcast helper uses it, so none may run before onCreate.
     */
    private LocalBroadcastManager broadcastManager;

    // preferences file name and prefix of the actions and broadcasts
    private static final String PKG_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_d5d751a65d.PlaylistManager";

    /**
     * All action and broadcast constants below start with this prefix, so a receiver can match any
     * of them by it.
     */
    public static String getActionPrefix() {
        return PKG_NAME + ".";
    }

    private static final String ACTION_CANCEL = PKG_NAME + ".action.CANCEL";
    private static final String ACTION_LOAD = PKG_NAME + ".action.LOAD";
    private static final String ACTION_EXPAND = PKG_NAME + ".action.EXPAND";
    private static final String ACTION_SAVE = PKG_NAME + ".action.SAVE";

    static final String BROADCAST_PLAYLIST_LOADED = PKG_NAME + ".broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PKG_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = PKG_NAME + ".broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = PKG_NAME + ".broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_ERROR = PKG_NAME + ".broadcast.ERROR";

    private static final String ARG_FILENAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME";
    private static final String ARG_STATUS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";
    private static final String ARG_PLAYLIST_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID";
    private static final String ARG_FILES_RES_ID =
            "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID";
    private static final String ARG_TRACK_TYPES_RES_ID =
            "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String ARG_TITLES_RES_ID =
            "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID";
    private static final String ARG_DESCRIPTIONS_RES_ID =
            "com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String ARG_SAVE_AFTER_EXPANDING =
            "com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String ARG_MAX_AGE_MILLISECS =
            "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; used when a load intent has no max-age extra.
     * The product fits in an int before widening to long.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS =
            24 * 60 * 60 * 1000;
    /**
     * Any max age of zero or less turns off the staleness test in loadPlaylist.
     */
    static final long NO_CHECK_MAX_AGE_MILLISECS = 0;

    // last loaded or expanded playlist
    private static Playlist loadedPlaylist;

    /**
     * The name given to super is the name of the worker thread that runs onHandleIntent.
     */
    public Audioplayer_1579478416_d5d751a65d_PlaylistManager() {
        super("Audioplayer_1579478416_d5d751a65d_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when the preferences are missing or hold no status. valueOf throws
     * IllegalArgumentException if the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        // by default we don't know where we're at
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // get our preferences file and try to read the last status
        SharedPreferences pm = cw.getSharedPreferences(
                PKG_NAME, Context.MODE_PRIVATE);

        if (pm != null
                && pm.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(pm.getString(KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Null until a load or expand broadcast has stored a playlist.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * These checks read the persisted status rather than the field, so any component with a
     * ContextWrapper can use them without a service instance; EXPANDING counts as busy for both
     * the loading and the saving check.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        PlaylistStatus status = Audioplayer_1579478416_d5d751a65d_PlaylistManager.readStatus(cw);

        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        PlaylistStatus status = Audioplayer_1579478416_d5d751a65d_PlaylistManager.readStatus(cw);

        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(final ContextWrapper cw) {
        PlaylistStatus status = Audioplayer_1579478416_d5d751a65d_PlaylistManager.readStatus(cw);

        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * commit writes synchronously before returning. If the preferences or editor are null, the
     * stored status stays unchanged while the field still moves on.
     */
    private void saveStatusPref(final String key,
                                final PlaylistStatus status) {
        // persist the status in our preferences file
        SharedPreferences pm = this.getSharedPreferences(
                PKG_NAME, Context.MODE_PRIVATE);

        if (pm == null) {
            return;
        }

        SharedPreferences.Editor editor = pm.edit();

        if (editor == null) {
            return;
        }

        editor.putString(key, status.name());
        editor.commit();
    }

    /**
     * Keeps the field used by the broadcasts and the persisted copy read by the static helpers in
     * step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        saveStatusPref(KEY_STATUS, status);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager
                .getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect during a
     * running request instead of waiting behind it. The intent is still passed to super and
     * queued, and onHandleIntent then does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (store != null) {
                    // Marks the running loader CANCELLED, so the worker can see the request
                    // through the loader as well as through the cancelled flag.
                    store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sets a max age of 0, so this load accepts a playlist of any age; a load intent without that
     * extra gets the one-day default.
     */
    static Intent createLoadIntent(final Context context,
                                   final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1579478416_d5d751a65d_PlaylistManager.class);
        // don't check the playlist's age
        intent.putExtra(ARG_MAX_AGE_MILLISECS, NO_CHECK_MAX_AGE_MILLISECS);
        intent.putExtra(ARG_FILENAME, filename);

        return intent;
    }

    /**
     * Each branch sets a starting status before any work, so static readers see LOADING, EXPANDING
     * or SAVING while the request runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            String filename;
            Playlist lastPlaylist;

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(ARG_FILENAME);
                long maxAgeMillis = intent.getLongExtra(ARG_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                lastPlaylist = null;

                // A null or empty filename fails at once with ERROR_LOADING and an error
                // broadcast, and no loader is created.
                if (filename != null
                        && !"".equals(filename)) {
                    lastPlaylist = loadPlaylist(filename, maxAgeMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);

                    return;
                }

                // Checked even when loadPlaylist returned a playlist: a cancel overrides the
                // result and the FRESH status, and nothing is handed to AudioService.
                if (cancelled
                        || (store != null
                        && store.isCancelled())
                        || (expander != null
                        && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);

                    return;
                }

                // broadcastPlaylistLoaded also stores the playlist as loadedPlaylist. The
                // not-loaded broadcast carries the status: STALE, NOT_FOUND or ERROR_LOADING.
                if (lastPlaylist != null) {
                    // (a successful status was already set by loadPlaylist())
                    AudioService.onPlaylistLoaded(lastPlaylist);

                    broadcastPlaylistLoaded(lastPlaylist, filename);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }

                return;
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // get the previously loaded playlist from the
                // static reference
                Playlist basePlaylist = loadedPlaylist;

                // whether to save the playlist after expanding it
                boolean saveExpandedPlaylist = false;

                // Without a kept playlist nothing can be expanded, and control falls to the
                // ERROR_EXPANDING branch after this block.
                if (basePlaylist != null) {
                    lastPlaylist = null;

                    // Held in a local so the error broadcasts further down still carry the base
                    // playlist's id.
                    String basePlaylistId = basePlaylist.id;

                    // access the extra data
                    int filesResourceId = intent.getIntExtra(ARG_FILES_RES_ID, 0);
                    // A missing resource-id extra leaves the id at 0.
                    int titlesResourceId = intent.getIntExtra(ARG_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(ARG_DESCRIPTIONS_RES_ID, 0);
                    int typesResourceId = intent.getIntExtra(ARG_TRACK_TYPES_RES_ID, 0);

                    // get the filename for saving from the intent only
                    filename = intent.getStringExtra(ARG_FILENAME);

                    // A null filename also passes this test, so only an empty string turns saving
                    // off; savePlaylist then answers a null name with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        // if we have a non-empty filename to save to,
                        // save the playlist
                        saveExpandedPlaylist = intent.getBooleanExtra(
                                ARG_SAVE_AFTER_EXPANDING,
                                false);
                    }

                    // if already cancelled, don't actually run the
                    // expander
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, basePlaylist.id);

                        return;
                    } else if (basePlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // create an expander and run it on this thread
                            expander = new Playlist.PlaylistExpander(
                                        basePlaylist.id,
                                        basePlaylist.title);

                            if (expander != null) {
                                // getStringArray throws Resources.NotFoundException for an id that
                                // names no array, including the default 0. The arrays go to expand
                                // in the order files, titles, descriptions, types.
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] types = resources.getStringArray(typesResourceId);

                                // Carries the base playlist's metadata over so the expanded
                                // playlist keeps it.
                                expander.description = basePlaylist.description;
                                expander.imageUri = basePlaylist.imageUri;
                                expander.author = basePlaylist.author;
                                expander.mediaType = basePlaylist.mediaType;

                                lastPlaylist = expander.expand(files, titles, descriptions, types).getPlaylist();
                            }
                        }
                    }

                    // Checked after expand returns: a cancel that arrived during expansion
                    // discards any result.
                    if ((expander != null
                            && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, basePlaylistId);

                        return;
                    }

                    // EXPANDED is set before the broadcast. AudioService gets the expanded one.
                    // The broadcast replaces loadedPlaylist with the expanded one, and only then
                    // is that playlist saved.
                    if (lastPlaylist != null) {
                        // EXPANDED is set even when a save follows; savePlaylist then moves the
                        // status to SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(lastPlaylist);

                        broadcastPlaylistExpanded(lastPlaylist);

                        if (saveExpandedPlaylist) {
                            savePlaylist(lastPlaylist, filename);
                        }

                        return;
                    }

                    // Reached when getResources returned null or the expander produced no
                    // playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, basePlaylistId);

                    return;
                }

                // we don't have a base playlist
                setStatus(PlaylistStatus.ERROR_EXPANDING);

                broadcastError(null, null);

                return;
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves the playlist kept by the last load or expand; with none kept, savePlaylist
                // reports ERROR_SAVING.
                lastPlaylist = loadedPlaylist;
                filename = intent.getStringExtra(ARG_FILENAME);

                savePlaylist(lastPlaylist, filename);

                return;
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Returns null on cancel, loader error, stale data, missing file or I/O error. On cancel the
     * status is left as set by the caller.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillis) {
        Playlist lastPlaylist = null;

        // Stored in the field before load starts, so a cancel from onStartCommand can reach it
        // mid-load.
        store = new Playlist.PlaylistLoader();

        if (store != null) {
            try {
                // The time is taken before reading, so the age is measured from when the load
                // began.
                long now = System.currentTimeMillis();

                store.load(this, filename);

                // A failed load sets ERROR_LOADING here; a cancelled one returns without a status,
                // and the cancel check in onHandleIntent then sets CANCELLED_LOADING.
                if (store.isCancelled()
                        || store.hasFailed()) {
                    if (store.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }

                    return lastPlaylist;
                }

                // store.lastModified must be in the same milliseconds as now. Example: with the
                // default limit, a playlist written two days ago has age 172,800,000 > 86,400,000,
                // so it is STALE. A timestamp in the future gives a negative age and is also
                // STALE.
                long playlistAge = now - store.lastModified;

                // A limit of zero or less, such as NO_CHECK_MAX_AGE_MILLISECS from
                // createLoadIntent, skips both age tests.
                if (maxAgeMillis > 0
                        && (playlistAge < 0
                        || playlistAge > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);

                    return lastPlaylist;
                }

                lastPlaylist = store.getPlaylist(this);

                setStatus(PlaylistStatus.FRESH);

            } catch (FileNotFoundException exc) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to yield NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exc) {
                exc.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return lastPlaylist;
    }

    /**
     * Writes the playlist through a new loader that wraps it. Success gives SAVED and a saved
     * broadcast; a missing playlist or name, or an IOException, gives ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(final Playlist lastPlaylist,
                              final String filename) {
        if (lastPlaylist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);

            return;
        }

        // Needed on the expand path, where the status is EXPANDED when this is called.
        setStatus(PlaylistStatus.SAVING);

        // Replaces the field, so onDestroy sees this saving loader but leaves it alone while the
        // status is SAVING.
        store = new Playlist.PlaylistLoader(lastPlaylist);

        if (store == null) {
            return;
        }

        try {
            store.save(this, filename);

            setStatus(PlaylistStatus.SAVED);

            broadcastPlaylistSaved(filename);

            return;
        } catch (IOException exc) {
            exc.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * Replaces the static loadedPlaylist before sending, so a receiver that calls
     * getLoadedPlaylist gets the new playlist. A null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(final Playlist lastPlaylist,
                                         final String filename) {
        if (lastPlaylist != null) {
            Intent broadcastIntent = new Intent();

            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            setLoadedPlaylist(lastPlaylist);

            broadcastIntent.putExtra(ARG_FILENAME, filename);
            broadcastIntent.putExtra(ARG_PLAYLIST_ID, lastPlaylist.id);

            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(ARG_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Must follow loadPlaylist's setStatus, since the status extra is read from the field.
     */
    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // current status
        broadcastIntent
                .putExtra(ARG_STATUS, status.name());
        broadcastIntent.putExtra(ARG_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Also replaces loadedPlaylist before sending; this broadcast carries only the playlist id and
     * no filename.
     */
    private void broadcastPlaylistExpanded(final Playlist lastPlaylist) {
        if (lastPlaylist != null) {
            Intent broadcastIntent = new Intent();

            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            setLoadedPlaylist(lastPlaylist);

            broadcastIntent.putExtra(ARG_PLAYLIST_ID, lastPlaylist.id);

            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The status is always included; filename and playlist id are added only when non-null, so
     * receivers must allow for either being absent.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(ARG_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(ARG_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(ARG_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Runs on the main thread once the service stops, either after the queue empties or after
     * stopSelf from a cancel.
     */
    @Override
    public void onDestroy() {
        // this is called while the service is being stopped

        // unless we are saving, cancel a loader that is still running
        if (status != PlaylistStatus.SAVING
                && store != null
                && (store.isLoading()
                || store.isSaving())) {
            // request loader to cancel
            store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // Unlike the loader, the expander is cancelled whatever the status is.
        if (expander != null
                && (expander.isLoading() || expander.isExpanding())) {
            // request expander to cancel
            expander.cancel();
        }

        super.onDestroy();
    }
}
