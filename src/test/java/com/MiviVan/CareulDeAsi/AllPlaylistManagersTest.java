/*
 * Runs the same intents through every service whose manifest name ends in "PlaylistManager", using
 * reflection so one test body covers each manager without naming it. For each manager, the static
 * no-argument String method gives the action prefix, the static one-argument PlaylistStatus method
 * reads the status, and the static Playlist field holds the current playlist. The test writes that
 * field directly to set up or clear state between steps. Intents go through Host, which runs
 * onHandleIntent on the test thread and then drains the main looper, so broadcasts land before the
 * asserts. The second test instead delivers a CANCEL through onStartCommand before the queued
 * EXPAND is handled.
 */
package com.MiviVan.CareulDeAsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every playlist manager registered in the manifest, in turn: LOAD of a missing file, EXPAND of
 * the bundled playlist with save, then LOAD of the saved file. Each copy keeps its own action
 * prefix, status reader and static playlist, so those are found by their types.
 */
@RunWith(RobolectricTestRunner.class)
public class AllPlaylistManagersTest {
    /**
     * Extra keys share this single prefix across all managers, while action names take each
     * manager's own prefix.
     */
    private static final String EXTRA = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.";

    @Test
    public void everyManagerLoadsNotFoundThenExpandsAndSavesThenLoadsFresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int managers = 0;
        // Managers are read from the installed package's manifest, so a new one joins the loop
        // without any change here.
        for (ServiceInfo service : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (!service.name.endsWith("PlaylistManager")) {
                continue;
            }
            Class<?> type = Class.forName(service.name);
            String name = type.getSimpleName();
            // Takes the first static String method with no parameters that reflection lists; a
            // second such method would make the pick depend on declaration order.
            String prefix = (String) staticMethod(type, String.class).invoke(null);
            Method status = staticMethod(type, PlaylistStatus.class);
            Field current = null;
            // If a manager declares several static Playlist fields, the last one listed is used.
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == Playlist.class) {
                    current = field;
                }
            }
            assertNotNull(name + " has no static Playlist field", current);
            current.setAccessible(true);
            // Starting from null keeps this manager's run independent of whatever an earlier
            // manager or test left in the field.
            current.set(null, null);
            // A file per manager, such as "AudioplayerPlaylistManager.playlist", so one manager's
            // saved file can never satisfy another's LOAD.
            String filename = name + ".playlist";
            Intent load = new Intent(prefix + "action.LOAD", null, app, type)
                    .putExtra(EXTRA + "FILENAME", filename)
                    .putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);

            run(name, load);
            assertEquals(name + " after LOAD of a missing file", PlaylistStatus.NOT_FOUND, status.invoke(null, app));

            // EXPAND works on the playlist already held in the field, so one is put there first.
            current.set(null, new Playlist("bundled", name));
            // Cleared so that the assertSame below can only pass if the manager itself handed the
            // playlist over.
            AudioService.playlist = null;
            run(name, expandIntent(app, type, prefix)
                    .putExtra(EXTRA + "FILENAME", filename)
                    .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
            assertTrue(name + " saved no " + filename + " after EXPAND (status " + status.invoke(null, app) + ")",
                    app.getFileStreamPath(filename).exists());
            // assertSame checks identity: the audio service must hold the very object the manager
            // expanded.
            assertSame(name + " gave the audio service another playlist than the expanded one",
                    current.get(null), AudioService.playlist);

            // Cleared again so the LOAD has to read the saved file rather than keep the expanded
            // instance.
            current.set(null, null);
            run(name, load);
            assertEquals(name + " after LOAD of the saved file", PlaylistStatus.FRESH, status.invoke(null, app));
            Playlist playlist = (Playlist) current.get(null);
            assertNotNull(name + " has no current playlist after LOAD", playlist);
            List<String> titles = new ArrayList<>();
            for (AudioItem track : playlist.tracks) {
                titles.add(track.title);
            }
            // The expanded tracks must come back from save and reload with the same titles in the
            // same order.
            assertEquals(name + " tracks after LOAD", Arrays.asList("Morning", "River", "Night"), titles);
            current.set(null, null);
            managers++;
        }
        // Fails if the manifest gains or loses a manager, because a dropped one would otherwise
        // pass unnoticed.
        assertEquals("playlist managers in the manifest", 34, managers);
    }

    /**
     * A cancel that reaches the manager before its queued EXPAND ends that EXPAND cancelled, with
     * one error broadcast.
     */
    @Test
    public void everyManagerEndsAnExpandCancelledBeforeItsTurnCancelledWithOneError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceInfo service : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (!service.name.endsWith("PlaylistManager")) {
                continue;
            }
            // buildService needs a Service type; asSubclass throws if a matching name is not a
            // Service.
            Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
            String name = type.getSimpleName();
            String prefix = (String) staticMethod(type, String.class).invoke(null);
            // Each static Playlist field gets a playlist so the EXPAND would have work to do if it
            // were not cancelled.
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == Playlist.class) {
                    field.setAccessible(true);
                    field.set(null, new Playlist("bundled", name));
                }
            }
            // A fresh list per manager, so the count below covers only this manager's errors.
            List<Intent> errors = new ArrayList<>();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    errors.add(intent);
                }
            };
            IntentFilter filter = new IntentFilter(prefix + "broadcast.ERROR");
            // Every category an intent carries must appear in the filter, so broadcasts carrying
            // CATEGORY_DEFAULT would not match without this line.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
            Intent expand = expandIntent(app, type, prefix);
            // Built directly rather than through Host so the test controls the order: the cancel
            // arrives first, as it would on the main thread while the EXPAND waits in the queue.
            Service manager = Robolectric.buildService(type, expand).create().get();
            manager.onStartCommand(new Intent(prefix + "action.CANCEL", null, app, type), 0, 2);
            // onHandleIntent is looked up on the concrete type and made accessible before it is
            // invoked reflectively.
            Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(manager, expand);
            // Drains the posted local broadcasts while the receiver is still registered;
            // unregistering first would lose them.
            Host.idle();
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);

            assertEquals(name, PlaylistStatus.CANCELLED_EXPANDING, staticMethod(type, PlaylistStatus.class).invoke(null, app));
            assertEquals(name + " error broadcasts", 1, errors.size());
        }
    }

    /**
     * Carries the four array resource ids; the caller adds FILENAME and SAVE_AFTER_EXPANDING when
     * needed.
     */
    private static Intent expandIntent(Application app, Class<?> type, String prefix) {
        return new Intent(prefix + "action.EXPAND", null, app, type)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types);
    }

    private static Method staticMethod(Class<?> type, Class<?> returns) {
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
                    && method.getParameterTypes().length == (returns == String.class ? 0 : 1)) {
                method.setAccessible(true);
                return method;
            }
        }
        // Fails with the manager's name rather than a NullPointerException later.
        throw new AssertionError(type.getSimpleName() + " has no static method returning " + returns.getSimpleName());
    }

    private static void run(String name, Intent intent) {
        try {
            Host.start(intent);
            Host.idle();
        } catch (Exception e) {
            throw new AssertionError(name + " threw on " + intent.getAction(),
                    e instanceof InvocationTargetException ? e.getCause() : e);
        }
    }
}
