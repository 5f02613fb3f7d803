/*
 * Runs playlist work on a background worker, one intent at a time: LOAD reads a playlist file,
 * EXPAND builds a larger playlist from the shared one plus four string-array resources, and SAVE
 * writes the shared playlist to a file. The loaded or expanded playlist is kept in a static field
 * that later EXPAND and SAVE requests read, so both depend on an earlier LOAD or a
 * setSharedPlaylist call. Each step records a PlaylistStatus both in a field and in private shared
 * preferences, which lets the static status helpers answer from outside the service. Results and
 * failures go out as local broadcasts carrying filename, playlist ID or status. CANCEL is caught
 * in onStartCommand on the main thread and cancels the running loader or expander.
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
import java.util.concurrent.TimeUnit;

public class Audioplayer_1579478418_93d2d50f30_PlaylistManager
    extends IntentService
{
    /**
     * CANCEL is acted on in onStartCommand; LOAD, EXPAND and SAVE are handled one by one in
     * onHandleIntent.
     */
    private static final String ACTION_CANCEL =
        "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_93d2d50f30.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD =
        "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_93d2d50f30.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
        "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_93d2d50f30.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
        "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_93d2d50f30.PlaylistManager.action.SAVE";

    /**
     * IDs of string-array resources read by EXPAND; each must name a real array, since a missing
     * extra defaults to 0 and getStringArray(0) throws Resources.NotFoundException.
     */
    static final String EXTRA_FILES_RES_ID =
        "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
        "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_FILENAME =
        "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID =
        "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Long milliseconds; 0 or less turns off the staleness check in loadPlaylist, and a LOAD
     * intent without this extra uses one day (86,400,000 ms).
     */
    static final String EXTRA_MAX_AGE_MILLISECS =
        "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS =
        "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";

    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile; once
     * true it makes every later LOAD and EXPAND in this service instance end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Last status set by setStatus; broadcastError and the NOT_LOADED broadcast report its name,
     * and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Whichever loader the last load or save created; onStartCommand and onDestroy mark it
     * cancelled from other threads.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcastManager;

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
        "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_93d2d50f30.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_93d2d50f30.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_93d2d50f30.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
        "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_93d2d50f30.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
        "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_93d2d50f30.PlaylistManager.broadcast.ERROR";

    /**
     * Preference file holding the last status under PREF_STATUS; readStatus and putStatus both use
     * this exact name.
     */
    private static final String PREF_FILE =
        "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_93d2d50f30.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static so it outlives a service instance: LOAD and EXPAND store their result here, and
     * EXPAND and SAVE read it.
     */
    private static Playlist sharedPlaylist;

    /**
     * Builds a LOAD intent with max age 0, which makes loadPlaylist accept the file however old it
     * is.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                                   Audioplayer_1579478418_93d2d50f30_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

/**
 *  @return The playlist successfully loaded or null otherwise.
 **/
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null)
            return null;
        Playlist playlist = null;
        try {
            // Time is taken before load so the time spent reading does not add to the file's age.
            long setOffTime = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                // Example: maxAge 86,400,000 and lastModified 90,000,000 ms before setOffTime give
                // age 90,000,000, which is over the limit, so status becomes STALE and null is
                // returned; a negative age (modified after setOffTime) is treated as stale too.
                long age = setOffTime - playlistLoader.lastModified;
                if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } else if (playlistLoader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException nex) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioex) {
            ioex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, giving UNKNOWN when none was stored; valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name, which putStatus
     * avoids by storing name().
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(
                preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    public Audioplayer_1579478418_93d2d50f30_PlaylistManager()
    {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1579478418_93d2d50f30_PlaylistManager");
    }

    /**
     * Returns the preference file name with a trailing dot added; the status itself lives in the
     * file named PREF_FILE without the dot.
     */
    public static String getPrefsName()
    {
        return PREF_FILE + ".";
    }

    static void setSharedPlaylist(Playlist playlist)
    {
        sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist()
    {
        return sharedPlaylist;
    }

    /**
     * These checks read the persisted status, so components outside the service can ask about it
     * without a reference to the service instance.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set here because onHandleIntent and every broadcast helper send through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader busy loading or saving is marked cancelled, but not while the status is SAVING,
        // so a save in progress is left untouched when the service is destroyed; a busy expander
        // is cancelled through its own cancel method.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isLoading() || playlistExpander.isExpanding())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Keeps the field and the preference file in step; broadcastError reads the field, so the
     * status must be set before an error is broadcast.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        this.putStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistID)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistID != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Gives up silently if preferences or editor is null; commit writes synchronously on the
     * calling thread, so readStatus sees the new value once this returns.
     */
    private void putStatus(String preferenceName, PlaylistStatus status)
    {
        SharedPreferences preferences = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (preferences == null)
            return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null)
            return;
        editor.putString(preferenceName, status.name());
        editor.commit();
    }

/**
 * The IntentService calls this method from the default worker thread with
 * the intent that started the service. When this method returns, IntentService
 * stops the service, as appropriate.
 */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action))
        {
            // LOADING is stored first so isLoadingOrExpanding is true for the whole load.
            this.setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                              TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
            if (filename == null || "".equals(filename))
            {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // Cancellation wins over the load result: the cancel flag, a cancelled loader, or an
            // expander cancelled by an earlier CANCEL all turn this request into
            // CANCELLED_LOADING, and any loaded playlist is dropped.
            if (cancelled ||
                (playlistLoader != null && playlistLoader.isCancelled()) ||
                (playlistExpander != null && playlistExpander.isCancelled()))
            {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            // On success the status stays FRESH as set by loadPlaylist.
            if (playlist != null)
            {
            /* broadcast the ID of the loaded list */
                if (playlist != null)
                {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is stored before AudioService and the broadcast
                    // receivers hear of it, so code reacting to either can read it through
                    // getSharedPlaylist.
                    this.setSharedPlaylist(playlist);
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            else
            {
            /* broadcast error if loading failed */
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                // ERROR_LOADING.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        }
        else if (ACTION_EXPAND.equals(action))
        {
            String playlistID = null;
            this.setStatus(PlaylistStatus.EXPANDING);

            // EXPAND starts from sharedPlaylist, so it needs an earlier LOAD or setSharedPlaylist;
            // with none it ends as ERROR_EXPANDING.
            Playlist playlist = sharedPlaylist;
            if (playlist == null)
            {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            playlistID = playlist.id;

            int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving afterwards needs both the flag and a non-empty filename; a null filename
            // passes this test and savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding    = !"".equals(filename) &&
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expandedPlaylist = null;
            // A cancel flag already set ends the request before any resources are read.
            if (cancelled)
            {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            }
            else
            {
                Resources resources = null;
                // The expander is created inside the condition so it is held in the field where
                // onStartCommand and onDestroy can cancel it during expand().
                if (playlist != null && (resources = getResources()) != null &&
                    (playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title)) != null)
                {
                    String[] filesArrayResource    = resources.getStringArray(filesResID);
                    String[] titlesArrayResource   = resources.getStringArray(titlesResID);
                    String[] descriptionsArrayResource   = resources.getStringArray(descriptionsResID);
                    String[] trackTypesArrayResource    = resources.getStringArray(trackTypesResID);
                    // Copied so the expanded playlist keeps the description, image, author and
                    // media type of the source playlist.
                    playlistExpander.description = playlist.description;
                    playlistExpander.imageUri = playlist.imageUri;
                    playlistExpander.author = playlist.author;
                    playlistExpander.mediaType = playlist.mediaType;
                    expandedPlaylist = playlistExpander
                        .expand(filesArrayResource, titlesArrayResource, descriptionsArrayResource, trackTypesArrayResource)
                        .getPlaylist();
                }
            }
            // Checked before the result, so a cancelled expansion reports CANCELLED_EXPANDING even
            // if expand() returned a playlist.
            if (playlistExpander != null && playlistExpander.isCancelled())
            {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }
            if (expandedPlaylist != null)
            {
                // EXPANDED is set first; if a save follows, savePlaylist moves the status on to
                // SAVING and then SAVED or ERROR_SAVING.
                this.setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist, which also replaces the shared
                // playlist just below.
                AudioService.onPlaylistExpanded(expandedPlaylist);
            /* broadcast the expanded playlist */
                if (expandedPlaylist == null)
                    return;
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The expanded playlist replaces the shared one, so a later SAVE or EXPAND works
                // on it.
                this.setSharedPlaylist(expandedPlaylist);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
                if (saveAfterExpanding)
                    savePlaylist(expandedPlaylist, filename);
            }
            else
            {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }
        }
        else if (ACTION_SAVE.equals(action))
        {
            // SAVE writes whatever sharedPlaylist holds; a null playlist or missing filename ends
            // as ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(sharedPlaylist,
                              intent.getStringExtra(EXTRA_FILENAME));
        }
        else if (ACTION_CANCEL.equals(action))
        {
            // cancelling is handled in onStartCommand
        }
    }

    /**
     * Checks its inputs, then wraps the playlist in a new loader held in playlistLoader so cancel
     * paths can reach it, and sets SAVED with a saved broadcast, or ERROR_SAVING with an error
     * broadcast if writing throws IOException.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null)
            return;
        try {
            playlistLoader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException ioex) {
            ioex.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while
     * onHandleIntent is still busy with an earlier request instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
        // CANCEL intents are still handed to IntentService; if one reaches onHandleIntent, that
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
