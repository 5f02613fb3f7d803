/*
 * Runs playlist work one intent at a time on the IntentService worker thread. LOAD reads a
 * playlist file through a Playlist.PlaylistLoader and checks its age. EXPAND rebuilds the current
 * playlist from four string-array resources through a Playlist.PlaylistExpander and can then save
 * it. SAVE writes the current playlist. The playlist in use sits in a static field shared by every
 * instance and the static helpers, and AudioService is told of each newly loaded or expanded
 * playlist. Each step records a PlaylistStatus in a field and in private shared preferences, so
 * other components can poll it, and each outcome goes out as a local broadcast; CANCEL is acted on
 * in onStartCommand on the main thread while work still runs.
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
 * An {@link IntentService} that loads, expands and saves playlists and reports
 * the results through local broadcasts.
 */
public class Audioplayer_1579485171_55a665c53c_PlaylistManager extends IntentService {
    /**
     * Shared by all instances and the static helpers. A successful LOAD or EXPAND replaces it,
     * EXPAND and SAVE read it, and setCurrentPlaylist can set it from outside.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Last status set by this instance. broadcastError and the PLAYLIST_NOT_LOADED broadcast
     * report its name. It is volatile because onDestroy reads it on the main thread while
     * onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent. Once set, EXPAND stops before building an expander, and LOAD
     * reports CANCELLED_LOADING after its read.
     */
    private volatile boolean cancelled;
    /**
     * Loader of the latest load or save, kept so onStartCommand and onDestroy can flag it
     * cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Expander of the latest EXPAND, kept so a CANCEL or onDestroy can call cancel on it while it
     * runs.
     */
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1579485171_55a665c53c_PlaylistManager() {
        // The name passed to super names the worker thread.
        super("Audioplayer_1579485171_55a665c53c_PlaylistManager");
    }

    /**
     * Builds a LOAD intent for this service. The maximum age of 0 turns off the staleness check in
     * loadPlaylist, whereas a LOAD intent without that extra falls back to one day (86400000 ms).
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1579485171_55a665c53c_PlaylistManager.class);
        intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Reads the status from the preferences file that setStatus writes and returns UNKNOWN when
     * nothing was stored. Enum valueOf throws IllegalArgumentException if the stored text is not a
     * PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = contextWrapper.getSharedPreferences(
                "com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The action and broadcast strings here and the preference file name start with this text; the
     * extra keys do not.
     */
    public static String getNamePrefix() {
        return "com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.";
    }

    /**
     * Reads the persisted status, so it reflects the last status any instance stored, even after
     * the service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the shared playlist that later EXPAND and SAVE intents work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this, so none of them may run before onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone. Other reads or writes are only marked CANCELLED, not
        // interrupted.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Unlike the loader, the expander is cancelled whenever it is still reading or expanding,
        // whatever the status.
        if (expander != null && (expander.isLoading() || expander.isExpanding())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD: a null or empty file name fails at once with ERROR_LOADING; otherwise the file
            // is read and exactly one of cancelled, loaded or not-loaded is reported.
            if ("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
                // Defaults to one day when the extra is absent; createLoadIntent passes 0, which
                // disables the age check.
                long maxAgeMillisecs = intent.getLongExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is tested first, so a playlist read before the CANCEL arrived
                    // is dropped rather than published.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before AudioService is told, so getCurrentPlaylist already
                        // returns the new playlist inside onPlaylistLoaded.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
                        broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = Audioplayer_1579485171_55a665c53c_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.id;
                    Playlist expandedPlaylist = null;
                    // Each ID defaults to 0 when absent; Resources.getStringArray throws
                    // Resources.NotFoundException for an ID that does not exist.
                    int filesRes = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesRes = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsRes = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesRes = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
                    // A save needs the SAVE_AFTER_EXPANDING flag, and an empty name turns it off.
                    // With a null name the flag still holds and savePlaylist ends in ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL seen before any resources are read ends the expand early with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before expanding, so a CANCEL arriving on the
                            // main thread can reach it mid-run.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                String[] fileNames = res.getStringArray(filesRes);
                                String[] titles = res.getStringArray(titlesRes);
                                String[] descriptions = res.getStringArray(descriptionsRes);
                                String[] trackTypes = res.getStringArray(trackTypesRes);
                                // Carries the description, image, author and media type over, so
                                // expanding does not reset them.
                                expander.description = currentPlaylist.description;
                                expander.imageUri = currentPlaylist.imageUri;
                                expander.author = currentPlaylist.author;
                                expander.mediaType = currentPlaylist.mediaType;
                                // The arrays are passed in the order files, titles, descriptions,
                                // track types.
                                expandedPlaylist = expander
                                        .expand(fileNames, titles, descriptions, trackTypes)
                                        .getPlaylist();
                            }
                        }
                    }
                    // A cancelled expander overrides any playlist it produced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist; the static
                        // field is replaced only below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1579485171_55a665c53c_PlaylistManager.currentPlaylist = expandedPlaylist;
                        broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                        // The save runs after the EXPANDED broadcast, so receivers get
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or an ERROR with ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever the static playlist holds. A null playlist or a null or
                // empty name ends in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here, not in onHandleIntent, because the worker thread is still busy with
            // the running intent. The flags are set on the main thread, then stopSelf stops the
            // service; super still receives the CANCEL intent, and onHandleIntent does nothing for
            // it.
            if ("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.action.CANCEL".equals(action)) {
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

    // The status is persisted so that other components can query it through the static helpers.
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(
                "com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();
            if (ed != null) {
                ed.putString(name, status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // status as soon as this returns.
                ed.commit();
            }
        }
    }

    /**
     * Returns the playlist only if the read succeeded and is fresh enough; every other path
     * returns null and leaves the reason in status. Age runs from the file's last-modified time to
     * the start of the read. With a one-day maximum, a file modified two days earlier has age
     * 172800000 > 86400000 and is STALE. A last-modified time after the start gives a negative
     * age, which is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long loadStart = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled loader that has not failed sets no status here, leaving LOADING for
                // onHandleIntent to replace with CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = loadStart - loader.lastModified;
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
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
        return playlist;
    }

    /**
     * Each path that does not complete a save falls through to ERROR_SAVING and an ERROR broadcast
     * carrying the file name, which may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the loader is swapped, so onDestroy will not mark this write
            // CANCELLED.
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field so a CANCEL or onDestroy can see it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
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

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The status comes from the field, so callers set it before calling. The file name and id are
     * added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579485171_55a665c53c.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

}
