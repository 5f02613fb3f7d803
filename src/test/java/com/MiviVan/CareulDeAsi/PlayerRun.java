package com.MiviVan.CareulDeAsi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

/**
 * The README's run command: starts the player screen under Robolectric, the host, with the track
 * host's stand-in (stubs/TrackServer) serving the bundled playlist's tracks on localhost:18080,
 * taps the first track, opens its track info and prints what the screen shows at each step.
 * Robolectric's media player and tag reader take the media data that this run gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRun {
    @Test
    public void run() throws Exception {
        File root = Files.createTempDirectory("tracks").toFile();
        new File(root, "tracks").mkdir();
        for (String track : new String[] {"morning", "river", "night"}) {
            Files.write(new File(root, "tracks/" + track + ".mp3").toPath(), new byte[20000]);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        try (TrackServer server = new TrackServer(root, 18080)) {
            AudioCacheService cache = Host.bind(AudioCacheService.class);
            AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class).setup().get();
            Host.serve();
            View screen = activity.findViewById(android.R.id.content);
            System.out.println("== The player screen\n" + Host.screen(screen));

            Host.find(screen, RecyclerView.class).getChildAt(0).performClick();
            Host.serve();
            System.out.println("== After tapping the first track\n" + Host.screen(screen));

            String path = cache.getItemPath(activity.getResources().getStringArray(R.array.playlist_files)[0]);
            System.out.println("== Played from the audio cache\n" + path + "\n");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Field Recordings");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Days");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, "Ambient");
            Host.find(screen, Button.class).performClick();
            Host.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            Dialog info = ShadowDialog.getLatestDialog();
            System.out.println("== Track info (dialog 2)\n" + shadowOf((AlertDialog) info).getTitle()
                    + "\n" + shadowOf((AlertDialog) info).getMessage());
        }
    }
}
