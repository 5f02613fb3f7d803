/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through a local broadcast. A load reads a saved playlist file, turns it
 * down as stale when it is older than a maximum age, and stores it in a static field that later
 * expand and save requests read. An expand builds a new playlist from that current playlist plus
 * four string-array resources and can save it straight away. Each step records a status both in a
 * field and in private shared preferences, so the static status helpers can answer from any
 * context.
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
 * Loads, expands and saves the current playlist in the background
 * and reports the results through local broadcasts.
 */
public class Audioplayer_1579478415_a183f695d5_PlaylistManager extends IntentService {
	/**
	 * PREFIX builds the action and broadcast names, and PREFS_NAME names the preferences file that
	 * holds the status; extras use the separate EXTRA_PREFIX.
	 */
	private static final String PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_a183f695d5.PlaylistManager.";
	private static final String PREFS_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_a183f695d5.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.";

	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	// one day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Static, so it is shared by every instance of this service and outlives a single instance
	 * while the process lives; load, expand and setCurrentPlaylist write it, and expand and save
	 * read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread; the same field holds the reader during a load and the writer during a save.
	 */
	private volatile Playlist.PlaylistLoader playlistIo;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel request in onStartCommand and checked by the load and expand branches.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	private static final String STATUS_KEY = "STATUS";

	public Audioplayer_1579478415_a183f695d5_PlaylistManager() {
		super("Audioplayer_1579478415_a183f695d5_PlaylistManager");
	}

	/**
	 * Builds an explicit ACTION_LOAD intent for startService; without the max-age extra a load
	 * would fall back to the one-day default.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478415_a183f695d5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// a max age of 0 accepts a saved playlist of any age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return PREFIX;
	}

	/**
	 * Installs the playlist that a later expand or save request acts on.
	 */
	static void setCurrentPlaylist(Playlist item) {
		currentPlaylist = item;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// When the status is SAVING, the loader is left alone so the write in progress is not
		// marked cancelled; otherwise an active load or save on it is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((playlistIo != null) && (playlistIo.isLoading() || playlistIo.isSaving())) {
				playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isLoading() || expander.isExpanding())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches a loader
		// or expander that is busy in onHandleIntent; the cancel intent is still passed on and
		// queued, and onHandleIntent does nothing with it.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (playlistIo != null) {
				playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ((intent == null)) {
			return;
		}
		final String intentAction = intent.getAction();
		if (ACTION_LOAD.equals(intentAction)) {
			setStatus(PlaylistStatus.LOADING);

			// load this file
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

			// A missing or empty filename fails at once with ERROR_LOADING, and the error
			// broadcast then has no filename extra when the name was null.
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendError(filename, null);

				return;
			}
			// Returns a playlist only when the status ends as FRESH; otherwise it returns null
			// with STALE, NOT_FOUND or ERROR_LOADING recorded.
			Playlist playlist = loadPlaylist(filename, maxAge);
			// The expander check also catches a cancellation left over from an earlier expand on
			// this instance.
			if (cancelled || (playlistIo != null && playlistIo.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendError(filename, null);

				return;
			}

			if (playlist == null) {
				Intent localIntent = new Intent();
				localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status name tells receivers why nothing was loaded, for example STALE versus
				// NOT_FOUND.
				localIntent.putExtra(EXTRA_STATUS, status.name());
				localIntent.putExtra(EXTRA_FILENAME, filename);

				broadcastManager.sendBroadcast(localIntent);
			} else {
				if (playlist != null) {
					Intent localIntent = new Intent();
					localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// The shared field is set before AudioService is told and before the
					// broadcast, so receivers that call getCurrentPlaylist see the new playlist.
					currentPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					localIntent.putExtra(EXTRA_FILENAME, filename);
					localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					broadcastManager.sendBroadcast(localIntent);
				}
			}
		} else if (ACTION_EXPAND.equals(intentAction)) {
			setStatus(PlaylistStatus.EXPANDING);

			// expand the playlist
			Playlist oldPlaylist = currentPlaylist;
			// Expanding needs a current playlist from an earlier load or from setCurrentPlaylist.
			if (oldPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendError(null, null);
				return;
			}

			final String oldPlaylistId = oldPlaylist.id;
			// All four ids must be supplied; 0 is never a valid resource id, and getStringArray
			// throws Resources.NotFoundException for it.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			boolean shouldSaveAfterExpanding = false;
			// An empty filename turns off saving; a null one keeps the flag as sent, and
			// savePlaylist then rejects the null name with ERROR_SAVING.
			if (!("".equals(filename))) {
				shouldSaveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}
			Playlist newPlaylist = null;

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendError(null, oldPlaylist.id);
				return;
			} else if (oldPlaylist != null) {
				Resources resources = getResources();
				if (resources != null) {
					// A new expander is made for each request and kept in the field so that a
					// cancel or onDestroy can reach it; author, media type, description and image
					// are copied onto it below.
					expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);

					if (expander != null) {
						String[] files;
						String[] titles;
						String[] descriptions;
						String[] trackTypes;
						files = resources.getStringArray(filesResId);
						titles = resources.getStringArray(titlesResId);
						descriptions = resources.getStringArray(descriptionsResId);
						trackTypes = resources.getStringArray(trackTypesResId);
						expander.author = oldPlaylist.author;
						expander.mediaType = oldPlaylist.mediaType;
						expander.description = oldPlaylist.description;
						expander.imageUri = oldPlaylist.imageUri;

						newPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
					}
				}
			}
			// Checked after expansion, because a cancel can arrive from the main thread while
			// expand runs.
			if ((expander != null) && (expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendError(null, oldPlaylistId);
				return;
			}
			if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);

				// AudioService gets the new playlist before currentPlaylist is replaced.
				AudioService.onPlaylistExpanded(newPlaylist);

				if (newPlaylist != null) {
					Intent localIntent = new Intent();
					localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);

					currentPlaylist = newPlaylist;
					// Receivers get only the new id and read the playlist itself through
					// getCurrentPlaylist.
					localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(localIntent);

					// Saving comes after the expanded broadcast, so receivers see EXPANDED before
					// SAVING and SAVED.
					if (shouldSaveAfterExpanding) {
						savePlaylist(newPlaylist, filename);
					}
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendError(null, oldPlaylistId);
			}

		} else if (ACTION_SAVE.equals(intentAction)) {
			setStatus(PlaylistStatus.SAVING);

			// A null current playlist or a missing filename ends in ERROR_SAVING inside
			// savePlaylist.
			Playlist oldPlaylist = currentPlaylist;

			// save the playlist
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(oldPlaylist, filename);
		} else
			if (ACTION_CANCEL.equals(intentAction)) {
				// cancelling is handled in onStartCommand
			}
	}

	/**
	 * Reads the persisted status, so it answers even when no instance of the service exists; it
	 * gives UNKNOWN when nothing was stored, and valueOf throws IllegalArgumentException if the
	 * stored text is not an enum constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((sharedPref != null) && (sharedPref.contains(STATUS_KEY))) {
			status = PlaylistStatus.valueOf(sharedPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Keeps the field and the preferences in step; the field feeds the broadcasts, and the
	 * preferences feed the static helpers.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		storeStatus(STATUS_KEY, newStatus);
	}

	private void sendPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status extra is always attached, while filename and playlist id are added only when they
	 * are non-null.
	 */
	private void sendError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Worked case: with maxAge 86400000 and a file modified two days before timeNow, the age is
	 * 172800000, which is above maxAge, so the status becomes STALE and null is returned. A
	 * negative age, from a modification time after timeNow, also counts as stale, and maxAge 0
	 * accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist oldPlaylist = null;
		playlistIo = new Playlist.PlaylistLoader();
		if (playlistIo == null) {
			return oldPlaylist;
		}
		try {
			// The time is taken before loading, so the time spent reading the file is not added to
			// the playlist's age.
			long timeNow = System.currentTimeMillis();
			playlistIo.load(this, filename);
			// When the load is cancelled without failing, the status stays LOADING; the caller
			// then sees isCancelled and reports CANCELLED_LOADING.
			if (playlistIo.isCancelled() || playlistIo.hasFailed()) {
				// cancelled or failed: nothing to return
				if (playlistIo.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} else {
				long ageOfOldPlaylistMillis = (timeNow - playlistIo.lastModified);

				if (maxAge > 0 && (ageOfOldPlaylistMillis < 0 || ageOfOldPlaylistMillis > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					// keep the old playlist
					oldPlaylist = playlistIo.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
			return oldPlaylist;
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return oldPlaylist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Success sets SAVED and sends the saved broadcast; a null playlist, a null or empty filename
	 * or an IOException ends with ERROR_SAVING and an error broadcast. The writer replaces
	 * playlistIo, so a cancel request can reach it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (playlist != null) {
			if ((filename != null) && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);

				playlistIo = new Playlist.PlaylistLoader(playlist);
				if (playlistIo == null) {
					return;
				}
				try {
					playlistIo.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (success == false) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
		}
	}

	private void storeStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPref == null) {
			return;
		}
		SharedPreferences.Editor editor = sharedPref.edit();

		if (editor != null) {
			editor.putString(key, value.name());
			// commit writes synchronously; every setStatus call comes from onHandleIntent, so this
			// blocks only the worker thread.
			editor.commit();
		}
	}
}
