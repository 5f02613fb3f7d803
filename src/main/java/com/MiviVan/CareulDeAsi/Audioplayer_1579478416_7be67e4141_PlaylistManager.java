/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread, driven by action
 * intents and reporting each outcome as a local broadcast. Every step records a PlaylistStatus
 * through setStatus, which keeps it in a volatile field and commits it to private
 * SharedPreferences so the static is… helpers can read it without a service instance. A loaded or
 * expanded playlist is kept in a static field and handed to AudioService. Cancel intents are
 * caught in onStartCommand on the main thread, which flags the running loader or expander while
 * onHandleIntent is still busy.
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

public class Audioplayer_1579478416_7be67e4141_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names use PREFIX, while extras use the shorter EXTRA_PREFIX, so senders
	 * and receivers must use these constants rather than build the names themselves.
	 */
	private static final String PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_7be67e4141.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager.";
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND"; 
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL"; 
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	
	private static final String STATUS_PREFERENCE_KEY = "STATUS";
	/**
	 * The preferences file is named after PREFIX without its trailing dot.
	 */
	private static final String PREFERENCES_TAG = PREFIX.substring(0, PREFIX.length() - 1);

	/**
	 * These fields are volatile because onHandleIntent writes them on the worker thread while
	 * onStartCommand and onDestroy read or change them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static so the playlist outlives the service, which stops when its queue empties;
	 * ACTION_EXPAND and ACTION_SAVE work on whatever a previous load or expand stored here.
	 */
	private static Playlist currentPlaylist; 
	
	public Audioplayer_1579478416_7be67e4141_PlaylistManager() {
		super("Audioplayer_1579478416_7be67e4141_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(
			Playlist playlist) {
		Audioplayer_1579478416_7be67e4141_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
	 * would instead get the one-day default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent loadIntent = new Intent(
                Audioplayer_1579478416_7be67e4141_PlaylistManager.ACTION_LOAD, 
                null, ctx, 
                Audioplayer_1579478416_7be67e4141_PlaylistManager.class);
		loadIntent.putExtra(Audioplayer_1579478416_7be67e4141_PlaylistManager.EXTRA_FILENAME, filename);
		loadIntent.putExtra(Audioplayer_1579478416_7be67e4141_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
	
		return loadIntent;
	}

	/**
	 * commit writes synchronously, so a getStatus call from another component sees the new value
	 * as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		persistStatus(STATUS_PREFERENCE_KEY, status);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = this.getSharedPreferences(PREFERENCES_TAG, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				e.putString(key, status.name());
				e.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status was ever written; a stored string that is not a
	 * PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sp = contextWrapper.getSharedPreferences(PREFERENCES_TAG, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(STATUS_PREFERENCE_KEY)) {
			String str = sp.getString(STATUS_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name());
			ret = PlaylistStatus.valueOf(str);
		}
		return ret;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader is left alone while status is SAVING so the write can finish; otherwise a loader or
	 * expander still working is marked cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isLoading() || expander.isExpanding()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING, as does an
	 * IOException from save; only a completed save reaches SAVED and the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = true;
		if (playlist != null) {
			if (filename != null && !"".equals(filename)) {
				error = false;
				setStatus(PlaylistStatus.SAVING);
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader != null) {
					try {
						loader.save(this, filename);
						setStatus(PlaylistStatus.SAVED);
						broadcastPlaylistSaved(filename);
					} catch (IOException e) {
						error = true;
						e.printStackTrace();
					}
				}
			}
		}
		
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(i);
	}
	
	/**
	 * The static field and AudioService are updated before the broadcast goes out, so a receiver
	 * calling getCurrentPlaylist sees the new playlist. The id sent is always playlist.id.
	 */
	private void broadcastPlaylistLoaded(String filename, String playlistId, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			AudioService.onPlaylistLoaded(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * The status name lets receivers tell why nothing was loaded, such as STALE, NOT_FOUND or
	 * ERROR_LOADING.
	 */
	private void broadcastPlaylistNotLoaded(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The loader is stored in the field before loading so a cancel can reach it. If it ends
	 * cancelled without failing, the status is left untouched and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist ret = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// now is taken before load, so reading time does not add to the age. Example:
					// with a one-day limit of 86,400,000 ms and a file last modified 90,000,000 ms
					// ago, the age exceeds the limit, so STALE is set and null returned; a
					// negative age, from a modification time after now, also counts as stale when
					// a limit is set.
					long ageMilliSecs = now - loader.lastModified;
					// a maximum age of 0 or less means no age limit
					if (maxAgeMilliSecs > 0L && (ageMilliSecs < 0L || ageMilliSecs > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						ret = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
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
		
		return ret;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 1000 × 60 × 60 × 24 = 86,400,000 ms, one day, used only when the intent lacks
				// the extra.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
				if (filename != null && !"".equals(filename)){
					final Playlist p  = loadPlaylist(filename, maxAgeMilliSecs);
					// Any cancel flag wins even when a playlist was loaded: the result is dropped
					// and CANCELLED_LOADING is broadcast as an error. The expander checked here
					// can be one left from an earlier expand on this instance.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (p != null) {
							broadcastPlaylistLoaded(filename, p.id, p);
							return;
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Reached only when nothing was cancelled but no playlist came back, so the status
				// set inside loadPlaylist is reported.
				broadcastPlaylistNotLoaded(filename, null);
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist p = null;
				setStatus(PlaylistStatus.EXPANDING);
				// This local shadows the static field for the rest of the branch.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					String currentPlaylistId = currentPlaylist.id;
					// A missing extra defaults to 0, and Resources.getStringArray throws
					// Resources.NotFoundException for an id that does not exist.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// For a null filename "".equals gives false, so saving depends on the flag
					// alone, and savePlaylist then ends in ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						p = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else if (currentPlaylist != null) {
						Resources res = this.getResources();
						if (res != null) {
							// The expander is stored in the field before expand runs so
							// onStartCommand can cancel it midway; the copied author, media type,
							// description and image carry over to the expanded playlist.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);			
								
								expander.author = currentPlaylist.author;
								expander.mediaType = currentPlaylist.mediaType;
								expander.description = currentPlaylist.description;
								expander.imageUri = currentPlaylist.imageUri;
								p = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
							}
						}
					}
					
					// A cancel during expansion discards any result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
						return;
					}
					
					// Order: status EXPANDED, AudioService notified, then the static field and
					// broadcast, then an optional save whose own status of SAVING, SAVED or
					// ERROR_SAVING replaces EXPANDED.
					if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService receives the expanded playlist; the shared
						// field is replaced with p only below.
						AudioService.onPlaylistExpanded(p);
	            	
						if (p != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1579478416_7be67e4141_PlaylistManager.currentPlaylist = p;
							i.putExtra(EXTRA_PLAYLIST_ID, p.id);
							
							broadcastManager.sendBroadcast(i);
						}
						if (saveAfterExpanding) {
							savePlaylist(p, filename);
						}
						return;
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
	            // Saves the static playlist, so a save before any load or expand ends in
	            // ERROR_SAVING.
	            setStatus(PlaylistStatus.SAVING);
	            
            	savePlaylist(currentPlaylist, 
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * The status extra comes from the field, so callers set the status before calling; filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId){
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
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
	
	public static String getPrefix() {
		return PREFIX;
	}
	
	/**
	 * These helpers read the persisted status, which holds the last committed value even after the
	 * service that wrote it has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus s = getStatus(contextWrapper);
		return s == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus s = getStatus(contextWrapper);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus s = getStatus(contextWrapper);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
}
