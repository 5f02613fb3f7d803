/*
 * Loads, expands and saves a Playlist in the background, handling one intent at a time on the
 * IntentService worker thread and reporting each outcome through local broadcasts whose actions
 * share one prefix. Every step records a PlaylistStatus in a volatile field and in
 * SharedPreferences, so other components can query progress through readStatus and the is-helpers
 * without binding to the service. The playlist last loaded or expanded sits in a static field that
 * expand and save work on, so a load or setLoadedPlaylist must come first. A cancel intent is
 * caught in onStartCommand on the main thread, where it flags the running loader or expander.
 */
package com.MiviVan.CareulDeAsi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579478415_9053ff9374_PlaylistManager extends IntentService
{

    /**
     * The base string for custom actions sent by this class.
     */
    private static final String USER_ACTION_PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_9053ff9374.PlaylistManager.";

    /**
     * The base string for the extras used by this class.
     */
    private static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager.";

    /**
     * Extras carried by each broadcast: LOADED has the file name and playlist id, SAVED the file
     * name, EXPANDED the playlist id, NOT_LOADED the status and file name, and ERROR the status
     * plus whichever of file name and playlist id is known.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = USER_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = USER_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = USER_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = USER_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_ERROR = USER_ACTION_PREFIX + "broadcast.ERROR";
    /**
     * Acted on in onStartCommand, which runs on the main thread, so it can reach an operation
     * already running on the worker thread; the intent still reaches the queue, where
     * onHandleIntent does nothing with it.
     */
    private static final String ACTION_CANCEL = USER_ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * LOAD needs EXTRA_FILENAME, EXPAND reads the four resource-id extras and optionally
     * EXTRA_FILENAME, and SAVE writes loadedPlaylist under EXTRA_FILENAME.
     */
    private static final String ACTION_LOAD = USER_ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = USER_ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = USER_ACTION_PREFIX + "action.EXPAND";


    /**
     * Extra for action load, optional, default: {@value #MAX_AGE_DEFAULT_MILLISECS}
     *
     * Time in milliseconds. Playlists older than this value are reported as stale and not loaded.
     * 0 or negative number means no expiration.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * Extra for actions load and save, this is the name of the playlist file.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    /**
     * Extras for action expand, ids of the string array resources used to expand the playlist.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    /**
     * Each id is read with getIntExtra and a default of 0, so an omitted extra reaches
     * getStringArray as id 0.
     */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * Extra for action expand
     * Extra to save the expanded playlist to {@link #EXTRA_FILENAME} when expansion is done
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * Evaluates to 86,400,000 ms; it applies only when a load intent omits
     * EXTRA_MAX_AGE_MILLISECS, because createLoadIntent always sets 0.
     */
    private static final long MAX_AGE_DEFAULT_MILLISECS = 24 * 60 * 60 * 1000L; // 1 day

    /**
     * Holds PlaylistStatus.name(), so receivers can turn it back into the enum with valueOf.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * Preferences file and key under which setStatus persists the status and readStatus reads it
     * back.
     */
    private static final String PREFS_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_9053ff9374.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Marks if this service was cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces and uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned in onCreate; every broadcast goes through it, so none can be sent before onCreate.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * The playlist last loaded or expanded by this service.
     */
    private static Playlist loadedPlaylist;

    /**
     * Creates an intent to load a playlist by fileId.
     *
     * @param context  this context
     * @param fileId   The name of the playlist file
     * @return         An intent, that can be used to start this service, with necessary
     *                 flags and extras
     */
    static Intent createLoadIntent(Context context, String fileId) {
        // The explicit component makes the intent start this service and no other.
        Intent intent =  new Intent(ACTION_LOAD, null, context, Audioplayer_1579478415_9053ff9374_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileId);
        // 0 turns off the age check in loadPlaylist, overriding the one-day default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // no expiration
        return intent;
    }

    /**
     * Lets other classes recognise this service's actions, all of which begin with this prefix.
     */
    public static String getActionPrefix() { return USER_ACTION_PREFIX; }

    /**
     * Writes the shared static playlist that ACTION_EXPAND and ACTION_SAVE read.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1579478415_9053ff9374_PlaylistManager.loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return Audioplayer_1579478415_9053ff9374_PlaylistManager.loadedPlaylist;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, each with its own status.
     * Returns null when the loader was canceled, leaving the status at whatever
     * the caller set (LOADING).
     */
    private Playlist loadPlaylist(String fileId, long maxAgeMillis) {

        // The new loader is stored in the field so a cancel arriving on the main thread can flag
        // it mid-load.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if(loader != null) {
            try {
                // Time is taken before loading so the age is measured against the moment the
                // request ran.
                final long now = System.currentTimeMillis();
                loader.load(this, fileId);
                if(!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: maxAgeMillis 86,400,000 and lastModified 90,000,000 ms before now
                    // give age 90,000,000, which exceeds the limit, so the status becomes STALE
                    // and null returns; a negative age, a timestamp after now, is stale too.
                    long age = now - loader.lastModified;
                    if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // Cached playlist is too old
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if(loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty fileId skips straight to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileId) {
        if(playlist != null && fileId != null && !"".equals(fileId)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field lets onStartCommand and onDestroy see the save in
            // progress.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null) {
                return;
            }
            try {
                loader.save(this, fileId);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileId);
                // Returning here keeps a successful save from falling into the error tail below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on invalid input or after an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileId, null);
    }

    private void broadcastSaved(String fileId) {
        Intent local = new Intent();
        local.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        local.addCategory(Intent.CATEGORY_DEFAULT);
        local.putExtra(EXTRA_FILENAME, fileId);
        broadcastManager.sendBroadcast(local);
    }

    private void broadcastError(String fileId, String playlistId) {
        Intent local = new Intent();
        local.setAction(BROADCAST_ACTION_ERROR);
        local.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read when the broadcast is built, so callers set it before calling this.
        local.putExtra(EXTRA_STATUS, status.name());
        if(fileId != null) {
            local.putExtra(EXTRA_FILENAME, fileId);
        }
        if(playlistId != null) {
            local.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(local);
    }

    /**
     * Every status change goes through here so the field and the persisted value stay the same.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the value is stored by the time setStatus
                // returns.
                editor.commit();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent != null) {

            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Set before the file name is checked, so readers see LOADING for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String fileId = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day when the extra is absent.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_DEFAULT_MILLISECS);
                if (fileId == null || "".equals(fileId)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileId, null);
                } else {
                    final Playlist playlist = loadPlaylist(fileId, maxAgeMillis);
                    // Checked after loading, so a cancel that arrived during the load wins even
                    // when a playlist came back.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileId, null);
                    } else if (playlist != null){
                        if(playlist != null) {
                            Intent local = new Intent();
                            local.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            local.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before AudioService is told and before the broadcast, so
                            // receivers calling getLoadedPlaylist get this playlist.
                            loadedPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            local.putExtra(EXTRA_FILENAME, fileId);
                            local.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(local);
                        }
                    } else {
                        Intent local = new Intent();
                        local.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        local.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here status is STALE, NOT_FOUND or ERROR_LOADING.
                        local.putExtra(EXTRA_STATUS, status.name());
                        local.putExtra(EXTRA_FILENAME, fileId);
                        broadcastManager.sendBroadcast(local);
                    }
                }
            } else if(ACTION_EXPAND.equals(action)) {
                // isLoading and isSaving both also report true while the status is EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the shared playlist; when it is null the status ends as
                // ERROR_EXPANDING with no playlist id.
                Playlist playlist = loadedPlaylist;
                String playlistId = null;
                if(playlist != null) {
                    playlistId = playlist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel seen before expansion reports CANCELLED_EXPANDING and returns with
                    // loadedPlaylist unchanged.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        playlist = null;
                        return;
                    } else {
                        if(playlist != null) {
                            Resources resources = getResources();
                            if(resources != null) {
                                // Built from the source id and title, with author, media type,
                                // description and image copied below, so the expanded playlist
                                // keeps that metadata.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if(expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.author = playlist.author;
                                    expander.mediaType = playlist.mediaType;
                                    expander.description = playlist.description;
                                    expander.imageUri = playlist.imageUri;
                                    // The four arrays feed expand, and its result replaces the
                                    // local playlist.
                                    playlist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        }
                    }
                    // A cancel during expansion takes precedence over any result.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first; loadedPlaylist is replaced just before the
                        // broadcast, so receivers read the expanded version.
                        AudioService.onPlaylistExpanded(playlist);
                        if(playlist != null) {
                            Intent local = new Intent();
                            local.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            local.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = playlist;
                            local.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(local);
                        }
                        // The save then moves the status on from EXPANDED to SAVED or ERROR_SAVING
                        // and sends its own broadcast after the EXPANDED one.
                        if(saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if(ACTION_SAVE.equals(action)) {
                // With no playlist loaded, savePlaylist turns this into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if(ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1579478415_9053ff9374_PlaylistManager() {
        super("Audioplayer_1579478415_9053ff9374_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts go only to receivers registered in this app's process.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            // Sets the flag and the loader state directly so the worker thread sees the cancel on
            // its next check, then asks the system to stop the service.
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, so a save under way is not cut off; a
        // load is flagged cancelled.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isLoading() || expander.isExpanding())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns UNKNOWN when no status was ever stored; valueOf expects a value written by
     * setStatus, which stores the enum name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus ps = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(preferences != null) {
            if(preferences.contains(PREF_STATUS)) {
                String status = preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                ps = PlaylistStatus.valueOf(status);
            }
        }
        return ps;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading here.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as saving here too, since an expand may end with a save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

}
