/*
 * Runs playlist work on a background worker: loading a playlist from a file, expanding the current
 * playlist from four string-array resources, and saving it to a file. Each job is requested by an
 * Intent action and processed one at a time in onHandleIntent. Every step records its status both
 * in a volatile field and in a private SharedPreferences file, so the static isLoading,
 * isExpanding and isBusy checks can read it from other components without a service reference.
 * Results reach listeners as local broadcasts, and the loaded or expanded playlist is kept in a
 * static field shared with callers. A CANCEL intent is handled in onStartCommand, outside the
 * worker queue, by flagging and cancelling the running loader or expander.
 */
package com.MiviVan.CareulDeAsi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579478417_ec542f1b6c_PlaylistManager extends IntentService {
	private static final String PREF_FILENAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_ec542f1b6c.PlaylistManager";
	private static final String PKG_PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_ec542f1b6c.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.";
	static final String ACTION_LOAD = PKG_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PKG_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PKG_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PKG_PREFIX + "action.CANCEL";
	/**
	 * Broadcast actions are this prefix plus PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
	 * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR.
	 */
	private static final String BROADCAST_PREFIX = PKG_PREFIX + "broadcast.";
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	private static final String KEY_STATUS = "STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Mirrors the persisted status for this instance; broadcastError reads it, so setStatus must
	 * run before any error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	/**
	 * The loader and expander for the current job; onStartCommand and onDestroy run on the main
	 * thread and cancel them while the worker thread is inside them, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistBuilder;
	/**
	 * Only ever set to true, so after a CANCEL every later LOAD or EXPAND handled by this service
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives each service instance; EXPAND and SAVE both work on
	 * whatever was last loaded, expanded or set here.
	 */
	private static Playlist currentPlaylist;

	
	public Audioplayer_1579478417_ec542f1b6c_PlaylistManager() {
		super(Audioplayer_1579478417_ec542f1b6c_PlaylistManager.class.getSimpleName());
		return;
	}
	
	
	/**
	 * Passes a max age of 0, which makes loadPlaylist skip the freshness check, so the file is
	 * accepted however old it is; a LOAD intent without this extra falls back to one day instead.
	 */
	static Intent createLoadIntent(final Context ctx, final String filename) {
		Intent i = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1579478417_ec542f1b6c_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(Audioplayer_1579478417_ec542f1b6c_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}


	/**
	 * Returns the playlist only when the file opened, was not cancelled, did not fail and is fresh
	 * enough; otherwise null, with the reason left in status. Example: maxAge 86400000 and a file
	 * last modified two days before now gives age 172800000, above maxAge, so STALE and null; a
	 * modification time after now gives a negative age and is also STALE.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAge) {
		PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
		Playlist playlist = null;

		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile == null) {
			return null;
		}
		try {
			// now is taken before load, so the time spent reading does not count toward the file's
			// age.
			final long now = System.currentTimeMillis();
			playlistFile.load(this, fileName);
			if (!playlistFile.isCancelled()) {
				if (!playlistFile.hasFailed()) {
					final long age = now - playlistFile.lastModified;

					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						playlist = null;
						newStatus = PlaylistStatus.STALE;
					} else {
						playlist = playlistFile.getPlaylist(this); // load playlist from file
						newStatus = PlaylistStatus.FRESH;
					}
				} else {
					newStatus = PlaylistStatus.ERROR_LOADING;
				}
			}
		} catch (FileNotFoundException e) {
			newStatus = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			playlist = null;
			e.printStackTrace();
			newStatus = PlaylistStatus.ERROR_LOADING;
		}

		// UNKNOWN remains only when the open was cancelled. In that case the
		// stored status stays as the caller left it, normally LOADING.
		if (newStatus != PlaylistStatus.UNKNOWN) {
			setStatus(newStatus);
		}

		return playlist;
	}
	

	
	/**
	 * Reads the persisted status, defaulting to UNKNOWN when the key was never written; the stored
	 * text must be a constant name as written by storeStatus, since valueOf accepts nothing else.
	 */
	static PlaylistStatus readStatus(final ContextWrapper ctxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences pref = ctxWrapper.getSharedPreferences(PREF_FILENAME,
				Context.MODE_PRIVATE);
		if (pref != null && pref.contains(KEY_STATUS))
			status = PlaylistStatus.valueOf(pref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}



	/**
	 * Every action and broadcast action string here starts with this prefix, so callers can use it
	 * to recognise them.
	 */
	public static String getActionPrefix() {
		return PKG_PREFIX;
	}
	
	
	// store a reference to a playlist
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
		return;
	}
	
	
	/**
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING plus an error broadcast, as does an IOException from save; only a successful
	 * save sets SAVED, broadcasts PLAYLIST_SAVED and returns early.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// write playlist to file
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// Notify listeners
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);

	}

	
	/**
	 * Updates the in-memory and the persisted copy together so this instance's broadcasts and the
	 * static queries agree.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		storeStatus(KEY_STATUS, newStatus);
	}
	
	
	private void broadcastPlaylistSaved(final String filename) {
		// Create intent
		final Intent i = new Intent();
		i.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		
		// Broadcast event
		broadcastManager.sendBroadcast(i);

		return;
	}
	
	private void storeStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences pref = getSharedPreferences(PREF_FILENAME,
				Context.MODE_PRIVATE);
		if (pref != null) {
			final SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so by the time the next broadcast goes out a static
				// readStatus already sees the new value.
				editor.commit();
			}
		}
		
		return;
	}


	/**
	 * The status goes into every error broadcast; filename and playlist id are added only when
	 * known, so receivers must allow either to be absent.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		// Create intent
		final Intent i = new Intent();
		i.setAction(BROADCAST_PREFIX + "ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		// Broadcast event
		broadcastManager.sendBroadcast(i);
	
		return;
	}



	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	static boolean isExpanding(final ContextWrapper ctxWrapper) {
		final PlaylistStatus status = readStatus(ctxWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isLoading(final ContextWrapper ctxWrapper) {
		final PlaylistStatus status = readStatus(ctxWrapper);
		// EXPANDING counts too, so a caller waiting for a load also waits through expansion.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isBusy(final ContextWrapper ctxWrapper) {
		final PlaylistStatus status = readStatus(ctxWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	
		// Broadcasts stay inside this process; the manager must exist before onHandleIntent sends
		// anything, which onCreate ensures.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
		
		return;
	}
	
	
	@Override
	public void onDestroy() {
		
		// If status is not SAVING, cancel loading
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
				// cancel
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// Cancel expanding
		if(playlistBuilder != null && (playlistBuilder.isLoading() || playlistBuilder.isExpanding())) {
			//cancel
			playlistBuilder.cancel();
		}
		
		super.onDestroy();
		
		return;
	}

	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// LOAD PLAYLIST
				
				setStatus(PlaylistStatus.LOADING);
				
				// Read parameters
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the maximum age is 86400000 ms, that is 24 hours;
				// createLoadIntent always supplies 0 instead.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				// Check if filename is valid
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Load playlist
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// cancelled loading or expanding
				if (cancelled || playlistFile != null && playlistFile.isCancelled()
						|| playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null) {
					// keep reference to loaded playlist
					if (playlist != null) {
						// Create intent
						final Intent i = new Intent();
						i.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The static reference is set before AudioService is told, so
						// getCurrentPlaylist already returns the new playlist during that call.
						currentPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						i.putExtra(EXTRA_FILENAME, filename);
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						// Broadcast event
						broadcastManager.sendBroadcast(i);
					}
					return;
				} else {
					// Create intent
					final Intent i = new Intent();
					i.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, filename);
					// Broadcast event
					broadcastManager.sendBroadcast(i);
					return;
				}
			
			} else if (ACTION_EXPAND.equals(action)) {
				
				// EXPAND WHOLE PLAYLIST

				setStatus(PlaylistStatus.EXPANDING);
				
				// Read parameters
				final Playlist playlist = currentPlaylist;  // get reference to current playlist
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String id = playlist.id;
				
				// The caller must supply all four resource ids, as the default 0 names no resource
				// for getStringArray.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, so with the save flag set the save still runs
				// and savePlaylist reports ERROR_SAVING; an empty filename disables saving.
				final boolean saveRequested = !"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
								
				Playlist expandedPlaylist = null;
				
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				} else if (playlist != null) {
					final Resources r = getResources();
					if(r != null) {
						// build playlist
						playlistBuilder = new Playlist.PlaylistExpander(playlist.id,
								playlist.title);
						if (playlistBuilder != null) {
							final String[] files = r.getStringArray(filesResId);
							final String[] titles = r.getStringArray(titlesResId);		
							final String[] descriptions = r.getStringArray(descriptionsResId);
							final String[] trackTypes = r.getStringArray(trackTypesResId);
								
							// Copy playlist properties
							playlistBuilder.author = playlist.author;
							playlistBuilder.description = playlist.description;
							playlistBuilder.imageUri = playlist.imageUri;
							playlistBuilder.mediaType = playlist.mediaType;
			
							// Expand Playlist
							expandedPlaylist = 
								playlistBuilder.expand(files, titles, descriptions, trackTypes)
								.getPlaylist();
						}
					}
				}
							
				// Checked after expand because a cancel arriving from onStartCommand during
				// expansion shows up only on the builder.
				if (playlistBuilder != null && playlistBuilder.isCancelled()) { // cancelled expanding
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}

				// keep reference to expanded playlist
				if (expandedPlaylist != null) {
					// EXPANDED is recorded before the notification and broadcast; a requested save
					// then moves the status on to SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					
					// Notify AudioService
					AudioService.onPlaylistExpanded(expandedPlaylist);

					if (expandedPlaylist != null) {
						// Create intent
						final Intent i = new Intent();
						i.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

						// Broadcast event
						broadcastManager.sendBroadcast(i);
					}

					if (saveRequested) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
				
				return;
			} else if (ACTION_SAVE.equals(action)) {
			
				// SAVE PLAYLIST

				setStatus(PlaylistStatus.SAVING);
			
				// Read parameter
				final Playlist playlist = currentPlaylist; // get reference to current playlist
				// Saves whatever playlist is current; if none has been loaded, expanded or set,
				// savePlaylist gets null and reports ERROR_SAVING.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);

				return;
			} else if(ACTION_CANCEL.equals(action)) {

				// cancelling is handled in onStartCommand
			}
		}

		return;
	}

	
	/**
	 * Runs on the main thread as soon as an intent arrives, before it is queued for
	 * onHandleIntent, so a CANCEL can reach a job that is still running; the intent is still
	 * passed on and later reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action))
			{
				// The flag also catches a job that has not yet created its loader or expander,
				// since onHandleIntent checks it after loading and before expanding.
				cancelled = true;

				// Cancel loading or expanding
				if (playlistFile != null) {
					// cancel
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
				}
				if (playlistBuilder != null) {
					// cancel
					playlistBuilder.cancel();
				}
				
				// stop service
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
}
