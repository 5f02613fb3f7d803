/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, keeping that
 * playlist in a static field that each action reads or replaces. Every step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so the static helpers such as
 * readStatus and isExpanding can answer from other components without a service instance. Results
 * go out as local broadcasts: loaded, not loaded, expanded, saved, or an error carrying the status
 * name. Cancel requests are caught in onStartCommand on the main thread, which sets the flag and
 * marks the loader and expander cancelled; the running handler sees this once they return.
 * Expanding reads the shared playlist, so a load or setSharedPlaylist must come first.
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

public class Audioplayer_1579478415_970fd03c83_PlaylistManager extends IntentService {
    private static final String PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_970fd03c83.PlaylistManager.";
    private static final String PREFS_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_970fd03c83.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager.";
    public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = PREFIX + "action.SAVE";
    public static final String ACTION_LOAD = PREFIX + "action.LOAD";
    public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_FILES_RESID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RESID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESC_RESID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACKTYPES_RESID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPAND = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
	 * setStatus keeps the persisted copy in step.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Nothing shown resets this, so once a cancel arrives it stays true for the rest of this
	 * service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives service instances; load and expand replace it, save reads it.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy cancel these from the main thread while the
	 * worker thread uses them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
    static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478415_970fd03c83_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// force actual load
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null for stale, missing, failed or cancelled loads, leaving the reason in status.
	 * With a max age of 86400000 and a file modified 90000000 ms ago, fileAge exceeds the limit
	 * and the result is STALE; a negative age, from a timestamp later than now, is also STALE. A
	 * cancelled load changes no status here, so the caller must set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {			
			try {
				// Taken before load, so time spent reading does not count toward the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long fileAge = now - loader.lastModified;
					if ((maxAgeMilliSecs > 0) && ((fileAge < 0) || (fileAge > maxAgeMilliSecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Returns UNKNOWN when the key is absent; valueOf throws IllegalArgumentException if the
	 * stored string is not an enum name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxt) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	static void setSharedPlaylist(Playlist p) {
		sharedPlaylist = p;
	}

	/**
	 * A null playlist or a null or empty filename, or an IOException from save, all end in
	 * ERROR_SAVING plus an error broadcast; only a completed save reaches SAVED.
	 */
	private void savePlaylist(Playlist p, String actualFilename) {
		boolean errorSaving = true;
		if ((p != null) && (actualFilename != null) && !"".equals(actualFilename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(p);
			if (loader != null) {
				try {
					loader.save(this, actualFilename);
					errorSaving = false;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(actualFilename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (errorSaving) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(actualFilename, null);
		}
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// The persisted copy is what readStatus and the is... helpers see.
		writeStatus("STATUS", newStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void writeStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so a readStatus right after setStatus returns sees
				// the new value.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistID) {				
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell which failure or cancel happened.
		intent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
		if (filename != null) {			
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctxt) {
		return readStatus(ctxt) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These read the persisted status, not the field, so they work without a running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctxt) {
		PlaylistStatus s = readStatus(ctxt);
		return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxt) {
		PlaylistStatus s = readStatus(ctxt);
		return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
	}
	
	public Audioplayer_1579478415_970fd03c83_PlaylistManager() {
		super("Audioplayer_1579478415_970fd03c83_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any onHandleIntent call, which every broadcast relies on.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// stop pending work, but let a running save finish
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isLoading() || loader.isSaving())) {
        	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isLoading() || expander.isExpanding())) {
        	expander.cancel();
        }
        super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist loaded = null;
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a file older than 86400000 ms, one day, counts as stale.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename != null) && !"".equals(filename)) {
					loaded = loadPlaylist(filename, maxAgeMilliSecs);
					// Checked only after loadPlaylist returns, so a cancel during the load drops
					// whatever was read.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						loaded = null;
						broadcastError(filename, null);
					} else if (loaded == null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
						if (filename != null) {
							i.putExtra(EXTRA_FILENAME, filename);
						}
						broadcastManager.sendBroadcast(i);
					} else if (loaded != null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before notifying so getSharedPlaylist returns the new playlist to
						// receivers.
						sharedPlaylist = loaded;
						AudioService.onPlaylistLoaded(loaded);
						i.putExtra(EXTRA_FILENAME, filename);
						i.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
						broadcastManager.sendBroadcast(i);
					}
				} else {
					// Reached when the filename extra is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist source = sharedPlaylist;
				String previousID = null;
				Playlist expanded = null;
				
				if (source != null) {
					previousID = source.id;
					// An absent extra yields 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RESID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RESID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESC_RESID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACKTYPES_RESID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so saving can be requested; savePlaylist
					// then rejects it with ERROR_SAVING.
					boolean saveAfterExpand = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPAND, false));
					
					// A cancel that arrived before expansion starts ends the request without
					// building anything.
					if (!cancelled) {
						if (source != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(source.id, source.title);
								if (expander != null) {
									String[] filenames = resources.getStringArray(filesResID);
									String[] titles = resources.getStringArray(titlesResID);
									String[] descriptions = resources.getStringArray(descriptionsResID);
									String[] trackTypes = resources.getStringArray(trackTypesResID);
																		
									// Metadata is copied from the source so the expanded playlist
									// keeps its author, description, image and media type.
									Playlist.PlaylistExpander currentExpander = expander;
									currentExpander.author = source.author;
									currentExpander.description = source.description;
									currentExpander.imageUri = source.imageUri;
									currentExpander.mediaType = source.mediaType;
									
									expanded = currentExpander.expand(filenames, titles, descriptions, trackTypes).getPlaylist();
								}
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					}
					
					// A cancel during expand discards the result and reports the source's ID.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						expanded = null;
						broadcastError(null, previousID);
					} else {
						if (expanded != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// The audio service gets the new playlist before the broadcast is sent
							// and before sharedPlaylist changes.
							AudioService.onPlaylistExpanded(expanded);
							if (expanded != null) {
								Intent i = new Intent();
								i.setAction(BROADCAST_PLAYLIST_EXPANDED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								sharedPlaylist = expanded;
								i.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
								broadcastManager.sendBroadcast(i);
							}
							// Saving runs only after the expanded broadcast, so receivers learn of
							// it first and then get a saved or error broadcast.
							if (saveAfterExpand) {
								savePlaylist(expanded, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, previousID);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, previousID);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING when the playlist or filename is
				// missing.
				setStatus(PlaylistStatus.SAVING);

				Playlist source = sharedPlaylist;
				String actualFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(source, actualFilename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancellation is handled in onStartCommand()
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
        	if (ACTION_CANCEL.equals(action)) {
        		// request cancellation of loading/expanding
        		cancelled = true;
        		if (loader != null) {
        			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
				// Stopping leads to onDestroy, which repeats the cancel unless a save is in
				// progress.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
