/*
 * Runs playlist work in an IntentService: it loads a playlist from a file, expands the in-memory
 * current playlist with string arrays from resources, and saves a playlist, reporting each outcome
 * through local broadcasts. Queued intents are handled one at a time on the worker thread in
 * onHandleIntent. A cancel intent is caught earlier, in onStartCommand on the main thread, which
 * sets the volatile cancelled flag and cancels the active loader or expander; the worker checks
 * these afterwards. Every phase change goes through setStatus, which keeps the status field and a
 * SharedPreferences copy in step, so the static helpers can query progress from any
 * ContextWrapper.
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

public class Audioplayer_1579478416_9467ae143a_PlaylistManager extends IntentService {

	// Keys are made unique by their prefix.
	private static final String PREFS = "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_9467ae143a.PlaylistManager";
	/**
	 * The single preferences key under which setStatus stores the enum name; readStatus parses it
	 * back with valueOf.
	 */
	private static final String KEY_STATUS = "STATUS";
	private static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	
	// Intent actions --------------------------------------
	
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered with this app's
	 * LocalBroadcastManager get them.
	 */
	private static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	// -----------------------------------------------------
	
	private static Playlist currentPlaylist;
	/**
	 * Set in onCreate; every send method uses it, so none may run before onCreate.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster; 
	
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread; the
	 * persisted copy outlives the service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Replaced by each loadPlaylist and savePlaylist call; the main thread reads these fields to
	 * cancel work the worker thread is doing.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Only ever set to true, by onStartCommand; a new service instance starts with it false.
	 */
	private volatile boolean cancelled;


	/**
	 * Static so the static field initializers above can use it; every action and broadcast string
	 * shares this prefix.
	 */
	public static String getActionPrefix() {
		return "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_9467ae143a.PlaylistManager.";
	}

	public Audioplayer_1579478416_9467ae143a_PlaylistManager() {
		super("Audioplayer_1579478416_9467ae143a_PlaylistManager"); // worker thread name
	}

	// Builds an Intent that loads the playlist from the given file, regardless of its age.
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478416_9467ae143a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 means no age limit in loadPlaylist; without this extra, onHandleIntent
		// would fall back to 24 hours.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Create a Broadcaster object
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Static, so the playlist is shared across service instances and with callers outside the
	 * service.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1579478416_9467ae143a_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Called on the single worker thread, one queued intent at a time, and dispatches on the
	 * intent's action.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String intentAction;
		boolean midway = false;
		
		if (intent != null) {
			intentAction = intent.getAction();
			if (ACTION_LOAD.equals(intentAction)) {
				String filename; // the file to load the playlist from
				long maxAgeInMilliSecs; // how old can the cached playlist be, in milliseconds
				Playlist newPlaylist = null;
				
				// Stored before the extras are read, so isLoadingOrExpanding already reports true
				// to other components.
				setStatus(PlaylistStatus.LOADING);
				
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 = 1440 min * 60 sec * 1000 msec: the number of milliseconds in 24 hours.
				maxAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);

				// A null or empty filename goes to the else branch: ERROR_LOADING, plus an error
				// broadcast with no filename extra when the filename is null.
				if (filename != null && !"".equals(filename)) {
					newPlaylist = loadPlaylist(filename, maxAgeInMilliSecs);
				
					// Check whether loading was cancelled midway.
					midway = cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled());
					// Checked after loading, so a playlist that finished loading is still
					// discarded if a cancel came in; the expander check can match an expander left
					// from an earlier expand in this instance.
					if (midway) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);

					}
					else if (newPlaylist != null) {
						// Besides broadcasting, this sets currentPlaylist and notifies
						// AudioService.
						sendLoadedBroadcast(filename, newPlaylist);
					}
					else { // the playlist was not (re)loaded into memory
						Intent broadcastIntent;
						broadcastIntent = new Intent();
						
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Here status is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
				else {
						// Empty or missing filename.
						setStatus(PlaylistStatus.ERROR_LOADING);
						sendErrorBroadcast(filename, null);
				}
			} // if the intent is for load from a file
			
			else if (ACTION_EXPAND.equals(intentAction)) {
				// Set before any check, so even with no current playlist the status passes briefly
				// through EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist sourcePlaylist;
				Playlist expandedPlaylist;
				String filename;
				int filesResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;
				boolean saveAfterExpanding;
				
				expandedPlaylist = null;
				filename = null;

				
				
				// Create a Playlist object as the expansion of
				// the current stored Playlist, using files, titles, descriptions and track types
				// 		retrieved from resources with the IDs specified as parameters
				sourcePlaylist = currentPlaylist;
				
				// With no current playlist this ends in ERROR_EXPANDING, with an error broadcast
				// that carries neither a filename nor an id.
				if (sourcePlaylist != null) {
					// A missing extra yields 0, and Resources.getStringArray throws
					// Resources.NotFoundException for an ID that does not exist.
					filesResId = intent.getIntExtra(
							"com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra(
							"com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra(
							"com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra(
							"com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the flag set
					// savePlaylist still runs and then rejects the null, ending in ERROR_SAVING.
					saveAfterExpanding = 
							!"".equals(filename) &&
							intent.getBooleanExtra(
									"com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);
					
					// Try to expand the playlist only if it wasn't cancelled midway.
					if (cancelled) {
						// A cancel already seen before expanding returns at once and skips the
						// checks below.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, sourcePlaylist.id);
						return;

					}
					else if (sourcePlaylist != null) {
						Resources res;
						res = getResources();
						if (res != null) {
							// Stored in the field so that onStartCommand and onDestroy can cancel
							// it while it is expanding.
							expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
							if (expander != null) {
		
								String[] filesArray;
								String[] titlesArray;
								String[] descriptionsArray;
								String[] trackTypesArray;
								filesArray = res.getStringArray(filesResId);
								titlesArray = res.getStringArray(titlesResId);
								descriptionsArray = res.getStringArray(descriptionsResId);
								trackTypesArray = res.getStringArray(trackTypesResId);
		
								// The expander is built from only the id and title, so the rest of
								// the metadata is copied from the source.
								expander.description = sourcePlaylist.description;
								expander.author = sourcePlaylist.author;
								expander.mediaType = sourcePlaylist.mediaType;
								expander.imageUri = sourcePlaylist.imageUri;
								
								// A null result is reported below as ERROR_EXPANDING.
								expandedPlaylist = expander.expand
									(filesArray, titlesArray, descriptionsArray, trackTypesArray).getPlaylist();
							}
						}
					}
		
					// A cancel that arrives during expand shows up here through the expander,
					// which onStartCommand cancels.
					midway = (expander != null && expander.isCancelled());
					
					if (midway) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, sourcePlaylist.id);

					}
					else if (expandedPlaylist != null) {
						// Order matters: status, then AudioService, then the broadcast that
						// replaces currentPlaylist, and saving last, so a failed save moves the
						// status on to ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						// Let AudioService know the playlist was expanded.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						sendExpandedBroadcast(expandedPlaylist);

						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, sourcePlaylist.id);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			}
			else if (ACTION_SAVE.equals(intentAction)) {
				// savePlaylist sets SAVING again when its inputs are valid; with a null
				// currentPlaylist or filename it ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(intentAction)) {
				// Cancellation is handled in onStartCommand().
			}
		}
		
	} // void onHandleIntent(Intent intent)
	

	
	/**
	 * Runs on the main thread for every intent before it is queued, so a cancel acts at once
	 * instead of waiting behind queued work; the cancel intent is still passed on and reaches the
	 * empty branch in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf(); // Stop the service, no matter if onHandleIntent() is busy.
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While saving, a running loader is left alone so the save is not cut off; otherwise a
		// loader that is loading or saving is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;	
			}
		}
		if (expander != null && (expander.isExpanding() || expander.isLoading())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The field supplies EXTRA_STATUS for broadcasts, and the stored copy serves the static
	 * helpers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(KEY_STATUS, status);
	}

	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously before returning, so the new value is stored before
				// the worker goes on.
				editor.commit();
			}		
		}		
	}

	/**
	 * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
	 * stored name matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		SharedPreferences prefs;
		PlaylistStatus statusValue;
		statusValue = PlaylistStatus.UNKNOWN;

		prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			statusValue = PlaylistStatus.valueOf(
					prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return statusValue;
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
		Playlist playlistCached;
		
		playlistCached = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long startLoadingTime;
				long age;
				
				// Taken before load, so the age is measured from when loading began.
				startLoadingTime = System.currentTimeMillis();
				loader.load(this, filename);

				// A cancel returns null and leaves status unchanged. A failure without an exception
				// ends in ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: if lastModified is 1000 ms before the start and maxAge is 86400000,
					// the age is 1000, so the playlist is FRESH. A lastModified later than the
					// start gives a negative age, so the playlist is STALE unless maxAge is 0 or
					// less.
					age = startLoadingTime - loader.lastModified; 
						// age in milliseconds - subtract the loader's timestamp from now

					// Fully load the playlist if there is no age limit, or if it
					//		is not older than maxAgeInMilliSecs. A negative age counts as stale.
					if (maxAgeInMilliSecs <= 0 ||
							(age >= 0 &&
							age <= maxAgeInMilliSecs)) {
						// Only fresh or unlimited playlists are fully read; a STALE result returns
						// null, and onHandleIntent then sends PLAYLIST_NOT_LOADED.
						playlistCached = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnfe) {
				// This catch must come before the IOException catch, because FileNotFoundException
				// is a subclass of IOException and Java rejects the reversed order.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);

			}
		}

		return playlistCached;
	}

	/**
	 * These helpers read the persisted status, so they report the last value written even when the
	 * service is not running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus;
		playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus;
		playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus;
		playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	

	/**
	 * Any rejected input or IOException ends in ERROR_SAVING with an error broadcast; a successful
	 * save returns early, before that path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader lets onDestroy see the save in progress and, with status
			// SAVING, leave it running.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendSavedBroadcast(filename);					
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	/**
	 * Sends an error broadcast through the LocalBroadcastManager.
	 * 
	 * @param filename Returned with EXTRA_FILENAME
	 * @param playlistId Returned with EXTRA_PLAYLIST_ID
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent;
		
		intent = new Intent();
		
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Carries the status at send time, so callers set the status before sending.
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(intent);

	}

	private void sendSavedBroadcast(String filename) {
		Intent intent;
		intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcaster.sendBroadcast(intent);
	}

	private void sendExpandedBroadcast(Playlist playlist) {
		Intent intent;
		if (playlist != null) {
			intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, so receivers that call getCurrentPlaylist get the new playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcaster.sendBroadcast(intent);
		}
	}

	private void sendLoadedBroadcast(String filename, Playlist playlist) {
		Intent intent;
		if (playlist != null) {
			intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			// AudioService is updated before the broadcast goes out.
			AudioService.onPlaylistLoaded(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcaster.sendBroadcast(intent);
		}
	}

}
