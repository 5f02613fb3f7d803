/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A load reads a file through
 * Playlist.PlaylistLoader, checks its age, and stores the result in the static currentPlaylist. An
 * expand builds a new playlist from that one plus four string-array resources, replaces
 * currentPlaylist, and can save it afterwards. Every step records a PlaylistStatus both in a
 * volatile field and in shared preferences, and the static query methods read the preferences
 * copy. A cancel intent sets flags from onStartCommand on the main thread, and the worker checks
 * them after loading or expanding.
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
 * An {@link IntentService} subclass for handling asynchronous task requests.
 */
public class Audioplayer_1579478415_ba19769eaf_PlaylistManager extends IntentService {

    // The prefix for actions, broadcasts and preferences.
    private static final String PACKAGE_PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_ba19769eaf.PlaylistManager";

    // The prefix for intent extras.
    private static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager";

    // Actions for this service
    private static final String ACTION_LOAD = PACKAGE_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = PACKAGE_PREFIX + ".action.CANCEL";

    // Broadcasts returned by this service
    private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX +
            ".broadcast.PLAYLIST_LOADED";
    /**
     * Sent whenever a load returns no playlist; its status extra lets receivers tell STALE,
     * NOT_FOUND and ERROR_LOADING apart.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX +
            ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX +
            ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX +
            ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PACKAGE_PREFIX +
            ".broadcast.ERROR";

    // Defines the key for the status "extra" in an Intent
    private static final String EXTENDED_DATA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    /**
     * Used both as request extras and as extras on outgoing broadcasts.
     */
    private static final String EXTENDED_DATA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTENDED_DATA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";

    // (Load action only) Intent extra for the maximum age of the playlist
    private static final String EXTENDED_DATA_LOAD_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

    // (Expand action only) Intent extras for the expander arguments
    private static final String EXTENDED_DATA_EXPAND_RES_IDS_LIST_FILES =
            EXTRA_PREFIX + ".extra.FILES_RES_ID";
    /**
     * Each of these extras holds an array resource id, not the array itself; onHandleIntent
     * resolves the ids with getStringArray.
     */
    private static final String EXTENDED_DATA_EXPAND_RES_IDS_LIST_TITLES =
            EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTENDED_DATA_EXPAND_RES_IDS_LIST_DESCRIPTIONS =
            EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTENDED_DATA_EXPAND_RES_IDS_LIST_TYPES =
            EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the filename extra is not the empty string.
     */
    private static final String EXTENDED_DATA_EXPAND_SAVE_AFTER =
            EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

    // Default value for the maximum age of a plsylist: 1 day in ms.
    private final static long DEFAULT_LOAD_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

    // Shared preferences to save playlist status
    private final static String PREFERENCES = PACKAGE_PREFIX;
    /**
     * Key inside the PREFERENCES file; the value is the enum constant's name, which readStatus
     * turns back with valueOf.
     */
    private final static String PREFERENCE_PLAYLIST_STATUS = "STATUS";


    // The status of the playlist to share with outside parties
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Set when a cancel request arrives
    private volatile boolean cancelled;


    // Loads a playlist from a file.
    private volatile Playlist.PlaylistLoader fileLoader;

    // Expands the audio tracks after loading.
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Assigned in onCreate; every broadcast method depends on it being set first.
     */
    private LocalBroadcastManager broadcastManager;


    // The current loaded or expanded playlist, if any.
    private static Playlist currentPlaylist = null;


    public Audioplayer_1579478415_ba19769eaf_PlaylistManager() {
        super("Audioplayer_1579478415_ba19769eaf_PlaylistManager");
    }

    /**
     * The max age is 0, and loadPlaylist checks staleness only when the age is above 0, so a load
     * built here never comes back STALE; the one-day default applies only when the extra is
     * absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent serviceIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1579478415_ba19769eaf_PlaylistManager.class);
        serviceIntent.putExtra(EXTENDED_DATA_FILENAME, filename);
        serviceIntent.putExtra(EXTENDED_DATA_LOAD_MAX_AGE_MILLISECS, 0L);
        return serviceIntent;
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, or the loader was cancelled or
     * failed. The status field tells these cases apart; after cancel it stays as the
     * caller left it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;

        fileLoader = new Playlist.PlaylistLoader();
        if(fileLoader != null) {
            try {
                // Taken before load() so the time spent reading the file does not count toward the
                // playlist's age.
                long currentTimestamp = System.currentTimeMillis();
                fileLoader.load(this, filename);
                if (!(fileLoader.isCancelled() || fileLoader.hasFailed())) {
                    // Example: a file modified 2 days ago with maxAge 86,400,000 gives a
                    // difference near 172,800,000, which is over the limit, so the status is STALE
                    // and null is returned; a negative difference (a modification time in the
                    // future) is also treated as stale.
                    long timeDifference = currentTimestamp - fileLoader.lastModified;
                    if (maxAgeMilliseconds > 0 &&
                            (timeDifference < 0 || timeDifference > maxAgeMilliseconds)) {

                        // Playlist is stale
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }

                    playlist = fileLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (fileLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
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

    /**
     * Static so other components can poll the last status the service committed, even when no
     * service instance is running.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.
                getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if(preferences == null) return status;

        // Get the saved status
        if (preferences.contains(PREFERENCE_PLAYLIST_STATUS)) {
            // A stored string that is not a PlaylistStatus constant name makes valueOf throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(
                    preferences.getString(PREFERENCE_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Returns the action and broadcast prefix with a trailing dot; extra keys use EXTRA_PREFIX and
     * do not start with it.
     */
    public static String getPrefix() {
        return PACKAGE_PREFIX + ".";
    }

    /**
     * This static field is shared by all callers and service instances, and an expand request
     * works on whatever it holds when that request starts.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist currentPlaylist, String filename) {
        // A null playlist, a null filename or an empty filename skips saving and falls through to
        // ERROR_SAVING.
        if(currentPlaylist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            fileLoader = new Playlist.PlaylistLoader(currentPlaylist);
            if(fileLoader == null) return;
            try {
                fileLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only for invalid input or an IOException, because success returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field, which error broadcasts carry, and the preference, which the static queries
     * read, in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREFERENCE_PLAYLIST_STATUS, status);
    }

    private void broadcastPlaylistSaved(String lastSavedFilename) {
        // Broadcast that the playlist has been saved successfully
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTENDED_DATA_FILENAME, lastSavedFilename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * commit() writes synchronously, so a readStatus right after this returns the new value.
     */
    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if(preferences == null) return;

        // Save the status
        SharedPreferences.Editor editor = preferences.edit();
        if(editor != null) {
            editor.putString(key, value.name());
            editor.commit();
        }
    }

    /**
     * Copies the current status field, so callers must call setStatus before this; every caller
     * here does.
     */
    private void broadcastError(String filename, String id) {
        // Broadcast that an unrecoverable error has ocurred
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTENDED_DATA_STATUS, status.name());
        if(filename != null) broadcastIntent.putExtra(EXTENDED_DATA_FILENAME, filename);
        if(id != null) broadcastIntent.putExtra(EXTENDED_DATA_PLAYLIST_ID, id);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks reflect only the last persisted status, so a status written before the service
     * stopped is still reported.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here rather than in a field initializer, because the service context is only
        // usable once onCreate runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop the transfers if needed
        if(status != PlaylistStatus.SAVING && fileLoader != null &&
                (fileLoader.isLoading() || fileLoader.isSaving())) {
            fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander has its own cancel method and is stopped if it is still loading or
        // expanding.
        if(expander != null && (expander.isLoading() || expander.isExpanding())) expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the single worker thread, so requests never overlap, but cancel flags can change
        // under it from the main thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked so pollers see LOADING at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTENDED_DATA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTENDED_DATA_LOAD_MAX_AGE_MILLISECS,
                        DEFAULT_LOAD_MAX_AGE_MILLISECS);

                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation can come from the service flag, the loader or the expander; any one
                // of them turns the result into CANCELLED_LOADING even if a playlist was read.
                if(!cancelled && !(fileLoader != null && fileLoader.isCancelled()) &&
                        !(this.expander != null && this.expander.isCancelled())) {
                    if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // Broadcast that the playlist hasn't been loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whichever status loadPlaylist left, such as STALE or NOT_FOUND.
                        broadcastIntent.putExtra(EXTENDED_DATA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTENDED_DATA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String currentPlaylistId = null;
                Playlist expandedPlaylist = null;
                // Copied to a local so a concurrent setCurrentPlaylist cannot swap the playlist
                // partway through the expansion.
                Playlist _currentPlaylist = currentPlaylist;
                if(_currentPlaylist != null) currentPlaylistId = _currentPlaylist.id;
                int res_files_array, res_titles_array, res_descriptions_array, res_types_array;
                // A missing extra yields 0, which is not a resource id, and getStringArray throws
                // Resources.NotFoundException for it.
                res_files_array = intent.getIntExtra(EXTENDED_DATA_EXPAND_RES_IDS_LIST_FILES, 0);
                res_titles_array = intent.getIntExtra(
                        EXTENDED_DATA_EXPAND_RES_IDS_LIST_TITLES, 0);
                res_descriptions_array = intent.getIntExtra(
                        EXTENDED_DATA_EXPAND_RES_IDS_LIST_DESCRIPTIONS, 0);
                res_types_array = intent.getIntExtra(EXTENDED_DATA_EXPAND_RES_IDS_LIST_TYPES, 0);
                String filename = intent.getStringExtra(EXTENDED_DATA_FILENAME);

                // A null filename still passes the empty-string test; with the flag set,
                // savePlaylist then rejects it and broadcasts ERROR_SAVING after the expansion
                // broadcast.
                boolean saveExpanded = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTENDED_DATA_EXPAND_SAVE_AFTER, false);

                if (_currentPlaylist != null) {
                    // Checked only before expansion starts; a cancel that arrives during expansion
                    // is caught by the expander.isCancelled check further on.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, _currentPlaylist.id);
                        return;
                    } else {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(
                                    _currentPlaylist.id, _currentPlaylist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(res_files_array);
                                String[] titles = res.getStringArray(res_titles_array);
                                String[] descriptions = res.getStringArray(res_descriptions_array);
                                String[] types = res.getStringArray(res_types_array);

                                // The expander constructor takes only the id and title, so the
                                // remaining metadata is copied over by hand.
                                expander.mediaType = _currentPlaylist.mediaType;
                                expander.author = _currentPlaylist.author;
                                expander.description = _currentPlaylist.description;
                                expander.imageUri = _currentPlaylist.imageUri;

                                expandedPlaylist = expander.expand(
                                        files, titles, descriptions, types).getPlaylist();
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Tested before the result so a cancelled expansion is never broadcast as
                // EXPANDED.
                if(expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                    return;
                }

                // Null here when resources were unavailable or the expander was not created.
                if(expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before the broadcast, and broadcastPlaylistExpanded
                    // then makes the expanded playlist the current one.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (!broadcastPlaylistExpanded(expandedPlaylist)) return;
                    // Saving happens only after receivers have been told about the expansion.
                    if(saveExpanded) savePlaylist(expandedPlaylist, filename);
                } else {
                    // Broadcast that there was an error expanding the playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist, which is the last one loaded or expanded;
                // savePlaylist sets SAVING again itself.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTENDED_DATA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Sets currentPlaylist before notifying AudioService and sending the broadcast, so receivers
     * calling getCurrentPlaylist see the new playlist.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if(playlist != null) {
            // Broadcast that the playlist has been loaded
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            broadcastIntent.putExtra(EXTENDED_DATA_FILENAME, filename);
            broadcastIntent.putExtra(EXTENDED_DATA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Returns false only for a null playlist, which makes onHandleIntent skip the optional save.
     */
    private boolean broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        if(expandedPlaylist == null) return false;
        // Broadcast that the expanded playlist is loaded into memory
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = expandedPlaylist;
        broadcastIntent.putExtra(EXTENDED_DATA_PLAYLIST_ID, expandedPlaylist.id);
        broadcastManager.sendBroadcast(broadcastIntent);
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so the flags change while the
        // worker may still be busy; the cancel intent is still queued by super and does nothing in
        // onHandleIntent.
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Never reset, so any later load or expand handled by this same instance is reported
            // as cancelled.
            cancelled = true;
            if(fileLoader != null) fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander != null) expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
