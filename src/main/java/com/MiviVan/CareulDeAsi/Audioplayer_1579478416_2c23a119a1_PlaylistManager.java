/*
 * Loads a playlist file, builds an expanded playlist from string-array resources, and saves
 * playlists, one queued request at a time on the IntentService worker thread. A CANCEL request is
 * handled at once in onStartCommand on the main thread: it sets a flag and cancels the live loader
 * or expander, which the worker checks after each step. Every step records a PlaylistStatus both
 * in the volatile field and in shared preferences, so other components can poll the static status
 * queries without the service running. Results are sent as local broadcasts, and each loaded or
 * expanded playlist is kept in a static field and also handed to AudioService.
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
 *
 * The background manager for the loading, expanding and saving of the
 * playlists. Its status is stored in the shared preferences and reported
 * through local broadcasts.
 *
 */
public class Audioplayer_1579478416_2c23a119a1_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance; a successful load or expand replaces it, and
     * EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    // The playlist manager status, also stored in the shared preferences.
    // The playlist manager can be in only one of these status at a time.
    private volatile PlaylistStatus status;

    // The current instance of the PlaylistLoader. If loading has to be
    // cancelled, it is done by setting its cancel reason.
    private volatile Playlist.PlaylistLoader playlistLoader;

    // The current instance of the PlaylistExpander. Any cancelling is done
    // by calling this instance to cancel itself.
    private volatile Playlist.PlaylistExpander playlistExpander;

    // cancelled is the flag that is used by the CANCEL action
    // to inform other methods that happen after service startup and before
    // the cancel command that loading or expanding has to be cancelled.
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate; every broadcast helper uses it, so broadcasts only work after onCreate
     * has run.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Instantiate a PlaylistManager. The worker thread is named after this
     * class.
     */
    public Audioplayer_1579478416_2c23a119a1_PlaylistManager() {
        super("Audioplayer_1579478416_2c23a119a1_PlaylistManager");
        // Only the in-memory value starts as UNKNOWN; shared preferences keep the last status any
        // instance wrote until setStatus runs again.
        status = PlaylistStatus.UNKNOWN;
    }
    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted; without this extra, onHandleIntent would apply its one-day default.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.action.LOAD", null,
                context, Audioplayer_1579478416_2c23a119a1_PlaylistManager.class);
        intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    /**
     * Returns null when the file is stale, missing, unreadable, failed or cancelled, and the
     * status tells which. A cancel without an exception leaves the status as the caller
     * set it.
     */
    private Playlist loadPlaylist(String fileName,
                                  long maxAgeInMilliseconds) {
        Playlist newPlaylist = null;
        // A new loader replaces the field on each call, so a CANCEL or onDestroy reaches this load
        // and not an earlier one.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is read before loading starts, so the file age is measured from the
                // start of the request.
                long now = System.currentTimeMillis();
                playlistLoader.load(
                        this,
                        fileName);
                // A cancelled load sets no status here; the caller's cancel check then reports
                // CANCELLED_LOADING.
                if (!playlistLoader.isCancelled()) {
                    if (!playlistLoader.hasFailed()) {
                        // Example: a file last modified 90,000,000 ms before now has that age;
                        // with a limit of 86,400,000 ms it is stale and null is returned.
                        long fileAge = now - playlistLoader.lastModified;
                        // A limit of zero or less disables the check; with a positive limit, a
                        // modification time later than now gives a negative age and also counts as
                        // stale.
                        if (maxAgeInMilliseconds > 0
                                && (fileAge < 0 || fileAge > maxAgeInMilliseconds)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            newPlaylist = playlistLoader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }
    /**
     * Reads only shared preferences, so any ContextWrapper can query the status whether or not the
     * service is running; UNKNOWN is returned when no status was ever stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences p = context.getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager", Context.MODE_PRIVATE);
        if (p != null) {
            if (p.contains("STATUS")) {
                // The stored string is a constant name written by saveStatus; a name that matches
                // no constant would make valueOf throw IllegalArgumentException.
                playlistStatus = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }
    /**
     * Each action string used by this service begins with this prefix.
     */
    public static String getActionPrefix() {
        return "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.";
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    /**
     * A null playlist, a null or empty file name, or an IOException all end in ERROR_SAVING plus
     * an error broadcast; only a completed save sets SAVED and sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean ok = false;
        if (playlist != null) {
            if (fileName != null) {
                if (!"".equals(fileName)) {
                    setStatus(PlaylistStatus.SAVING);
                    // The saving loader takes over the shared field, so a CANCEL during the save
                    // reaches it, while onDestroy leaves it alone because the status is SAVING.
                    playlistLoader = new Playlist.PlaylistLoader(playlist);
                    if (playlistLoader != null) {
                        try
                        {
                            playlistLoader.save(this, fileName);
                            setStatus(PlaylistStatus.SAVED);
                            broadcastSaved(fileName);
                            ok = true;
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The error broadcast reads the status field, which now holds ERROR_SAVING; a null
            // file name is left out of the intent.
            broadcastError(fileName, null);
        }
    }
    /**
     * The field is set before the broadcast helpers run because they read it; the copy in
     * preferences serves the static queries.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences p = getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager", Context.MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString(key, value.name());
                // commit writes synchronously, which is acceptable because setStatus runs on the
                // worker thread or in short handlers.
                e.commit();
            }
        }
    }
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING also counts as loading here.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING also counts as saving here, since an expansion may be followed by a save in
        // the same request.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // A loader is cancelled on destroy only when the status is not SAVING, so a save under way
        // can finish its write; the expander is cancelled regardless.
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
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // LOADING is recorded before the file name is checked, so a missing or empty name
                // moves the status straight from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String playlistFilename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
                // When the intent has no max-age extra, the limit is 86,400,000 ms, which is one
                // day.
                long maxAgeInMilliseconds = intent.getLongExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist playlist = null;
                if (playlistFilename != null && !"".equals(playlistFilename)) {
                    playlist = loadPlaylist(playlistFilename,
                            maxAgeInMilliseconds);
                    // Any of the three cancel marks overrides whatever status loadPlaylist set,
                    // and the request ends without a loaded or not-loaded broadcast.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }
                // A null playlist here means STALE, NOT_FOUND or ERROR_LOADING, and that status
                // travels in the PLAYLIST_NOT_LOADED broadcast.
                if (playlist != null) {
                    // Current playlist has been loaded
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before AudioService is notified and
                        // before the broadcast, so both see the new playlist through
                        // getCurrentPlaylist.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", playlistFilename);
                        broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // Playlist has not been loaded
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", playlistFilename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if ("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.action.EXPAND".equals(action)) {
                // Expansion works on whatever playlist was last loaded or expanded; with none
                // there, it fails at once with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                Resources resources;
                Playlist unexpandedPlaylist = currentPlaylist;
                if (unexpandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = unexpandedPlaylist.id;
                // Each resource id defaults to 0 when absent, and getStringArray throws
                // Resources.NotFoundException for an id that does not exist, so callers must
                // supply all four arrays.
                int filesResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
                // A null file name passes the empty-string test, so saving may still be requested;
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName)
                        && intent.getBooleanExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // The cancel flag is checked once before expanding; a CANCEL that arrives during
                // expansion reaches the expander through cancel() instead.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, unexpandedPlaylist.id);
                    return;
                } else if (unexpandedPlaylist != null) {
                    resources = getResources();
                    if (resources != null) {
                        playlistExpander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                        if (playlistExpander != null) {
                            String[] filenames = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Metadata is copied from the unexpanded playlist onto the expander
                            // before expand builds the new playlist from the four arrays.
                            playlistExpander.author = unexpandedPlaylist.author;
                            playlistExpander.imageUri = unexpandedPlaylist.imageUri;
                            playlistExpander.description = unexpandedPlaylist.description;
                            playlistExpander.mediaType = unexpandedPlaylist.mediaType;
                            expandedPlaylist = playlistExpander.expand(filenames, titles, descriptions, trackTypes).getPlaylist();
                        }
                    }
                }
                if (playlistExpander != null) {
                    // A cancelled expansion discards any playlist that expand returned and reports
                    // CANCELLED_EXPANDING.
                    if (playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is notified before the static playlist is replaced, so during
                    // this call getCurrentPlaylist still returns the unexpanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs on the same worker thread after the expanded broadcast, moving
                    // the status from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.action.SAVE".equals(action)) {
                // The current static playlist is saved; if none has been loaded, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.action.CANCEL".equals(action)) {
                // Already processed in onStartCommand()
            }
        }
    }
    /**
     * The system calls this method when another component, such as an activity,
     * requests that the service be started, by calling startService(). Doing
     * so causes the delivery of an intent to the onHandleIntent() method of
     * this worker thread. A CANCEL request is handled here right away.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.MiviVan.CareulDeAsi.Audioplayer_1579478416_2c23a119a1.PlaylistManager.action.CANCEL".equals(action)) {
                // onStartCommand runs on the main thread, so this volatile flag and the direct
                // cancels take effect while the worker is still busy with an earlier request.
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf ends the service, and onDestroy then cancels any loader or expander
                // still running.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent, including CANCEL, which the worker
        // then ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
