/*
 * Asks the playlist manager for the saved playlist, expands the bundled one from resource arrays
 * when none is saved, and fills a grid with the tracks. Tapping a track hands it to the
 * downloader, and a finished download plays through one MediaPlayer. Info reads the tapped track's
 * tags on a worker thread behind a progress dialog, then shows them in dialog 2. Helper callbacks
 * share the info fields, errorMessage and infoDialogShowing, and refreshControls derives the Info
 * button and status line from them after each change.
 */
package com.MiviVan.CareulDeAsi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: its playlist's tracks in a grid, with a status line and an Info control above
 * them. Tapping a track loads it into the audio cache and plays it; Info shows the tapped track's
 * tags in dialog 2, while dialog 3 shows that they are being read.
 */
public class AudioPlayerActivity extends Activity {
    /**
     * The bundled playlist is saved to and loaded from this file in the app's files.
     */
    static final String PLAYLIST_FILENAME = "playlist";
    /**
     * Each playlist shown picks its cache file by id, so the bundled playlist uses
     * audio_cache_bundled.
     */
    static final String PLAYLIST_ID = "bundled";

    /**
     * The track info callbacks fill these fields, and prepareTrackInfoDialog formats them together
     * into infoText.
     */
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoGenre = "";
    String infoComment = "";
    String infoDescription = "";
    /**
     * True while dialog 2 is up; it keeps Info disabled, and the dialog's dismiss listener clears
     * it.
     */
    boolean infoDialogShowing;
    /**
     * Null means no error; when set, it takes the status line ahead of the playing track.
     */
    String errorMessage;

    /**
     * The text dialog 2 displays, read both when the dialog is created and each time it is
     * prepared.
     */
    private String infoText = "";
    private TextView statusLine;
    private Button infoButton;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The tapped track, its loaded file (null until it is loaded) and the track playing.
     */
    private AudioItem currentItem;
    private TrackResult currentTrack;
    private AudioItem playingItem;
    private Thread infoLookup;
    private TrackDownloader downloader;
    private final List<AudioItem> tracks = new ArrayList<>();
    private final TrackAdapter adapter = new TrackAdapter();
    private LocalBroadcastManager broadcastManager;

    /**
     * LOADED and EXPANDED show the current playlist and NOT_LOADED starts the bundled expansion;
     * SAVED and ERROR reach only the refresh below.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                expandBundledPlaylist();
            } else if (AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_LOADED.equals(action)
                    || AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                showPlaylist(AudioplayerPlaylistManager.getCurrentPlaylist());
            }
            // Every broadcast refreshes the controls, since the status line may show the playlist
            // status.
            refreshControls(AudioPlayerActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusLine = new TextView(this);
        layout.addView(statusLine);
        infoButton = new Button(this);
        infoButton.setText(R.string.info);
        infoButton.setOnClickListener(view -> showTrackInfo());
        layout.addView(infoButton);
        RecyclerView trackList = new RecyclerView(this);
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        trackList.setAdapter(adapter);
        layout.addView(trackList);
        setContentView(layout);

        downloader = new TrackDownloader(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter(AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_LOADED);
        filter.addAction(AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_EXPANDED);
        filter.addAction(AudioplayerPlaylistManager.ACTION_BROADCAST_PLAYLIST_SAVED);
        filter.addAction(AudioplayerPlaylistManager.ACTION_BROADCAST_ERROR);
        // Broadcasts carrying CATEGORY_DEFAULT, as the cache services' replies do, match only
        // filters that list it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(playlistReceiver, filter);

        startService(AudioplayerPlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME));
        refreshControls(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps playlist broadcasts from calling showPlaylist on the released
        // downloader.
        broadcastManager.unregisterReceiver(playlistReceiver);
        downloader.release();
        stopTrackInfoLookup(this);
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The activity keeps a created dialog for each id until removeDialog, so this runs once
        // per id; onPrepareDialog refreshes the text of dialog 2.
        if (id == 2) {
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            dialog.setOnDismissListener(d -> {
                infoDialogShowing = false;
                refreshControls(this);
            });
            return dialog;
        } else if (id == 3) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.reading_track_info));
            // Not cancelable, so it stays up until the code removes it with removeDialog(3).
            dialog.setCancelable(false);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // A reused dialog 2 would otherwise keep the text of the first track shown.
        if (id == 2) {
            ((AlertDialog) dialog).setMessage(infoText);
        }
    }

    /**
     * Reads the tapped track's tags from its loaded file on a worker thread; a track that is not
     * loaded shows its title and description only.
     */
    private void showTrackInfo() {
        // Copied into finals so the lookup uses the track tapped when Info was pressed, even if
        // another is tapped meanwhile.
        final AudioItem item = currentItem;
        final TrackResult track = currentTrack;
        if (item == null) {
            return;
        }
        showDialog(3);
        if (track == null) {
            // Called from the click listener on the UI thread, so runOnUiThread runs the runnable
            // at once.
            runOnUiThread(new ApplyTrackInfoRunnable(this, item));
            return;
        }
        // Any earlier lookup is interrupted and dropped before the new thread is stored.
        stopTrackInfoLookup(this);
        infoLookup = new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(track.file.getPath());
                TrackInfo info = new TrackInfo();
                // extractMetadata returns null for a tag the file lacks, so these fields may be
                // null.
                info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                // Dialogs and views are touched only on the UI thread, so the result is posted
                // there.
                runOnUiThread(() -> new TrackInfoReadCallback(this, item).onTrackInfo(info));
            } catch (RuntimeException e) {
                // setDataSource throws IllegalArgumentException for a path it cannot open, which
                // lands here.
                runOnUiThread(new UnableToGetTrackInfoRunnable(this));
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        });
        infoLookup.start();
    }

    /**
     * No saved playlist: the bundled one is expanded from its arrays and saved for the next start.
     */
    private void expandBundledPlaylist() {
        // The current playlist is set, with PLAYLIST_ID and the app's name, before the expand
        // request is sent.
        AudioplayerPlaylistManager.setCurrentPlaylist(new Playlist(PLAYLIST_ID, getString(R.string.app_name)));
        // The action is the manager's prefix followed by action.EXPAND, sent explicitly to the
        // manager class.
        Intent intent = new Intent(AudioplayerPlaylistManager.getActionPrefix() + "action.EXPAND", null,
                this, AudioplayerPlaylistManager.class);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(intent);
    }

    /**
     * The audio cache file follows the playlist shown.
     */
    private void showPlaylist(Playlist playlist) {
        // Cleared before the null check, so a null playlist empties the grid but leaves the cache
        // file as it was.
        tracks.clear();
        if (playlist != null) {
            tracks.addAll(playlist.tracks);
            downloader.switchCache("audio_cache_" + playlist.id);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the tapped track into the audio cache; handleTrackResult plays it once it is there.
     */
    private void playTrack(AudioItem item) {
        // currentTrack stays null until this tap's result arrives, so Info meanwhile takes the
        // no-file path; clearing errorMessage lets the status line fall back to the playing track
        // or playlist status.
        currentItem = item;
        currentTrack = null;
        errorMessage = null;
        final TrackDownloadCallback callback = new TrackDownloadCallback(this, item);
        // Failures also refresh the controls so a new errorMessage shows; results go to the
        // callback alone.
        downloader.download(item, new TrackDownloader.DownloadListener() {
            @Override
            public void onResult(TrackResult trackResult) {
                callback.onResult(trackResult);
            }

            @Override
            public void onFailure(String message, int code) {
                callback.onFailure(message, code);
                refreshControls(AudioPlayerActivity.this);
            }
        });
        refreshControls(this);
    }

    /**
     * Plays the loaded file of a track.
     */
    static void handleTrackResult(AudioPlayerActivity activity, AudioItem item, TrackResult trackResult) {
        // A reference comparison: a late result for an earlier tap still plays but does not
        // replace currentTrack, so Info keeps reading the file of the track last tapped.
        if (item == activity.currentItem) {
            activity.currentTrack = trackResult;
        }
        try {
            // reset returns the player to its idle state from any state, and setDataSource is
            // accepted only in that state.
            activity.mediaPlayer.reset();
            activity.mediaPlayer.setDataSource(trackResult.file.getPath());
            activity.mediaPlayer.prepare();
            activity.mediaPlayer.start();
            activity.playingItem = item;
            activity.errorMessage = null;
        } catch (IOException | RuntimeException e) {
            activity.playingItem = null;
            activity.errorMessage = activity.getString(R.string.unable_to_play, item.title);
        }
        refreshControls(activity);
    }

    /**
     * Puts the info fields into dialog 2.
     */
    static void prepareTrackInfoDialog(AudioPlayerActivity activity) {
        activity.infoText = activity.getString(R.string.track_info_text, activity.infoTitle,
                activity.infoArtist, activity.infoAlbum, activity.infoGenre, activity.infoComment,
                activity.infoDescription);
    }

    /**
     * Ends the running tag lookup.
     */
    static void stopTrackInfoLookup(AudioPlayerActivity activity) {
        if (activity.infoLookup != null) {
            // interrupt only sets the thread's flag and does not wait for the thread to end.
            activity.infoLookup.interrupt();
            activity.infoLookup = null;
        }
    }

    /**
     * Refreshes the Info control and the status line: the error message, else the track playing,
     * else the playlist's status.
     */
    static void refreshControls(AudioPlayerActivity activity) {
        // Enabled only with a tapped track and no info dialog up, so Info cannot open a second
        // dialog.
        activity.infoButton.setEnabled(activity.currentItem != null && !activity.infoDialogShowing);
        // Example: with no error and playingItem titled Intro, the now_playing string is formatted
        // with Intro; with neither, the name of the playlist status enum is shown.
        activity.statusLine.setText(activity.errorMessage != null ? activity.errorMessage
                : activity.playingItem != null
                ? activity.getString(R.string.now_playing, activity.playingItem.title)
                : AudioplayerPlaylistManager.readStatus(activity).name());
    }

    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AudioItem item = tracks.get(position);
            ((TextView) holder.itemView).setText(item.title);
            // Holders are recycled across positions, so each bind sets the click listener again
            // with this position's item.
            holder.itemView.setOnClickListener(view -> playTrack(item));
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
