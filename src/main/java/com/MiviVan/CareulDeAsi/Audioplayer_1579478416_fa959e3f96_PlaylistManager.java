/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent's action string, and reports each outcome as a local broadcast whose action
 * starts with the shared prefix. Each step records a PlaylistStatus both in a volatile field and
 * in private shared preferences, so the static isLoading, isSaving and isExpanding checks can read
 * progress from any context without binding to the service. A loaded or expanded playlist is kept
 * in a static field, and expand and save requests work on that field, so a load or
 * setCurrentPlaylist call must come before them. A cancel intent takes effect in onStartCommand on
 * the main thread by flagging the running loader and expander.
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

public class Audioplayer_1579478416_fa959e3f96_PlaylistManager extends IntentService {
    /**
     * Doubles as the shared-preferences file name that holds the status and as the base of every
     * action string, so changing it moves the stored status and changes the actions receivers must
     * listen for.
     */
    private static final String PREFS_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_fa959e3f96.PlaylistManager";

    private static final String ACTION_PREFIX = PREFS_NAME + ".";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";

    private static final String EXTRA_PLAYLIST_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * setStatus stores the enum's name under this key and readStatus parses it back with valueOf,
     * so stored strings must match PlaylistStatus constant names.
     */
    private static final String STATUS_KEY = "STATUS";

    private LocalBroadcastManager broadcaster;

    /**
     * Written by a cancel intent on the main thread and read on the worker thread, hence volatile;
     * load and expand requests check it before reporting results.
     */
    private volatile boolean cancelled;

    /**
     * Holds the loader of the latest load or save; onDestroy and a cancel intent set its state to
     * CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so the playlist outlives the service instance, which stops once its queue is empty;
     * expand and save requests read it, and successful load and expand broadcasts replace it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1579478416_fa959e3f96_PlaylistManager() {
        super("Audioplayer_1579478416_fa959e3f96_PlaylistManager");
    }

    /**
     * Reads the persisted status, so a status from a finished run still counts until a later
     * request overwrites it.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts here as well as in isLoading, since an expand request can end with a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
     * stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (statePrefs != null && statePrefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(statePrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * The max age of 0L disables the staleness check in loadPlaylist, so a file of any age is
     * accepted; without this extra onHandleIntent would apply its one-day default.
     */
    static Intent createLoadIntent(final Context context, final String playlistFileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478416_fa959e3f96_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so receivers must register with
        // LocalBroadcastManager, not with a Context.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running loader is marked cancelled unless the status is SAVING, which leaves an
        // in-progress save alone; a loading or expanding expander is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isLoading() || expander.isExpanding())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread even while onHandleIntent is busy on the worker, so
        // cancellation acts at once; the cancel intent is still passed to super and later reaches
        // onHandleIntent, which ignores it.
        String action = intent == null ? null : intent.getAction();
        if (intent != null && ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the file name is checked, so readers briefly see it even
            // for an empty name.
            setStatus(PlaylistStatus.LOADING);

            final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
            // one day by default
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            // A null name and an empty name both end as ERROR_LOADING; broadcastError omits the
            // filename extra only for null.
            if (playlistFileName == null || "".equals(playlistFileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFileName, null);
                return;
            }
            final Playlist playlist = loadPlaylist(playlistFileName, maxAgeMillis);
            // Cancellation overrides the result: even a successful load then broadcasts
            // CANCELLED_LOADING instead of the playlist, and an expander left from an earlier
            // expand request is checked too.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFileName, null);
                return;
            }
            // A null result here means STALE, NOT_FOUND or ERROR_LOADING, and the not-loaded
            // broadcast carries that status so receivers can tell them apart.
            if (playlist != null) {
                broadcastPlaylistLoaded(playlistFileName, playlist);
            } else {
                broadcastPlaylistNotLoaded(playlistFileName);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist expandedPlaylist = null;
            // Without a prior load or setCurrentPlaylist this is null and the request ends as
            // ERROR_EXPANDING.
            Playlist playlist = getCurrentPlaylist();
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playlistId = playlist.id;
            // Each resource id defaults to 0 when absent; getStringArray throws
            // Resources.NotFoundException for an id with no string array, so callers supply all
            // four.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag and a name other than ""; a null name passes this test and
            // savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding =
                    !"".equals(playlistFileName) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                final Resources resources = this.getResources();
                if (resources != null) {
                    // The expander starts from the current playlist's id and title, copies its
                    // description, author, media type and image, and receives the four arrays in
                    // this order.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        expander.description = playlist.description;
                        expander.author = playlist.author;
                        expander.mediaType = playlist.mediaType;
                        expander.imageUri = playlist.imageUri;
                        expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                    }
                }
            }
            // Checked after expand returns, so a cancel from onStartCommand or onDestroy during
            // expansion discards any result.
            if ((expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist, which also goes into the broadcast
                // and becomes currentPlaylist.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                broadcastPlaylistExpanded(expandedPlaylist);
                // The save follows the expanded broadcast, so receivers see EXPANDED before SAVED
                // or ERROR_SAVING, and savePlaylist moves the status to SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, playlistFileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            // Saves whatever the static playlist holds; null makes savePlaylist report
            // ERROR_SAVING.
            Playlist playlist = getCurrentPlaylist();
            final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, playlistFileName);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation was already applied in onStartCommand, so the queued copy does nothing.
            return;
        }
    }

    /**
     * Returns a playlist only when the loader ends neither cancelled nor failed and the file is
     * fresh; each other path returns null. Example: max age 86400000 and lastModified 90000000 ms
     * before now give an age above the limit, so STALE.
     */
    private Playlist loadPlaylist(final String playlistFileName, final long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so the time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                loader.load(this, playlistFileName);
                // A loader cancelled without failing leaves the status at LOADING and returns
                // null; onHandleIntent then reports cancellation.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // A negative age, a timestamp later than now, also counts as stale when the
                    // check is on.
                    long age = now - loader.lastModified;
                    // a max age of zero or less disables the staleness check
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    Playlist playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    return playlist;
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // This loader replaces any load loader, so onDestroy sees it; while the status is SAVING
        // onDestroy leaves it running.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, playlistFileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFileName);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(playlistFileName, null);
            }
        }
    }

    /**
     * The field feeds the broadcasts' status extras, and the persisted copy feeds the static
     * readers.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistLoaded(final String sourceFileName, final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist and AudioService are updated before sending, so receivers
            // reading getCurrentPlaylist get the new one.
            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            intent.putExtra(EXTRA_FILENAME, sourceFileName);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(final String sourceFileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status loadPlaylist left behind.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, sourceFileName);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(final String playlistFileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The filename and id extras appear only when non-null, so receivers treat them as optional;
     * the status extra is always present.
     */
    private void broadcastError(final String playlistFileName, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFileName != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the calling thread, so the status is stored
                // before the next step; its boolean result is ignored.
                editor.commit();
            }
        }
    }

}
