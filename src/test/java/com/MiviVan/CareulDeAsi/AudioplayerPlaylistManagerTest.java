/*
 * Tests one playlist manager through its public constants and factory methods. Each intent runs
 * through Host, and the single broadcast it ends with is checked for its action, status extra and
 * filename. The stored status is read back with readStatus, and the cancel test builds the service
 * itself so that CANCEL comes before the queued LOAD. setUp clears the static current playlist and
 * listens for five broadcast actions; tearDown removes the listener.
 */
package com.MiviVan.CareulDeAsi;

import static com.MiviVan.CareulDeAsi.AudioplayerPlaylistManager.ACTION_BROADCAST_ERROR;
import static com.MiviVan.CareulDeAsi.AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_EXPANDED;
import static com.MiviVan.CareulDeAsi.AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_LOADED;
import static com.MiviVan.CareulDeAsi.AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_NOT_LOADED;
import static com.MiviVan.CareulDeAsi.AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_SAVED;
import static com.MiviVan.CareulDeAsi.AudioplayerPlaylistManager.EXTRA_FILENAME;
import static com.MiviVan.CareulDeAsi.AudioplayerPlaylistManager.EXTRA_MAX_AGE_MILLISECS;
import static com.MiviVan.CareulDeAsi.AudioplayerPlaylistManager.EXTRA_STATUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerPlaylistManagerTest {
    /**
     * A name inside the app's files directory, as used by openFileOutput and getFileStreamPath.
     */
    private static final String FILENAME = "playlist";
    /**
     * One hour in ms, which is 3600000; the stale test ages the file by two hours against this
     * one-hour limit.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    /** Where the manager keeps its status, as its documentation gives it. */
    private static final String PREF = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_f5ea51f837.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() {
        // The static current playlist outlives a test; clearing it means EXPAND and SAVE start
        // with nothing loaded.
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        IntentFilter filter = new IntentFilter(ACTION_BROADCAST_PLAYLIST_LOADED);
        filter.addAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
        filter.addAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        filter.addAction(ACTION_BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);  // The manager's broadcasts carry it
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void loadingAMissingFileIsNotLoadedWithNotFound() throws Exception {
        Intent broadcast = handle(AudioplayerPlaylistManager.createLoadIntent(app, FILENAME));

        assertEquals(ACTION_BROADCAST_PLAYLIST_NOT_LOADED, broadcast.getAction());
        assertEquals(PlaylistStatus.NOT_FOUND.name(), broadcast.getStringExtra(EXTRA_STATUS));
        assertEquals(FILENAME, broadcast.getStringExtra(EXTRA_FILENAME));
        assertEquals(PlaylistStatus.NOT_FOUND, AudioplayerPlaylistManager.readStatus(app));
    }

    @Test
    public void loadingAFileOlderThanTheMaxAgeIsNotLoadedAsStale() throws Exception {
        savePlaylistFile();
        // setLastModified returns false when it cannot change the time, so the assert stops the
        // test before a misleading STALE check. Now minus 2 h is older than the 1 h limit.
        assertTrue(app.getFileStreamPath(FILENAME).setLastModified(System.currentTimeMillis() - 2 * HOUR));
        Intent load = AudioplayerPlaylistManager.createLoadIntent(app, FILENAME)
                .putExtra(EXTRA_MAX_AGE_MILLISECS, HOUR);

        Intent broadcast = handle(load);

        assertEquals(ACTION_BROADCAST_PLAYLIST_NOT_LOADED, broadcast.getAction());
        assertEquals(PlaylistStatus.STALE.name(), broadcast.getStringExtra(EXTRA_STATUS));
    }

    @Test
    public void loadingAnUnreadableFileEndsInErrorLoading() throws Exception {
        try (FileOutputStream out = app.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
            // Bytes that are not a saved playlist, so the read fails rather than finding nothing.
            out.write("not a serialized playlist".getBytes("UTF-8"));
        }

        Intent broadcast = handle(AudioplayerPlaylistManager.createLoadIntent(app, FILENAME));

        // The manager reports a failed read through the not-loaded broadcast, carrying the status.
        assertEquals(ACTION_BROADCAST_PLAYLIST_NOT_LOADED, broadcast.getAction());
        assertEquals(PlaylistStatus.ERROR_LOADING.name(), broadcast.getStringExtra(EXTRA_STATUS));
        assertEquals(PlaylistStatus.ERROR_LOADING, AudioplayerPlaylistManager.readStatus(app));
    }

    @Test
    public void expandingOrSavingWithNothingLoadedBroadcastsAnError() throws Exception {
        // setUp left no playlist, so EXPAND has nothing to expand.
        Intent expanded = handle(managerIntent("action.EXPAND"));
        assertEquals(ACTION_BROADCAST_ERROR, expanded.getAction());
        assertEquals(PlaylistStatus.ERROR_EXPANDING.name(), expanded.getStringExtra(EXTRA_STATUS));

        Intent saved = handle(managerIntent("action.SAVE").putExtra(EXTRA_FILENAME, FILENAME));
        assertEquals(ACTION_BROADCAST_ERROR, saved.getAction());
        assertEquals(PlaylistStatus.ERROR_SAVING.name(), saved.getStringExtra(EXTRA_STATUS));
        // A failed SAVE writes no file.
        assertFalse(app.getFileStreamPath(FILENAME).exists());
    }

    @Test
    public void cancelBeforeTheQueuedLoadIsHandledEndsCancelledLoading() throws Exception {
        savePlaylistFile();  // Without the cancel this load would succeed
        Intent load = AudioplayerPlaylistManager.createLoadIntent(app, FILENAME);
        // Built directly so that create runs without handling the load yet.
        AudioplayerPlaylistManager manager =
                Robolectric.buildService(AudioplayerPlaylistManager.class, load).create().get();

        // The system delivers the cancel through onStartCommand on the main thread while the
        // load waits in the queue; the worker thread then handles the load.
        manager.onStartCommand(managerIntent("action.CANCEL"), 0, 2);
        manager.onHandleIntent(load);
        // Checked before the broadcasts go out, as other receivers may act on them.
        assertNull(AudioplayerPlaylistManager.getCurrentPlaylist());
        Host.idle();

        // Exactly one broadcast: the cancelled load sends nothing besides its error.
        assertEquals(1, broadcasts.size());
        Intent broadcast = broadcasts.get(0);
        assertEquals(ACTION_BROADCAST_ERROR, broadcast.getAction());
        assertEquals(PlaylistStatus.CANCELLED_LOADING.name(), broadcast.getStringExtra(EXTRA_STATUS));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, AudioplayerPlaylistManager.readStatus(app));
    }

    @Test
    public void statusReadersFollowTheStoredStatus() {
        // No status has been stored yet in this test, so the reader reports UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, AudioplayerPlaylistManager.readStatus(app));
        for (PlaylistStatus status : PlaylistStatus.values()) {
            // commit writes synchronously, so the readers below see the new value at once.
            app.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                    .putString(PREF_STATUS, status.name()).commit();
            // Expected flags: EXPANDING sets all three, LOADING only isLoading, SAVING only
            // isSaving, and every other status sets none.
            boolean expanding = status == PlaylistStatus.EXPANDING;

            assertEquals(status, AudioplayerPlaylistManager.readStatus(app));
            assertEquals(status.name(), expanding || status == PlaylistStatus.LOADING,
                    AudioplayerPlaylistManager.isLoading(app));
            assertEquals(status.name(), expanding, AudioplayerPlaylistManager.isExpanding(app));
            assertEquals(status.name(), expanding || status == PlaylistStatus.SAVING,
                    AudioplayerPlaylistManager.isSaving(app));
        }
    }

    /** Runs the intent as the worker thread would and returns the single broadcast it ends with. */
    private Intent handle(Intent intent) throws Exception {
        // Cleared so only this intent's broadcasts are counted.
        broadcasts.clear();
        Host.start(intent);
        Host.idle();
        // The message prints what did arrive when the count is not one.
        assertEquals(String.valueOf(broadcasts), 1, broadcasts.size());
        return broadcasts.get(0);
    }

    private Intent managerIntent(String action) {
        // Action names are the manager's prefix plus a suffix such as "action.EXPAND".
        return new Intent(AudioplayerPlaylistManager.getActionPrefix() + action, null, app,
                AudioplayerPlaylistManager.class);
    }

    private void savePlaylistFile() throws Exception {
        // Writes a readable playlist file, so a LOAD of it would succeed.
        new Playlist.PlaylistLoader(new Playlist("id", "title")).save(app, FILENAME);
    }
}
