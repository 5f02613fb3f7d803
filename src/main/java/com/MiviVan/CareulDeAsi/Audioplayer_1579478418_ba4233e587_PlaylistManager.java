/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file, EXPAND builds
 * a fuller playlist from string-array resources, and SAVE writes the current one. The last loaded
 * or expanded playlist is held in a static field that all three actions share. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so other components can
 * poll it through readStatus, isLoading, isExpanding and isSaving. Results reach receivers as
 * local broadcasts with filename, playlist id or status extras. CANCEL is acted on in
 * onStartCommand, outside the worker queue, by flagging the service and cancelling any running
 * loader or expander.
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

public class Audioplayer_1579478418_ba4233e587_PlaylistManager extends IntentService {
	// request action
	public static final String ACTION_LOAD = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager.action.LOAD";
	public static final String ACTION_CANCEL = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager.action.SAVE";

	// request extras
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// broadcast action
	public static final String BROADCAST_PLAYLIST_LOADED = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager.broadcast.ERROR";

	// broadcast extras
	public static final String EXTRA_PLAYLIST_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID";

	// error extras
	public static final String EXTRA_STATUS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";

	private static final String PREFERENCES_FILE = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager";
	private static final String PREFERENCES_FIELD_STATUS = "STATUS";

	private static final String PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ba4233e587.PlaylistManager.";
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread; it is set only by CANCEL and never cleared for this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * The last value set by setStatus. Error and not-loaded broadcasts report its name, so it must
	 * be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * EXPAND and SAVE both read this, so they only succeed after a LOAD, an earlier expansion or
	 * setLoadedPlaylist has filled it.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1579478418_ba4233e587_PlaylistManager() {
		super("Audioplayer_1579478418_ba4233e587_PlaylistManager");
	}

	/**
	 * Builds a LOAD request with a max age of 0, which turns off the staleness check in load, so
	 * an existing file is accepted whatever its age.
	 */
	static Intent loadIntent(
			Context context,
			String filename) {

		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478418_ba4233e587_PlaylistManager.class);
		intent.putExtra(Audioplayer_1579478418_ba4233e587_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Audioplayer_1579478418_ba4233e587_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns null when loading is cancelled, fails, finds a stale file, or hits an I/O error.
	 * A loader failure without an exception sets ERROR_LOADING.
	 */
	private Playlist load(
			String filename,
			long maxAgeMillis) {

		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return playlist;

		try {
			// Taken before reading, so the time spent loading does not count toward the playlist's
			// age.
			long now = System.currentTimeMillis();

			// read the playlist file
			loader.load(
					this,
					filename);

			// A cancelled load leaves the status at LOADING; onHandleIntent then sees the
			// cancelled loader and sets CANCELLED_LOADING.
			if (loader.isCancelled()) {
				// loading cancelled

			} else if (loader.hasFailed()) {
				// loading error
				setStatus(PlaylistStatus.ERROR_LOADING);

			} else {
				// check age
				long playlistAge = now - loader.lastModified;
				// Applies only for a positive max age. With a max age of 60000 and a file modified
				// 90000 ms ago, the age exceeds it, so the result is STALE; a modification time in
				// the future gives a negative age and is also STALE.
				if (maxAgeMillis > 0
						&& (playlistAge < 0 || playlistAge > maxAgeMillis)) {
					// playlist stale
					setStatus(PlaylistStatus.STALE);

				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);

				}
			}

		} catch (FileNotFoundException e) {
			// Must precede the IOException catch because FileNotFoundException is its subclass; in
			// the reverse order this catch would not compile.
			setStatus(PlaylistStatus.NOT_FOUND);

		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored; a stored string that is not a PlaylistStatus
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = wrapper.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			// check if a status was stored
			if (prefs.contains(PREFERENCES_FIELD_STATUS)) {

				String statusName = prefs.getString(
						PREFERENCES_FIELD_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}

		return status;
	}

	public static String prefix() {
		return PREFIX;
	}

	static void setLoadedPlaylist(Playlist p) {
		loadedPlaylist = p;
	}

	/**
	 * A null playlist or a null or empty filename ends as ERROR_SAVING with an error broadcast
	 * before any write is tried. On success the status becomes SAVED and a saved broadcast carries
	 * the filename.
	 */
	private void save(
			Playlist p,
			String filename) {

		if (p == null
				|| filename == null
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		loader = new Playlist.PlaylistLoader(p);
		if (loader == null)
			return;

		try {
			loader.save(
					this,
					filename);

			// saved
			setStatus(PlaylistStatus.SAVED);

			// broadcast saved playlist
			broadcastSaved(filename);

		} catch (IOException e) {
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * putStatus uses commit, which writes synchronously, so the stored status is already current
	 * when a following broadcast is received.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		putStatus(PREFERENCES_FIELD_STATUS, status);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Always carries the current status name; filename and playlist id are attached only when
	 * non-null, so receivers must handle either being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as saving as well as loading, since an expansion can end with a save.
	 */
	static boolean isSaving(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels work still running when the service is destroyed, for example after stopSelf from
	 * CANCEL. A loader is left alone while the status is SAVING, but a loading or expanding
	 * expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
				&& (expander.isLoading() || expander.isExpanding())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)	{
			return;
		}

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			String filename;
			long maxAge;
			final Playlist playlist;

			// Set first, so pollers see LOADING for the whole request, including the early error
			// path below.
			setStatus(PlaylistStatus.LOADING);

			// The default max age applies only when the extra is absent; loadIntent always
			// supplies 0.
			filename = intent.getStringExtra(EXTRA_FILENAME);
			// defaults to one day
			maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

			if (filename == null
					|| "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			playlist = load(
					filename,
					maxAge);

			// Any of the three cancel signals overrides a loaded result, since CANCEL may arrive
			// from the main thread while load was running.
			if (cancelled
					|| (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			if (playlist != null) {

				if (playlist != null) {
					// broadcast loaded playlist
					Intent resultIntent = new Intent();
					resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Stored before the broadcast, so a receiver calling getLoadedPlaylist already
					// gets this playlist.
					Audioplayer_1579478418_ba4233e587_PlaylistManager.loadedPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);

					resultIntent.putExtra(EXTRA_FILENAME, filename);
					resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					broadcastManager.sendBroadcast(resultIntent);
				}

				return;
			}

			// broadcast that the playlist was not loaded
			Intent resultIntent = new Intent();
			resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// The status tells receivers why loading stopped: STALE, NOT_FOUND or ERROR_LOADING.
			resultIntent.putExtra(EXTRA_STATUS, status.name());
			resultIntent.putExtra(EXTRA_FILENAME, filename);

			broadcastManager.sendBroadcast(resultIntent);

		} else if (ACTION_EXPAND.equals(action)) {
			String filename;
			int filesResId;
			int titlesResId;
			int descriptionsResId;
			int trackTypesResId;
			boolean saveAfter;
			final Playlist playlist;

			// Stays EXPANDING while resources are read, so isLoading and isSaving both report
			// true.
			setStatus(PlaylistStatus.EXPANDING);

			// With no playlist held, expansion fails as ERROR_EXPANDING, and the error broadcast
			// carries neither a filename nor an id.
			playlist = loadedPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = playlist.id;

			filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename disables saving but a missing one does not, so setting the flag
			// without a filename ends with save reporting ERROR_SAVING.
			saveAfter = !"".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist expandedPlaylist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;

			} else if (playlist != null) {
				// expand playlist with resources
				Resources resources = getResources();

				if (resources != null) {

					expander = new Playlist.PlaylistExpander(
							playlist.id, playlist.title);

					if (expander != null) {
						// get resources to expand playlist
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);

						// expand
						expander.imageUri = playlist.imageUri;
						expander.mediaType = playlist.mediaType;
						expander.author = playlist.author;
						expander.description = playlist.description;
						expandedPlaylist = expander
								.expand(files, titles, descriptions, trackTypes).getPlaylist();
					}
				}
			}

			// A cancel during expansion discards the result, even a non-null one.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (expandedPlaylist != null) {
				// consume expanded playlist
				setStatus(PlaylistStatus.EXPANDED);

				AudioService.onPlaylistExpanded(expandedPlaylist);

				if (expandedPlaylist != null) {
					// broadcast expanded playlist
					Intent resultIntent = new Intent();
					resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Replaces the held playlist, so a later SAVE or EXPAND works on the expanded
					// one.
					Audioplayer_1579478418_ba4233e587_PlaylistManager.loadedPlaylist = expandedPlaylist;

					resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

					broadcastManager.sendBroadcast(resultIntent);
				}

				if (saveAfter) {
					save(
							expandedPlaylist,
							filename);
				}

			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}

		} else if (ACTION_SAVE.equals(action)) {
			// save playlist
			String filename;
			Playlist playlist;

			setStatus(PlaylistStatus.SAVING);

			playlist = Audioplayer_1579478418_ba4233e587_PlaylistManager.loadedPlaylist;
			filename = intent.getStringExtra(EXTRA_FILENAME);

			save(playlist, filename);

		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand

		}
	}

	@Override
	public int onStartCommand(
			Intent intent,
			int flags,
			int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// This runs on the main thread before the intent is queued, so CANCEL can flag the
			// work the worker thread is doing now; super still queues the cancel intent, and
			// onHandleIntent ignores it.
			if (ACTION_CANCEL.equals(action)) {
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
}
