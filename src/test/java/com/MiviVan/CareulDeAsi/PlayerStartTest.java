/*
 * Starts the player screen twice and checks what each start shows. The first start must show a
 * screen beginning with "SAVED" that lists the three bundled tracks in order, and it must leave
 * the playlist file in the app's files folder. After that activity is destroyed and the current
 * playlist is cleared again, a second start must show "FRESH" with the same three titles. setUp
 * binds the cache service before the test, and tearDown destroys it afterwards.
 */
package com.MiviVan.CareulDeAsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerStartTest {
    private AudioCacheService cache;

    @Before
    public void setUp() {
        // Clears the static current playlist so the first start holds no playlist left over from
        // another test.
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        cache = Host.bind(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        cache.onDestroy();
    }

    @Test
    public void firstStartExpandsAndSavesTheBundledPlaylistAndALaterStartLoadsIt() throws Exception {
        ActivityController<AudioPlayerActivity> first = Robolectric.buildActivity(AudioPlayerActivity.class).setup();
        Host.serve();
        String screen = screen(first.get());
        assertTrue(screen, screen.startsWith("SAVED\n"));
        assertTrue(screen, screen.contains("Morning\nRiver\nNight\n"));
        assertTrue(first.get().getFileStreamPath(AudioPlayerActivity.PLAYLIST_FILENAME).exists());
        first.pause().stop().destroy();

        // Cleared again so the later start cannot reuse the playlist that the first start set.
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        ActivityController<AudioPlayerActivity> later = Robolectric.buildActivity(AudioPlayerActivity.class).setup();
        Host.serve();
        screen = screen(later.get());
        assertTrue(screen, screen.startsWith("FRESH\n"));
        assertTrue(screen, screen.contains("Morning\nRiver\nNight\n"));
        later.pause().stop().destroy();
    }

    /**
     * Calls Host.idle before Host.screen, so the text reflects the screen after idling and not
     * before.
     */
    private static String screen(Activity activity) {
        Host.idle();
        return Host.screen(activity.findViewById(android.R.id.content));
    }
}
