/*
 * Loads, expands and saves playlists on the IntentService worker thread and reports each outcome
 * through local broadcasts. onHandleIntent dispatches by action: LOAD reads a file through a
 * PlaylistLoader and checks its age, EXPAND builds a new playlist from four string-array resources
 * around the static shared playlist, and SAVE writes the shared playlist to a file. Every step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so other
 * components can poll progress through readStatus and the isExpanding, isLoading and isSaving
 * helpers. A CANCEL intent is caught in onStartCommand on the main thread, where it sets a flag
 * and marks the current loader and expander as cancelled. Successful loads and expansions replace
 * the static shared playlist, which later expand and save requests read.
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

public class Audioplayer_1579478417_982362fb79_PlaylistManager extends IntentService {

	private static final String PACKAGE_PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_982362fb79.PlaylistManager.";
	private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
	private static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID";
	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
	private static final String SHARED_PREFERENCES_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_982362fb79.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread; setStatus keeps this field equal to the persisted value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds whichever loader was made last, the reader from loadPlaylist or the writer from
	 * savePlaylist, so a cancel reaches whichever one is current.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives this service instance and is shared with callers of
	 * getSharedPlaylist and setSharedPlaylist in the same process.
	 */
	private static Playlist sharedPlaylist;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1579478417_982362fb79_PlaylistManager() {
		super("Audioplayer_1579478417_982362fb79_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file however old it is; intents without this
	 * extra fall back to a one-day limit in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478417_982362fb79_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored string that is not a constant
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = c.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null && settings.contains(KEY_STATUS))
			status = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}

	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		// EXPANDING also counts as loading here and as saving in isSaving, since an expansion may
		// be followed by a save.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running loader is marked CANCELLED only outside SAVING. During a save, the
		// loader field holds the writer created in savePlaylist.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving())
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isLoading() || expander.isExpanding())
				expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra the limit is 86400000 ms, one day; createLoadIntent always passes
				// 0, which turns the age check off.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Checked after loading returns, so a cancel overrides any result; the expander
				// test also catches an expander left cancelled by an earlier expansion in this
				// instance.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				if (playlist != null)
					sendLoadedBroadcast(intent, playlist);
				else
					sendNotLoadedBroadcast(intent);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = sharedPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
					return;
				}
				String playlistId = playlist.id;
				Playlist expandedPlaylist = null;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving is forced off only for an empty filename; a missing (null) filename still
				// reads the flag, and savePlaylist then fails with ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename)) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlist.id);
					return;
				} else {
					Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] filenames = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.description = playlist.description;
							expander.imageUri = playlist.imageUri;
							expander.author = playlist.author;
							expander.mediaType = playlist.mediaType;
							// The four resource arrays come from the intent's resource-id extras
							// and are passed to expand together with the source playlist's
							// metadata copied above.
							expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).getPlaylist();
						}
					}
				}
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlistId);
					return;
				}
				if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
					return;
				} else {
					setStatus(PlaylistStatus.EXPANDED);
				}
				// AudioService hears about the expansion before the broadcast goes out, and
				// sendExpandedBroadcast then replaces the shared playlist.
				AudioService.onPlaylistExpanded(expandedPlaylist);
				sendExpandedBroadcast(intent, expandedPlaylist);
				// The save runs only after the EXPANDED broadcast, so status moves on from
				// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
				if (saveAfterExpanding)
					savePlaylist(expandedPlaylist, filename);
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the shared playlist holds at this moment: the last loaded or
				// expanded playlist, or one set through setSharedPlaylist.
				savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Captured before the load so age is measured from the request. Example: max age
				// 86400000 and a file modified 7200000 ms earlier gives age 7200000, which is
				// within the limit, so the status is FRESH; a lastModified later than now gives a
				// negative age, so the status is STALE unless max age is 0 or less.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load leaves status at LOADING here; onHandleIntent then sets
				// CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = now - loader.lastModified;
					if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else
						setStatus(PlaylistStatus.STALE);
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

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field with a writer around the playlist, so a CANCEL arriving now
		// marks this writer.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so readStatus in another component sees the new status as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void sendLoadedBroadcast(Intent i, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The shared playlist is set before AudioService and receivers are told, so
			// getSharedPlaylist already returns the new playlist when they react.
			sharedPlaylist = playlist;
			AudioService.onPlaylistLoaded(playlist);
			intent.putExtra(EXTRA_FILENAME, i.getStringExtra(EXTRA_FILENAME));
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void sendNotLoadedBroadcast(Intent i) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status at the time of sending, which after loadPlaylist is STALE, NOT_FOUND
		// or ERROR_LOADING, so receivers can tell why nothing was loaded.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, i.getStringExtra(EXTRA_FILENAME));
		broadcastManager.sendBroadcast(intent);
	}

	private void sendSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void sendExpandedBroadcast(Intent i, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			sharedPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Filename and playlist id are added only when non-null, so receivers must treat both extras
	 * as optional; the status extra is always present.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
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

	/**
	 * Returns null until a load, expansion or setSharedPlaylist has supplied a playlist.
	 */
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
}
