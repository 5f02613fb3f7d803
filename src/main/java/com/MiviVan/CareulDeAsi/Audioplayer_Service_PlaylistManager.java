/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, reporting each
 * step by persisting a PlaylistStatus in SharedPreferences and sending local broadcasts. A load
 * stores its result in the static lastPlaylist. An expand reads lastPlaylist, builds a larger
 * playlist from four string-array resources, replaces lastPlaylist and can then save it. A save
 * writes lastPlaylist to a file. Cancel requests are caught in onStartCommand before queuing and
 * set flags that the worker checks after its long steps, while the static helpers let other
 * components read the persisted status and lastPlaylist.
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

import static com.MiviVan.CareulDeAsi.PlaylistStatus.*;

public class Audioplayer_Service_PlaylistManager extends IntentService {

    /**
     * Prefixes every action and broadcast and names the SharedPreferences file, so getStatus and
     * putStatus must keep using this same string to see each other's values.
     */
    static final String PACKAGE_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_14a893c904.PlaylistManager";

    static final String ACTION_LOAD = PACKAGE_NAME + ".action.LOAD";
    static final String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
    static final String ACTION_SAVE = PACKAGE_NAME + ".action.SAVE";
    static final String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL";

    /**
     * Extra keys use a different prefix from actions and broadcasts, so receivers must use these
     * constants rather than building keys from PACKAGE_NAME.
     */
    static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID";

    static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = PACKAGE_NAME + ".broadcast.ERROR";

    /**
     * Preferences key whose value is the name() of the current PlaylistStatus.
     */
    private static final String STATUS = "STATUS";

    // one day
    private static final long DEFAULT_MAX_AGE_PLAYLIST = 86400000L;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * In-memory copy of the persisted status, kept in step by setStatus; broadcasts read this
     * field rather than preferences.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Static, so it outlives this service instance and is shared with getLastPlaylist and
     * setLastPlaylist callers; load and expand replace it, and expand and save read it.
     */
    private static Playlist lastPlaylist;
    /**
     * Set only by onStartCommand on a cancel request and never reset here, so it stays true for
     * the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Volatile because the worker thread replaces these per intent while onStartCommand and
     * onDestroy read them to cancel the current one.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_Service_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, which requires a value
        // above 0, so any readable file is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status, so any component can ask without binding; it returns UNKNOWN
     * when nothing was stored, and valueOf throws IllegalArgumentException if the stored text is
     * not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus ret = UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PACKAGE_NAME,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(STATUS)) {
                ret = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return ret;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == LOADING) || (status == EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == SAVING) || (status == EXPANDING);
    }

    /**
     * Every action and broadcast constant begins with this prefix, so receivers can match them all
     * by prefix.
     */
    public static String getActionPrefix() {
        return Audioplayer_Service_PlaylistManager.PACKAGE_NAME + ".";
    }

    static void setLastPlaylist(Playlist lastPlaylist) {
        Audioplayer_Service_PlaylistManager.lastPlaylist = lastPlaylist;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    public Audioplayer_Service_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1579478418_14a893c904_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A loader is marked cancelled only while status is not SAVING, so a save still running at
        // destroy time is left to finish.
        if ( (status != SAVING) && (playlistLoader != null) &&
                ((playlistLoader.isLoading()) || (playlistLoader.isSaving())) ) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ( (playlistExpander != null) && ((playlistExpander.isLoading()) || (playlistExpander.isExpanding())) ) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService handles intents one at a time in arrival order, so an expand queued after
        // a load sees the lastPlaylist that load set.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before work starts, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_PLAYLIST);

                if ((filename != null) && (!"".equals(filename))) {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation wins even if a playlist came back; an expander left from an
                    // earlier expand in this instance also counts.
                    if (cancelled ||
                            (playlistLoader != null && playlistLoader.isCancelled()) ||
                            (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // lastPlaylist is replaced before AudioService and receivers are told,
                            // so a receiver calling getLastPlaylist gets the new one.
                            lastPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                boolean saveAfterExpanding = false;

                setStatus(EXPANDING);
                Playlist sourcePlaylist = lastPlaylist;
                Playlist expandedPlaylist = null;

                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;
                    // All four array ids must be supplied: the missing-extra default 0 is not a
                    // resource id, and getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag set; savePlaylist then rejects a null or empty
                    // filename with ERROR_SAVING.
                    if ( (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) ) {
                        saveAfterExpanding = true;
                    }

                    // A cancel that arrived before expansion starts skips the work and returns
                    // early with CANCELLED_EXPANDING and the source id.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes id and title here, and the next lines copy the
                            // remaining metadata so the expanded playlist keeps the source's
                            // description, image, author and media type.
                            this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id,
                                    sourcePlaylist.title);
                            if (this.playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                Playlist.PlaylistExpander expander = this.playlistExpander;
                                expander.description = sourcePlaylist.description;
                                expander.imageUri = sourcePlaylist.imageUri;
                                expander.author = sourcePlaylist.author;
                                expander.mediaType = sourcePlaylist.mediaType;

                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                            }
                        }
                    }

                    // Checked after expand returns, so a cancel during expansion overrides any
                    // result.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(EXPANDED);
                        // AudioService receives the expanded playlist, before lastPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            lastPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Runs within the same intent after the EXPANDED broadcast, so status
                        // moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);
                // Saves whatever the last successful load or expand left; if that is null,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // a load or expand still running on the worker thread instead of waiting behind it.
        if ( (intent != null) && (ACTION_CANCEL.equals(intent.getAction())) ) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // The cancel intent is still passed to super below and queued, but onHandleIntent does
            // nothing for it.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every status change goes through here, so the field used by broadcasts and the value read by
     * getStatus agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = this.getSharedPreferences(PACKAGE_NAME,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so getStatus sees the new value before any
                // broadcast that follows is sent.
                editor.commit();
            }
        }

    }

    /**
     * Returns null when the file is cancelled, failed, stale, not found or unreadable. When
     * cancelled, the status is left unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist ret = null;
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // Taken before loading, so time spent reading the file does not add to the age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled()) {
                    // cancelled, nothing loaded
                } else if (playlistLoader.hasFailed()) {
                    // failed, nothing loaded
                    setStatus(ERROR_LOADING);
                } else {
                    // Example: maxAgeMillisecs 86400000 and a file changed 90000000 ms before now
                    // gives age 90000000, above the limit, so STALE; a timestamp in the future
                    // gives a negative age and is also STALE, while a max age of 0 or less accepts
                    // any age.
                    long age = now - playlistLoader.lastModified;
                    if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                        setStatus(STALE);
                    } else {
                        ret = playlistLoader.getPlaylist(this);
                        setStatus(FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return ret;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if ( (playlist == null) || (filename == null) || ("".equals(filename)) ) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(SAVING);
            // Replaces playlistLoader with one wrapping the playlist to save; onDestroy leaves it
            // alone while status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends whatever status was set just before, so callers must call setStatus first; the
     * filename and id extras are left out when null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

}
