/*
 * An IntentService that loads a playlist file, builds an expanded playlist from string-array
 * resources, and saves a playlist, reporting each outcome by local broadcast and to AudioService.
 * onHandleIntent handles queued intents one at a time on a worker thread. onStartCommand runs on
 * the main thread and handles cancel requests at once by flagging the running loader and expander.
 * Every status change goes through setStatus, which keeps the status in a volatile field and also
 * writes it to private shared preferences, so static helpers such as readStatus can check progress
 * from elsewhere. The static lastPlaylist links the steps: a successful load or expand stores its
 * result there, and the expand and save actions start from it.
 */
package com.MiviVan.CareulDeAsi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.MiviVan.CareulDeAsi.Playlist.PlaylistExpander;
import com.MiviVan.CareulDeAsi.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579478416_433aae0817_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names carry the PACKAGE_NAME prefix, while extras use a shorter prefix,
	 * so receivers must match these exact strings. EXTRA_STATUS always carries a PlaylistStatus
	 * constant name.
	 */
	private static final String PACKAGE_NAME =
			"com.MiviVan.CareulDeAsi.Audioplayer_1579478416_433aae0817",
			ACTION_LOAD = PACKAGE_NAME + ".PlaylistManager.action.LOAD",
			ACTION_EXPAND = PACKAGE_NAME + ".PlaylistManager.action.EXPAND",
			ACTION_SAVE = PACKAGE_NAME + ".PlaylistManager.action.SAVE",
			ACTION_CANCEL = PACKAGE_NAME + ".PlaylistManager.action.CANCEL",
			BROADCAST_PLAYLIST_LOADED =
					PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED",
			BROADCAST_PLAYLIST_NOT_LOADED =
					PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
			BROADCAST_PLAYLIST_EXPANDED =
					PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED",
			BROADCAST_PLAYLIST_SAVED =
					PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED",
			BROADCAST_ERROR =
					PACKAGE_NAME + ".PlaylistManager.broadcast.ERROR",
			EXTRA_FILENAME =
					"com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME",
			EXTRA_PLAYLIST_ID =
					"com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID",
			EXTRA_FILES_RES_ID =
					"com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID",
			EXTRA_TITLES_RES_ID =
					"com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID =
					"com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID =
					"com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			EXTRA_MAX_AGE_MILLISECS =
					"com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS",
			EXTRA_STATUS =
					"com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS",
			EXTRA_SAVE_AFTER_EXPANDING =
					"com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * setStatus stores the status name under PREF_STATUS in this preferences file, and getPrefix
	 * returns the file name with a trailing dot.
	 */
	private static final String PREFS_PLAYLIST_MANAGER = PACKAGE_NAME + ".PlaylistManager",
			PREF_STATUS = "STATUS";

	/**
	 * Static, so it outlives a single service instance between intents. It is set by
	 * broadcastLoaded, broadcastExpanded or setLastPlaylist, and read by the expand and save
	 * actions.
	 */
	private static Playlist lastPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1579478416_433aae0817_PlaylistManager() {
		super("Audioplayer_1579478416_433aae0817_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so any readable file is accepted.
	 * Without this extra, onHandleIntent would apply its one-day default.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1579478416_433aae0817_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Returns null when the file is missing, stale or unreadable, or when the loader is cancelled
	 * or failed. Status records which applied, except a cancel.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		// The loader is stored in the field before loading starts so that onStartCommand or
		// onDestroy can mark it cancelled mid-load.
		loader = new PlaylistLoader();
		if (loader != null) {
			long now;
			try {
				// The age is measured from the start of the request. For example, a file modified
				// 1000 ms before now, with a max age of 86400000, gives an age of 1000 and is
				// FRESH. A negative age, meaning a timestamp in the future, counts as STALE unless
				// maxAgeMillis is 0 or less.
				now = System.currentTimeMillis();
				loader.load(this, filename);
				// A load that is cancelled but has not failed sets no status and returns null. The
				// caller detects the cancel through loader.isCancelled.
				if ((!loader.isCancelled()) && (!loader.hasFailed())) {
					long playlistAge = now - loader.lastModified;
					if ((maxAgeMillis <= 0) ||
							((playlistAge >= 0) && (playlistAge <= maxAgeMillis))) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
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

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this manager, so it must be set before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		PlaylistLoader loaderCopy;
		PlaylistExpander expanderCopy;
		// Each field is read into a local once so the worker thread cannot swap it between the
		// null check and the use. A running load or save is cancelled unless the status is SAVING,
		// which lets an in-progress save finish. An active expander is cancelled in every case.
		if ((status != PlaylistStatus.SAVING) &&
				((loaderCopy = loader) != null) &&
				((loaderCopy.isLoading()) || (loaderCopy.isSaving()))) {
			loaderCopy.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (((expanderCopy = expander) != null) &&
				((expanderCopy.isExpanding()) || (expanderCopy.isLoading()))) {
			expanderCopy.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final Playlist playlist;
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation can show up in three places: the flag set by onStartCommand,
					// the loader's state, or the expander. If any one is set, even a successfully
					// loaded playlist is dropped and the result is reported as CANCELLED_LOADING.
					if ((!cancelled) &&
							((loader == null) || (!loader.isCancelled())) &&
							((expander == null) || (!expander.isCancelled()))) {
						if (playlist != null) {
							AudioService.onPlaylistLoaded(playlist);
							broadcastLoaded(filename, playlist);
						} else {
							// The playlist is null here, so EXTRA_STATUS carries whatever status
							// loadPlaylist set, such as STALE, NOT_FOUND or ERROR_LOADING.
							// Receivers use it to tell these cases apart.
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							intentBroadcast.putExtra(EXTRA_STATUS, status.name());
							intentBroadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(intentBroadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The expansion works from this snapshot, so a call to setLastPlaylist during the
				// expansion does not change its input.
				final Playlist initialPlaylist = lastPlaylist;
				String playlistIdToReport = null;
				Playlist playlistExpanded = null;
				if (initialPlaylist != null) {
					playlistIdToReport = initialPlaylist.id;
					int filesResId;
					int titlesResId;
					int descriptionsResId;
					int trackTypesResId;
					String filenameToSave;
					boolean saveAfterExpanding;
					filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag to be true and the filename to be non-empty. A null
					// filename still passes this test, and savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = ((!"".equals(filenameToSave)) &&
							(intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, initialPlaylist.id);
						return;
					} else {
						if (initialPlaylist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								expander = new PlaylistExpander(initialPlaylist.id, initialPlaylist.title);
								if (expander != null) {
									final String[] files = resources.getStringArray(filesResId),
											titles = resources.getStringArray(titlesResId),
											descriptions = resources.getStringArray(descriptionsResId),
											trackTypes = resources.getStringArray(trackTypesResId);

									// Id and title go in through the constructor; the remaining
									// metadata is copied across so the expanded playlist keeps it.
									expander.mediaType = initialPlaylist.mediaType;
									expander.author = initialPlaylist.author;
									expander.description = initialPlaylist.description;
									expander.imageUri = initialPlaylist.imageUri;
									playlistExpanded = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
								}
							}
						}
					}
					// This check runs after expansion, so a cancel that arrives during expand is
					// reported as CANCELLED_EXPANDING, with the playlist id, even if a result was
					// produced.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIdToReport);
					} else {
						if (playlistExpanded != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(playlistExpanded);
							broadcastExpanded(playlistExpanded);
							// The save runs after the EXPANDED broadcast. savePlaylist then moves
							// the stored status on to SAVING, then to SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(playlistExpanded, filenameToSave);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistIdToReport);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// This saves whatever lastPlaylist holds. A null playlist or a null or empty
				// filename ends in ERROR_SAVING and an error broadcast.
				savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	private void broadcastLoaded(final String filename, final Playlist playlist) {
		Intent intent = null;
		if (playlist != null) {
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// lastPlaylist is updated before the broadcast is sent, so a receiver calling
			// getLastPlaylist sees the new playlist.
			lastPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean error = false;
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			error = true;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field with a loader in save mode, so onStartCommand can
			// still flag it. onDestroy leaves it alone because the status is SAVING.
			final PlaylistLoader playlistLoader = loader = new PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException iox) {
					iox.printStackTrace();
					error = true;
				}
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field is updated first, then the status is persisted with commit, which writes
	 * synchronously, so readStatus in other components sees the change as soon as this returns.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(PREF_STATUS, newStatus);
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String pref, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				PREFS_PLAYLIST_MANAGER,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(pref, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status included is the one current at the time of the call, so callers set the failure
	 * status first.
	 */
	private void broadcastError(final String filename, final String playlistId) {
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

	private void broadcastExpanded(final Playlist playlist) {
		Intent intent = null;
		if (playlist != null) {
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			lastPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent joins the queue, so a cancel
		// takes effect while earlier work is still running. The CANCEL intent itself still reaches
		// onHandleIntent, where nothing is done with it.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			PlaylistLoader loaderCopy = loader;
			if (loaderCopy != null) {
				loaderCopy.state = PlaylistLoader.LoaderState.CANCELLED;
			}
			PlaylistExpander expanderCopy = expander;
			if (expanderCopy != null) {
				expanderCopy.cancel();
			}
			Audioplayer_1579478416_433aae0817_PlaylistManager.this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS_PLAYLIST_MANAGER,
				Context.MODE_PRIVATE);
		if ((prefs != null) &&
				(prefs.contains(PREF_STATUS))) {
			// When no status is stored, the result is UNKNOWN. Stored names come only from
			// setStatus, so valueOf receives a constant name.
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPrefix() {
		return PREFS_PLAYLIST_MANAGER + ".";
	}

	static void setLastPlaylist(Playlist playlist) {
		Audioplayer_1579478416_433aae0817_PlaylistManager.lastPlaylist = playlist;
	}

	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	/**
	 * This and the two helpers below read the persisted status through readStatus, not the live
	 * field, so they work without a reference to the service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}
}
