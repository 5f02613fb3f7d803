/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. onHandleIntent dispatches
 * on the action: LOAD reads a file through PlaylistLoader and applies an age limit, EXPAND builds
 * a fuller playlist from four string-array resources, and SAVE writes a playlist to a file. Every
 * step records a PlaylistStatus both in a field and in SharedPreferences, so the static helpers
 * can report progress to other components. The static lastPlaylist carries results between
 * requests, so EXPAND and SAVE depend on an earlier LOAD, EXPAND or setLastPlaylist. CANCEL takes
 * effect in onStartCommand on the calling thread, flagging the loader and expander that the worker
 * checks.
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

public class Audioplayer_1579478417_9b4a7f32a6_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance, which ends once its queue is empty; it holds
     * the latest loaded or expanded playlist and is the input for EXPAND and SAVE.
     */
    private static Playlist lastPlaylist = null;

    /**
     * SharedPreferences file holding the status under PREF_STATUS; saveStatus and readStatus must
     * use the same name to see each other's value.
     */
    private static final String PREFS_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_9b4a7f32a6.PlaylistManager"; //$NON-NLS-1$

    private static final String ACTION_PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_9b4a7f32a6.PlaylistManager."; //$NON-NLS-1$

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD"; //$NON-NLS-1$
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND"; //$NON-NLS-1$
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE"; //$NON-NLS-1$
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL"; //$NON-NLS-1$

    public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast."; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED"; //$NON-NLS-1$
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Extras use a different prefix from actions and broadcasts, so callers must use these
     * constants rather than building keys from ACTION_PREFIX.
     */
    public static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager."; //$NON-NLS-1$

    public static final String EXTRA_FILES_RES_ID      = EXTRA_PREFIX + "extra.FILES_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_TITLES_RES_ID     = EXTRA_PREFIX + "extra.TITLES_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_DESCRIPTIONS_RES_ID   = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_TRACK_TYPES_RES_ID    = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$

    public static final String EXTRA_FILENAME              = EXTRA_PREFIX + "extra.FILENAME"; //$NON-NLS-1$

    public static final String EXTRA_PLAYLIST_ID           = EXTRA_PREFIX + "extra.PLAYLIST_ID"; //$NON-NLS-1$
    public static final String EXTRA_MAX_AGE_MILLISECS     = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
    public static final String EXTRA_SAVE_AFTER_EXPANDING  = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$

    public static final String PREF_STATUS                = "STATUS"; //$NON-NLS-1$

    public static final String EXTRA_STATUS                = EXTRA_PREFIX + "extra.STATUS"; //$NON-NLS-1$


    /**
     * Written by onStartCommand on the main thread and read on the worker thread, hence volatile.
     * Nothing here sets it back to false, so once set it stays true for this instance.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the persisted status; error and NOT_LOADED broadcasts send its name() as
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * Replaced for each request and volatile because onStartCommand and onDestroy cancel them from
     * the main thread while the worker uses them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * 1000 * 3600 * 24 = 86,400,000, which fits in an int; the default applies only when a LOAD
     * intent lacks EXTRA_MAX_AGE_MILLISECS.
     */
    private static final int MILLISECS_PER_DAY = 1000 * 3600 * 24;
    private static final int DEFAULT_MAX_AGE_MILLISECS = MILLISECS_PER_DAY;

    public Audioplayer_1579478417_9b4a7f32a6_PlaylistManager() {
        // IntentService uses this string as the name of its worker thread.
        super("Audioplayer_1579478417_9b4a7f32a6_PlaylistManager");
    }

    /**
     * Sets a max age of 0, which turns off the staleness check in loadPlaylist, so the file loads
     * whatever its modification time; the one-day default is never used for intents built here.
     */
    static Intent createLoadIntent(Context context, String filename) {
        long maxAgeMillisecs = 0L;

        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478417_9b4a7f32a6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillisecs);

        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, or the loader was cancelled or
     * failed after open. Status is set in every case but a cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // The time is taken before loading, so age is measured from the start of the
                // request. Example: max age 86,400,000 and a file modified two days earlier gives
                // an age of 172,800,000, which exceeds the limit, so the result is STALE and null;
                // a negative age (a modification time in the future) also counts as stale.
                long now = System.currentTimeMillis();

                loader.load(this, filename);
                // A cancelled load skips both branches and returns null with no status change;
                // onHandleIntent detects it through loader.isCancelled().
                if ((!loader.isCancelled()) && (!loader.hasFailed())) {
                    long ageMillisecs = now - loader.lastModified;
                    if ((maxAgeMillisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // The playlist is built only after the age check passes, so a stale file
                    // yields no Playlist object.
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;

            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Lets components outside the worker query progress; returns UNKNOWN when no status has been
     * stored. valueOf needs an exact constant name, which saveStatus supplies by writing name().
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if ((null != settings) && settings.contains(PREF_STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code seed the playlist that a later EXPAND or SAVE will use.
     */
    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING with an error
     * broadcast; an IOException reaches the same path, while success returns early after the SAVED
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (null != playlist && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Kept in the shared field so onStartCommand can mark it cancelled during the write.
            loader = new Playlist.PlaylistLoader(playlist);
            if (null == loader)
                return;
            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here so the field and the persisted value stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        // Saves the new status to SharedPreferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != settings) {
            SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putString(key, playlistStatus.name());
                // commit() writes synchronously, so readStatus on another thread sees the new
                // status once this returns.
                editor.commit();
            }
        }
    }

    /**
     * Receivers learn which failure happened from EXTRA_STATUS; filename and playlist id are added
     * only when non-null, so receivers must allow either to be absent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (null != fileName)
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        if (null != playlistId)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus playlistStatus = readStatus(cw);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus playlistStatus = readStatus(cw);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before onHandleIntent, so every broadcast helper can rely on this being
        // set.
        broadcastManager = LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onDestroy() {

        // An in-flight load or save is marked cancelled on destroy, except while the status is
        // SAVING, in which case the loader is left untouched.
        if (this.status != PlaylistStatus.SAVING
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

        if (null != intent) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                if (null == filename || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Checked after loadPlaylist returns, so a cancel ends as CANCELLED_LOADING even
                // if a playlist was read. The expander check also sees an expander left from an
                // earlier EXPAND in this instance.
                if ((cancelled)
                    || ((null != loader) && (loader.isCancelled()))
                    || ((null != expander) && (expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if ((null != playlist)) {
                    if (null != playlist) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // lastPlaylist is set and AudioService notified before the broadcast, so
                        // receivers of PLAYLIST_LOADED can read getLastPlaylist.
                        lastPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Here status holds the reason set by loadPlaylist, such as STALE, NOT_FOUND
                    // or ERROR_LOADING, and is sent so receivers can tell these apart.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Reads the static playlist left by an earlier request; without one the request
                // ends as ERROR_EXPANDING with no filename or id in the broadcast.
                final Playlist unexpandedPlaylist = lastPlaylist;
                String playlistId = null;

                if (null == unexpandedPlaylist) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                playlistId = unexpandedPlaylist.id;

                // Each id defaults to 0 when its extra is missing, so callers must supply all four
                // resource ids.
                final int filesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId       = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId    = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                boolean saveAfterExpanding;
                // Only an empty filename disables saving; a missing (null) filename with the flag
                // set still reaches savePlaylist, which then reports ERROR_SAVING.
                if ("".equals(filename))
                    saveAfterExpanding = false;
                else
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, unexpandedPlaylist.id);
                    expandedPlaylist = null;
                    return;

                } else if (null == unexpandedPlaylist) {
                    expandedPlaylist = null;
                } else {
                    final Resources resources = getResources();
                    if (null == resources) {
                        expandedPlaylist = null;
                    } else {
                        // The expander takes id and title, then copies the remaining metadata
                        // before expanding; the arrays are passed in the order files, titles,
                        // descriptions, track types. It is stored in the field so CANCEL can reach
                        // it.
                        expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                        if (null != expander) {
                            final String[] files        = resources.getStringArray(filesResId);
                            final String[] titles       = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes    = resources.getStringArray(trackTypesResId);

                            expander.description = unexpandedPlaylist.description;
                            expander.imageUri    = unexpandedPlaylist.imageUri;
                            expander.author      = unexpandedPlaylist.author;
                            expander.mediaType   = unexpandedPlaylist.mediaType;
                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                        } else {
                            expandedPlaylist = null;
                        }
                    }
                }

                // A cancel during expansion is noticed only after expand returns, and the result
                // is discarded.
                if ((null != expander) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (null != expandedPlaylist) {
                    // With saveAfterExpanding, savePlaylist then overwrites EXPANDED with SAVING
                    // and then SAVED or ERROR_SAVING, so the final persisted status reflects the
                    // save.
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (null != expandedPlaylist) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replacing lastPlaylist means a following SAVE or EXPAND works on the
                        // expanded playlist, not the loaded one.
                        lastPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever lastPlaylist holds; if nothing was loaded, savePlaylist receives
                // null and reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = lastPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                /* handled in onStartCommand */

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The worker handles one intent at a time, so a queued CANCEL would run only after the
        // current job; acting here on the main thread flags the running loader or expander at
        // once. The intent is still passed to super and queued, where onHandleIntent ignores it.
        if ((null != intent) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (null != loader) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (null != expander) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
