/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * through local broadcasts. A load reads a file through Playlist.PlaylistLoader, checks how old it
 * is, and stores the result in the static currentPlaylist. That playlist is shared with the expand
 * and save actions, so expand needs a successful load (or setCurrentPlaylist) first. Each step's
 * status is kept in a field and also in shared preferences, so the static helpers such as
 * getStatus and isLoading can read it from another component. A cancel is caught in
 * onStartCommand, which flags the loader and expander that the worker thread is using.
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

public class Audioplayer_1579478417_9628470a5a_PlaylistManager extends IntentService {
	/**
	 * Used both as the shared-preferences file name and as the base for action and broadcast
	 * names, so changing it orphans any stored status.
	 */
	private static final String PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_9628470a5a.PlaylistManager.";

	public static String getPrefix() {
		return PREFIX;
	}

	static final String STATUS = "STATUS";
	
	private static final String ACTION_PREFIX = getPrefix() + "action.";
	
	static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	
	/**
	 * Extra keys use their own fixed prefix rather than PREFIX, so senders and receivers must use
	 * these constants and not build the keys from getPrefix.
	 */
	private static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.";
	
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	public static final String BROADCAST_PREFIX = getPrefix() + "broadcast.";
	
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	// Default maximum playlist age: 24 hours
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it and
	 * cancel it from the main thread.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * In-memory copy of the status that broadcasts report; setStatus keeps it in step with the
	 * persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only by onStartCommand; it is checked after a load and before an expansion starts.
	 */
	volatile private boolean cancelled;

	/**
	 * Assigned in onCreate, which runs before any intent is handled, so every broadcast method can
	 * use it.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Holds the loader from the latest load or save, since savePlaylist replaces it; a cancel
	 * reaches whichever of them is current.
	 */
	private volatile Playlist.PlaylistLoader playlistStorage;

	/**
	 * Static, so the playlist outlives this service instance and is what later EXPAND and SAVE
	 * intents act on.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Send a broadcast notifying that the playlist has been saved.
	 * 
	 * @param filename The file the playlist was saved to.
	 */
	private void broadcastPlaylistSaved(String filename) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1579478417_9628470a5a_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService can pass a null intent when the service is restarted after its process has
		// gone away.
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, files older than 24 hours count as stale; createLoadIntent sends
			// 0, which loadPlaylist treats as no age limit.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAge);

			// Checked before the null result, because a cancelled load also returns null and must
			// be reported as CANCELLED_LOADING, not NOT_LOADED.
			if (cancelled || ((playlistStorage != null) && playlistStorage.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			else if (playlist == null) {
				// The status extra carries what loadPlaylist set (STALE, NOT_FOUND or
				// ERROR_LOADING), so receivers can tell why nothing was loaded.
				Intent i;

				i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_STATUS, status.name());
				i.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(i);
			}
			else {
				if (playlist != null) {
					Intent i;

					i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before AudioService is notified and before the broadcast, so
					// receivers that call getCurrentPlaylist already get the new playlist.
					currentPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					i.putExtra(EXTRA_FILENAME, filename);
					i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(i);
				}
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist currentPlaylist = Audioplayer_1579478417_9628470a5a_PlaylistManager.currentPlaylist;
			if (currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			String playlistId = currentPlaylist.id;

			// A missing extra leaves 0, which is not a valid resource id, so getStringArray below
			// would throw; callers must supply all four arrays.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
			String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
			// Example: a null filename is not equal to "", so the flag is still read; savePlaylist
			// then rejects the null name and reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(savePlaylistFilename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false): false;

			Playlist expandedPlaylist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylist.id);
				return;
			}
			else if (currentPlaylist != null) {
				Resources resources = getResources();
				if (resources != null) {
					// The expander starts from the current playlist's id and title, and the copied
					// metadata below keeps the expanded playlist's image, author, description and
					// media type.
					playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);

					if (playlistExpander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] tracktypes = resources.getStringArray(trackTypesResId);

						playlistExpander.imageUri = (currentPlaylist.imageUri);
						playlistExpander.author = (currentPlaylist.author);
						playlistExpander.description = (currentPlaylist.description);
						playlistExpander.mediaType = currentPlaylist.mediaType;
						expandedPlaylist = playlistExpander.expand(files, titles, descriptions, tracktypes).getPlaylist();
					}
				}
			}
			
			// Checked before the result, so a cancel during expand is reported as
			// CANCELLED_EXPANDING even if a playlist came back.
			if ((playlistExpander != null) && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			else if (expandedPlaylist != null) {
				// EXPANDED is set first so that the SAVING and SAVED statuses from an optional
				// save overwrite it in order.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);

				if (expandedPlaylist != null) {
					Intent i;

					i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_EXPANDED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Replacing the shared playlist means a later SAVE intent writes the expanded
					// version.
					Audioplayer_1579478417_9628470a5a_PlaylistManager.currentPlaylist = expandedPlaylist;
					i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(i);
					
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, savePlaylistFilename);
					}
				}
				
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			// With no current playlist, savePlaylist goes straight to ERROR_SAVING and broadcasts
			// the error with this filename.
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand
		}
	}
	
	/**
	 * IntentService handles intents one at a time, so a queued CANCEL would only run after the
	 * current work finished; intercepting it here on the main thread lets the flags change while a
	 * load or expand is running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null)) {
			String action = intent.getAction();
			if ((ACTION_CANCEL.equals(action))) {
				cancelled = true;
				if (playlistStorage != null) {
					// The loader is cancelled by setting its state directly; loadPlaylist checks
					// isCancelled once load returns.
					playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The super call still queues the intent, so CANCEL also reaches onHandleIntent, where it
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Save the current status to the shared preferences.
	 * 
	 * @param status The current status.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is updated first, so a broadcastError right after this call reports the new
		// status.
		this.status = status;
		persistStatus(STATUS, status);
	}

	/**
	 * Store a PlaylistStatus in the shared preferences.
	 *
	 * @param key The key to use for storing the status in the preferences.
	 * @param status The PlaylistStatus value.
	 */
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences(Audioplayer_1579478417_9628470a5a_PlaylistManager.getPrefix(), Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so getStatus in another component sees the value as
				// soon as setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Get the current status from the shared preferences.
	 *
	 * @return The current status.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the stored
		// string is not a constant name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(Audioplayer_1579478417_9628470a5a_PlaylistManager.getPrefix(), Context.MODE_PRIVATE);
		if ((sharedPreferences != null) && sharedPreferences.contains(STATUS)) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}
	
	/**
	 * An intent to load the playlist from a file.
	 * 
	 * @param filename The filename that contains the playlist.
	 * @return The intent to be passed to startService() to load the
	 * playlist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Max age 0 disables the staleness check, so any readable file is loaded as FRESH.
		Intent intent = new Intent(ACTION_LOAD,  null, context, Audioplayer_1579478417_9628470a5a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	
		return intent;
	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		playlistStorage = new Playlist.PlaylistLoader();

		if ((playlistStorage != null)) {
			try {
				// Taken before the load starts, so the age is measured from when the request
				// began.
				long timestamp = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				// A cancel returns without changing status, and onHandleIntent reports it. A failure
				// sets ERROR_LOADING, and onHandleIntent sends a NOT_LOADED broadcast.
				if (playlistStorage.isCancelled() || playlistStorage.hasFailed()) {
					if (playlistStorage.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}

				// Example: timestamp 1,000,000 and lastModified 400,000 give age 600,000, within
				// the 86,400,000 default, so FRESH; a lastModified after the timestamp gives a
				// negative age, which counts as STALE unless maxAge is 0 or less.
				long age = timestamp - playlistStorage.lastModified;
				if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {

					playlist = playlistStorage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);

				}
				else {
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return (playlist);
	}

	/**
	 * Save a playlist to storage
	 *
	 * @param playlist The playlist to save.
	 * @param filename The filename where to save the playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean playlistSaved = false;
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces any loader left from loading, so a later cancel or onDestroy targets this
			// save.
			playlistStorage = new Playlist.PlaylistLoader(playlist);
			
			if (playlistStorage == null) {
				return;
			}

			try {
				playlistStorage.save(this, filename);
				playlistSaved = true;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Every path that does not reach a successful save, including a null playlist or filename,
		// ends as ERROR_SAVING with an error broadcast.
		if (playlistSaved) {
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}

	}

	/**
	 * Send a broadcast reporting the current error status.
	 * 
	 * @param filename The filename that contains the playlist, or null.
	 * @param playlistId The playlist id, or null.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which step failed, since one ERROR action covers
		// loading, expanding and saving.
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(Audioplayer_1579478417_9628470a5a_PlaylistManager.EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(Audioplayer_1579478417_9628470a5a_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets other code supply the playlist that later EXPAND and SAVE intents use, without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Whether the stored status is LOADING or EXPANDING.
	 */
	static boolean isLoading(ContextWrapper context) {
		// Reads the persisted status, so the answer holds even when no service instance is
		// running.
		PlaylistStatus status = Audioplayer_1579478417_9628470a5a_PlaylistManager.getStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Whether the stored status is SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1579478417_9628470a5a_PlaylistManager.getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Whether the stored status is EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1579478417_9628470a5a_PlaylistManager.getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	public Audioplayer_1579478417_9628470a5a_PlaylistManager() {
		// The name passed to IntentService names its worker thread.
		super(Audioplayer_1579478417_9628470a5a_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// onDestroy runs after the queue empties or after stopSelf from a cancel; a loader still
		// busy at that point is marked cancelled.
		if ((status != PlaylistStatus.SAVING) && (playlistStorage != null) && (playlistStorage.isLoading() || playlistStorage.isSaving())) {
			// Stop an unfinished load unless a save is in progress
			playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((playlistExpander != null) && (playlistExpander.isExpanding() || playlistExpander.isLoading())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
}
