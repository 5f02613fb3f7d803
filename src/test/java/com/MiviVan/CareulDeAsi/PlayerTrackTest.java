/*
 * Runs the player screen against a TrackServer on a free loopback port that serves one 5000-byte
 * good.mp3, while the saved playlist also names gone.mp3, which the server lacks. setUp writes the
 * file, starts the server, saves the two-track playlist through the cache service, deletes any
 * cached copy of the good track, and only then starts the activity. tearDown undoes these steps in
 * reverse. The helpers tap a row, press the info button, read the status text and fetch the
 * showing info dialog. The tests cover playing, a 404 failure, the info dialog built from tags,
 * and a failing tag read.
 */
package com.MiviVan.CareulDeAsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * The player screen with a saved playlist of two tracks served on this machine: one the server
 * has, one it has not.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTrackTest {
    /**
     * TemporaryFolder gives each test a fresh folder and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TrackServer server;
    private AudioCacheService cache;
    private ActivityController<AudioPlayerActivity> controller;
    private AudioPlayerActivity activity;
    private String good;

    @Before
    public void setUp() throws Exception {
        Files.write(folder.newFile("good.mp3").toPath(), new byte[5000]);
        // Port 0 lets the system pick a free port, so the URLs can only be built after getPort
        // reports the chosen one.
        server = new TrackServer(folder.getRoot(), 0);
        String host = "http://127.0.0.1:" + server.getPort() + "/";
        good = host + "good.mp3";
        Playlist playlist = new Playlist("served", "Served");
        playlist.tracks.add(new AudioItem(good, "Good", "A track the server has", "mp3"));
        playlist.tracks.add(new AudioItem(host + "gone.mp3", "Gone", "A track it has not", "mp3"));
        cache = Host.bind(AudioCacheService.class);
        // The playlist is saved before the activity is built, so setup finds it under the
        // activity's playlist filename.
        new Playlist.PlaylistLoader(playlist).save(cache, AudioPlayerActivity.PLAYLIST_FILENAME);
        // Deletes the file at the cache path computed for the good URL, so tapping it must
        // download it again.
        new File(new AudioCacheMap(1, null).createItemPath(good)).delete();
        // Lets the shadow player accept any data source, reporting a 1000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        controller = Robolectric.buildActivity(AudioPlayerActivity.class).setup();
        activity = controller.get();
        Host.serve();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        cache.onDestroy();
        server.close();
    }

    /**
     * Row index 0 is Good and 1 is Gone, following the playlist order.
     */
    private void tap(int track) throws Exception {
        Host.find(activity.findViewById(android.R.id.content), RecyclerView.class).getChildAt(track).performClick();
        Host.serve();
    }

    /**
     * Nothing is served or idled here; callers wait afterwards with await or idle.
     */
    private void openInfo() throws Exception {
        Host.find(activity.findViewById(android.R.id.content), Button.class).performClick();
    }

    private String statusLine() {
        return Host.find(activity.findViewById(android.R.id.content), TextView.class).getText().toString();
    }

    /**
     * Fails unless the latest dialog is a showing info dialog, then returns its message.
     */
    private static String shownInfo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("dialog 2 is not showing", isInfo(dialog) && dialog.isShowing());
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /**
     * Dialog 2; dialog 3 is a ProgressDialog.
     */
    private static boolean isInfo(Dialog dialog) {
        // ProgressDialog extends AlertDialog, so the AlertDialog check alone would also match the
        // progress dialog.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog);
    }

    @Test
    public void aTappedTrackPlaysAndAFailedOneShowsItsMessage() throws Exception {
        tap(0);
        assertEquals("Playing Good", statusLine());
        assertTrue(new File(cache.getItemPath(good)).exists());

        tap(1);
        // The server's 404 for the missing gone.mp3 ends up in the status line.
        assertTrue(statusLine(), statusLine().startsWith("Unable to download http://127.0.0.1:"));
        assertTrue(statusLine(), statusLine().contains("gone.mp3: 404"));
    }

    @Test
    public void infoShowsTheTagsReadFromTheDownloadedTrack() throws Exception {
        tap(0);
        String path = new File(cache.getItemPath(good)).getPath();
        // The tags are keyed by the downloaded file's path, so they must be added after tap(0) has
        // put the file in the cache.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, "Ambient");

        openInfo();
        Host.await(() -> isInfo(ShadowDialog.getLatestDialog()));
        // Expected layout: the playlist title, the three tags, an empty Comment, then the playlist
        // description on its own line.
        assertEquals("Title: Good\nArtist: The Artist\nAlbum: The Album\nGenre: Ambient\nComment: \n"
                + "A track the server has", shownInfo());
    }

    @Test
    public void infoOfATrackNotDownloadedAfterAnotherShowsItsTitleAndDescriptionOnly() throws Exception {
        tap(0);
        openInfo();
        Host.await(() -> isInfo(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after the first info dialog is closed, so the next dialog found is the one for
        // Gone.
        Host.idle();

        tap(1);
        openInfo();
        Host.idle();
        // Gone never downloads, so no tags are read; only the title and description come from the
        // playlist.
        assertEquals("Title: Gone\nArtist: \nAlbum: \nGenre: \nComment: \nA track it has not", shownInfo());
    }

    @Test
    public void aFailingReadShowsTheToastAndNoInfo() throws Exception {
        tap(0);
        // Registers an IllegalArgumentException for the cached file's data source, so the tag read
        // throws.
        ShadowMediaMetadataRetriever.addException(
                DataSource.toDataSource(new File(cache.getItemPath(good)).getPath()), new IllegalArgumentException());

        openInfo();
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // Neither the progress dialog nor any info dialog may still be showing after the failed
        // read.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
