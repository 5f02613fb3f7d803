/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each step sets a status that is kept in a
 * volatile field and also written to private shared preferences, so other components can query it
 * through the static readers without binding to the service. A loaded or expanded playlist goes
 * into the static shared playlist, which the expand and save actions then read as their input, so
 * a load or setSharedPlaylist must come first. Cancel requests are handled on the main thread in
 * onStartCommand, which marks the current loader or expander and sets a flag that the worker
 * checks after each step.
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

public class Audioplayer_1579478418_120bad32d7_PlaylistManager extends
		IntentService {

	/**
	 * Holds the last value passed to setStatus; broadcasts read it to fill EXTRA_STATUS. It is
	 * volatile because onDestroy reads it on the main thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by the worker on each load or save and read on the main thread by onStartCommand
	 * and onDestroy to cancel it, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel request and not cleared anywhere in this class, so a later load or expand
	 * handled by the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives any single service instance; it is the input to ACTION_EXPAND and
	 * ACTION_SAVE.
	 */
	private static Playlist sharedPlaylist;
	private LocalBroadcastManager broadcastManager;

	private static final String PREFS_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_120bad32d7.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	private static final String ACTION_PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_120bad32d7.PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";

	public static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";

	/**
	 * Default maximum age for a load intent that carries no EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final long ONE_DAY_MILLISECS = 24 * 60 * 60 * 1000L;

	public Audioplayer_1579478418_120bad32d7_PlaylistManager() {
		super("Audioplayer_1579478418_120bad32d7_PlaylistManager");
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1579478418_120bad32d7_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	/*
	 * Returns the last status stored in the shared preferences, or UNKNOWN if
	 * none was stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Stored values are enum names written by saveStatus; valueOf throws on any string that is
		// not a constant name.
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * EXPANDING counts as loading as well.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true if the saved status is EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts here, so during an expansion both isLoading and isSaving return true.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 * The field is updated first, then the value is committed to preferences, so the static
	 * readers see it as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager, so it must be set before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left alone so the write can finish; in any
		// other status a loader that is loading or saving is marked cancelled.
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isLoading() || expander.isExpanding())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing extra means one day; 0 or a negative value disables the check. With
			// 86,400,000 ms, a file modified 25 hours earlier has age 90,000,000 and is reported
			// STALE.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					ONE_DAY_MILLISECS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// Cancellation is checked before the result, so a cancelled load ends as
			// CANCELLED_LOADING with an error broadcast even if a playlist was read.
			if (cancelled
					|| (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// loadPlaylist has already set STALE, NOT_FOUND or ERROR_LOADING.
			if (playlist == null) {
				Intent msg = new Intent();
				msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				msg.putExtra(EXTRA_STATUS, status.name());
				msg.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(msg);
				return;
			}
			if (playlist != null) {
				Intent msg = new Intent();
				msg.setAction(BROADCAST_PLAYLIST_LOADED);
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				// The playlist is published before AudioService is told and before the broadcast,
				// so receivers calling getSharedPlaylist already get it.
				sharedPlaylist = playlist;
				AudioService.onPlaylistLoaded(playlist);
				msg.putExtra(EXTRA_FILENAME, filename);
				msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(msg);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			boolean saveAfterExpanding = false;
			String playlistId = "";
			Playlist newPlaylist = null;
			// Read once into a local so a concurrent setSharedPlaylist cannot swap the input
			// during the expansion.
			final Playlist playlist = sharedPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			playlistId = playlist.id;
			// Each of the four ids must name a string-array resource, because all four are passed
			// to getStringArray below; missing extras become 0.
			final int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
					0);
			final int titlesResId = intent
					.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The save flag is read whenever the filename is not the empty string, including when
			// it is null; savePlaylist then turns a null name into ERROR_SAVING.
			if (!"".equals(filename)) {
				saveAfterExpanding = intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);
			}
			String[] fileNames = {};
			String[] titles = {};
			String[] descriptions = {};
			String[] trackTypes = {};
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else if (playlist != null) {
				final Resources resources = this.getResources();
				if (resources != null) {
					// The expander takes the source id and title here, and the lines below copy
					// the image, description, author and media type, so the expanded playlist
					// keeps the source metadata.
					expander = new Playlist.PlaylistExpander(playlist.id,
							playlist.title);
					if (expander != null) {
						fileNames = resources.getStringArray(fileNamesResId);
						titles = resources.getStringArray(titlesResId);
						descriptions = resources
								.getStringArray(descriptionsResId);
						trackTypes = resources
								.getStringArray(trackTypesResId);
						expander.imageUri = playlist.imageUri;
						expander.description = playlist.description;
						expander.author = playlist.author;
						expander.mediaType = playlist.mediaType;
						newPlaylist = expander.expand(fileNames, titles,
								descriptions, trackTypes).getPlaylist();
					}
				}
			}
			// Cancellation through onStartCommand or onDestroy is only noticed after expand has
			// returned.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// This gets the expanded playlist. sharedPlaylist is replaced
				// only below.
				AudioService.onPlaylistExpanded(newPlaylist);
				if (newPlaylist != null) {
					Intent msg = new Intent();
					msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
					msg.addCategory(Intent.CATEGORY_DEFAULT);
					sharedPlaylist = newPlaylist;
					msg.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(msg);
				}
				// savePlaylist sets SAVING and then SAVED or ERROR_SAVING, so after a saving
				// expansion the final status is no longer EXPANDED.
				if (saveAfterExpanding) {
					// Saved only after the expanded playlist was broadcast
					savePlaylist(newPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// The input is whatever sharedPlaylist holds at this point; a null playlist or
			// filename gives ERROR_SAVING and an error broadcast.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(sharedPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand()
		}
	}

	/**
	 * Returns null for a cancelled, failed, stale, missing or unreadable file, setting
	 * ERROR_LOADING, STALE, NOT_FOUND or ERROR_LOADING respectively. A cancelled load leaves the
	 * status at LOADING, and the caller detects it through loader.isCancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// Captured before the load, so the time spent reading does not add to the file's age.
			final long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			} else {
				final long age = now - loader.lastModified;
				// A negative age means a modification time in the future, which also counts as
				// stale: with max age 1000 and lastModified five ms after now, the age is -5 and
				// the result is STALE.
				if (maxAgeMillis > 0
						&& (age < 0 || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void savePlaylist(Playlist targetPlaylist, String filename) {
		if (targetPlaylist == null || filename == null
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The new loader replaces the field so that onStartCommand and onDestroy act on the save
		// in progress.
		loader = new Playlist.PlaylistLoader(targetPlaylist);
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
		// Reached only when save threw IOException, since the success path returns above.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the worker waits until the status is stored
				// before going on.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent msg = new Intent();
		msg.setAction(BROADCAST_ERROR);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		// All failure kinds share this one action; receivers tell them apart by the status set
		// just before.
		msg.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			msg.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(msg);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent msg = new Intent();
		msg.setAction(BROADCAST_PLAYLIST_SAVED);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
				&& ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
