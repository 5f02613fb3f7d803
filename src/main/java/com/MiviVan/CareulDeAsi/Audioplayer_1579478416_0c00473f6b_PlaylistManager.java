/*
 * An IntentService that loads a playlist file, expands the current playlist from string-array
 * resources, and saves a playlist. Each job is requested by an intent action and answered by a
 * local broadcast. onHandleIntent runs requests one at a time on the worker thread. onStartCommand
 * sees a CANCEL on the main thread before it is queued, sets the cancelled flag and cancels the
 * active loader or expander. The static currentPlaylist is shared: the loaded and expanded
 * broadcasts set it, and EXPAND and SAVE read it, so an expand needs an earlier load or
 * setCurrentPlaylist. Every status change is also written to shared preferences, where the static
 * helpers read it.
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

@SuppressWarnings({
	"UnusedDeclaration",
	"BooleanMethodIsAlwaysInverted"
})
public class Audioplayer_1579478416_0c00473f6b_PlaylistManager extends IntentService {

	// PREFIX namespaces the actions and broadcasts, while extras use the shorter EXTRA_PREFIX, so
	// callers should use these constants rather than rebuild the strings.
	private static final String PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_0c00473f6b.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager.";
	private static final String PREFS_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_0c00473f6b.PlaylistManager";

	@SuppressWarnings({"WeakerAccess"})
	public static final String LOAD_PLAYLIST_ACTION = PREFIX + "action.LOAD";
	public static final String EXPAND_PLAYLIST_ACTION = PREFIX + "action.EXPAND";
	public static final String SAVE_PLAYLIST_ACTION = PREFIX + "action.SAVE";
	@SuppressWarnings({"WeakerAccess"})
	public static final String CANCEL_PLAYLIST_ACTION = PREFIX + "action.CANCEL";

	public static final String PLAYLIST_LOADED_ACTION = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_ACTION = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_ACTION = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_ACTION = PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_MGR_ERROR_ACTION = PREFIX + "broadcast.ERROR";

	@SuppressWarnings({"WeakerAccess"})
	public static final String FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	@SuppressWarnings({"WeakerAccess"})
	public static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	@SuppressWarnings("WeakerAccess")
	public static final String STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String STATUS_KEY = "STATUS";

	// Shared by every instance and by the static accessors; it is set by the loaded and expanded
	// broadcasts and by setCurrentPlaylist, and read by EXPAND and SAVE.
	private static Playlist currentPlaylist;

	// These are volatile because onStartCommand and onDestroy cancel them on the main thread while
	// onHandleIntent uses them on the worker thread.
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistBuilder;
	// Set only by a CANCEL request and checked by LOAD and EXPAND; nothing in this class clears
	// it.
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	// In-memory copy of the last status; setStatus also persists it, and broadcasts read this
	// field for their STATUS extra.
	private volatile PlaylistStatus status =  PlaylistStatus.UNKNOWN;

	public Audioplayer_1579478416_0c00473f6b_PlaylistManager() {
		super("Audioplayer_1579478416_0c00473f6b_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(LOAD_PLAYLIST_ACTION, null, context, Audioplayer_1579478416_0c00473f6b_PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		// A max age of 0 turns off the staleness test in loadPlaylist, so a file of any age loads;
		// without this extra onHandleIntent would use one day.
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader busy with a save is left alone when status is SAVING, so destroying the service
		// doesn't mark a save cancelled; a load in progress is marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() ||
				playlistFile.isSaving()))
		{
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (playlistBuilder != null && (playlistBuilder.isLoading() || playlistBuilder.isExpanding())) {
			playlistBuilder.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)	{
			final String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so a cancel reaches the
			// active loader or expander while onHandleIntent is still busy with an earlier
			// request.
			if (CANCEL_PLAYLIST_ACTION.equals(action)) {
				this.cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				stopSelf();
			}
		}

		// The CANCEL intent is still queued, but it matches none of the branches in
		// onHandleIntent, so it does nothing there.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null)	{
			final String action = intent.getAction();
			if (LOAD_PLAYLIST_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(FILENAME);
				// defaults to one day
				long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAge);

				// Checked after the load, so a cancel wins even when a playlist came back; the
				// status then becomes CANCELLED_LOADING instead of FRESH.
				if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
						(playlistBuilder != null && playlistBuilder.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					// No separate loaded status is set; the status stays FRESH as loadPlaylist
					// left it.
					AudioService.onPlaylistLoaded(playlist);
					broadcastPlaylistLoaded(filename, playlist);
				}
				else {
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                    Intent outputIntent = new Intent();
                    outputIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                    outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    outputIntent.putExtra(STATUS, status.name());
					outputIntent.putExtra(FILENAME, filename);
					broadcastManager.sendBroadcast(outputIntent);
				}
			}
			else if (EXPAND_PLAYLIST_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on the playlist made current by an earlier load or by
				// setCurrentPlaylist; with none, it fails at once.
				Playlist src = currentPlaylist;
				if (src == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				String id = src.id;
				// Missing resource IDs default to 0, which Resources.getStringArray rejects by
				// throwing, so callers must pass all four.
				int filesResID = intent.getIntExtra(FILES_RES_ID, 0);
				int titlesResID = intent.getIntExtra(TITLES_RES_ID, 0);
				int descsResID = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
				int typesResID = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(FILENAME);
				// Saving needs SAVE_AFTER_EXPANDING and a non-empty name; a null name gets past
				// this test, but savePlaylist then reports ERROR_SAVING.
				boolean save = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING,
						false);
				Playlist playlist = null;

				// a cancelled expansion stops here
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, src.id);
					return;
				}
				else {
					Resources res = getResources();
					if (res != null) {
						// Kept in the field rather than a local so a CANCEL or onDestroy can
						// cancel it mid-expansion.
						this.playlistBuilder = new Playlist.PlaylistExpander(src.id, src.title);
						if (playlistBuilder != null) {
							String[] files = res.getStringArray(filesResID);
							String[] titles = res.getStringArray(titlesResID);
							String[] descriptions = res.getStringArray(descsResID);
							String[] types = res.getStringArray(typesResID);

							// The volatile field is read once into a local for the setup and
							// expand calls.
							Playlist.PlaylistExpander builder = playlistBuilder;
							builder.imageUri = src.imageUri;
							builder.mediaType = src.mediaType;
							builder.description = src.description;
							builder.author = src.author;
							playlist = builder.expand(files, titles, descriptions, types).getPlaylist();
						}
					}
				}

				// A cancel that lands during expand is caught here, after the work, and reported
				// with the source playlist's id.
				if ((playlistBuilder != null && playlistBuilder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist before broadcastPlaylistExpanded makes
					// it current.
					AudioService.onPlaylistExpanded(playlist);
					broadcastPlaylistExpanded(playlist);
					if (save) {
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			}
			else if (SAVE_PLAYLIST_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(FILENAME);
				// Saves whatever playlist is current; if there is none, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
		}
	}

	// Returns null when stale, cancelled, failed, missing or unreadable, and each case sets its
	// own status, except a cancel, which the caller reports.
	private Playlist loadPlaylist(String filename, long maxAge) {
		this.playlistFile = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistFile != null) {
			try {
                // The time is taken before the load, so time spent reading the file doesn't count
                // toward the age.
                long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancel without a failure leaves the status at LOADING; onHandleIntent then
				// sees the cancel and sets CANCELLED_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long age = now - playlistFile.lastModified;
					// Example: maxAge 86400000 and a file modified 25 hours ago give an age of
					// 90000000, which is over maxAge, so the result is STALE. A modification time
					// in the future gives a negative age and is stale too, and maxAge 0 skips the
					// test.
					if (maxAge  > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else {
					if (playlistFile.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
			}
			catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	// Success sets SAVED, broadcasts and returns early. A null playlist, a null or empty name, or
	// an IOException all fall through to ERROR_SAVING and an error broadcast.
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,  null);
	}

	// Reads the persisted status so callers outside the running service can query it. With no
	// stored key it is UNKNOWN, and a stored string that isn't a constant name makes valueOf
	// throw.
	static PlaylistStatus getStatus(ContextWrapper context) {

		PlaylistStatus s = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(STATUS_KEY)) {
			s = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}

		return s;
	}

	// Updates both the field and the preference; broadcastError and the not-loaded broadcast read
	// the field, so set the status before broadcasting.
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call after setStatus returns sees
				// the new value.
				editor.commit();
			}
		}
	}

	public static String getIntentPrefix() {
		return PREFIX;
	}

	private void broadcastPlaylistLoaded(String filename,  Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_LOADED_ACTION);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is set before sending, so receivers that call getCurrentPlaylist get
			// this playlist.
			currentPlaylist = playlist;
			intent.putExtra(FILENAME, filename);
			intent.putExtra(PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_EXPANDED_ACTION);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}


	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_MGR_ERROR_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn the cause only from STATUS; the filename and playlist id are added only
		// when they are non-null.
		intent.putExtra(STATUS, status.name());
		if (filename != null) {
			intent.putExtra(FILENAME, filename);
		}
		if (playlistID != null) {
			intent.putExtra(PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1579478416_0c00473f6b_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	// These helpers read the persisted status, not the instance field, so they work from any
	// ContextWrapper, with or without a running service.
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
