/*
 * Runs playlist loading, expanding and saving one request at a time on an IntentService worker
 * thread, and reports each outcome as a local broadcast. Every status change is kept in a volatile
 * field and also committed to shared preferences under "STATUS", so the static helpers can read
 * progress from any component through readStatus. The loaded or expanded playlist lives in a
 * static field that is shared with callers and handed to AudioService. EXPAND and SAVE act on that
 * current playlist, so a load or setCurrentPlaylist must come first. Cancellation arrives through
 * onStartCommand on the main thread, which sets flags that the worker checks after loading or
 * expanding.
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

public class Audioplayer_1579478415_e2e0d53721_PlaylistManager extends IntentService {
	/**
	 * Written by setStatus on the worker thread and read in onDestroy on the main thread, hence
	 * volatile; starts as UNKNOWN until the first request.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load and each save, so onDestroy and onStartCommand always cancel whichever
	 * loader ran last.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by an ACTION_CANCEL in onStartCommand and never cleared for the life of this
	 * service instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	
    /**
     * Request actions that onHandleIntent dispatches on; CANCEL is acted on in onStartCommand
     * instead.
     */
    public static final String ACTION_LOAD = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager.action.EXPAND";
    
    /**
     * Sent through LocalBroadcastManager, so only receivers in this process get them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager.broadcast.ERROR";
    
    public static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
	/**
	 * Static, so it outlives a single service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist callers.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1579478415_e2e0d53721_PlaylistManager() {
		// The name is given to the worker thread.
		super("Audioplayer_1579478415_e2e0d53721_PlaylistManager");
	}
 
	static Intent createLoadIntent(Context ctx, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1579478415_e2e0d53721_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 makes loadPlaylist accept the file at any age, so a load started from
		// here never ends as STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns the playlist only when the load succeeds and the file is young enough; otherwise it
	 * returns null and records why in the status.
	 */
	private Playlist loadPlaylist(final String fileName, long maxCacheTimeMillisecs) {
		Playlist playlist = null;
		
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
	        try {
	        	// The time is taken before loading, so the file age is measured from the start of
	        	// the load.
	        	long currentTimeMillisecs = System.currentTimeMillis();
	        	loader.load(this, fileName);
	        	// A cancelled load sets no status here and stays LOADING; onHandleIntent detects
	        	// it through loader.isCancelled.
	        	if (!loader.isCancelled() && !loader.hasFailed()) {
		        	long fileAge = currentTimeMillisecs - loader.lastModified;
		        	// && binds tighter than ||: with a max of one day (86,400,000 ms) and a file
		        	// modified two hours ago, fileAge is 7,200,000 and the result is FRESH; a
		        	// negative age, meaning a modification time after now, gives STALE unless the
		        	// max is 0 or less.
		        	if (maxCacheTimeMillisecs <= 0 || fileAge >= 0 && fileAge <= maxCacheTimeMillisecs) {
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
	
	/**
	 * Reads the persisted status rather than the instance field, so it works without a running
	 * service; gives UNKNOWN if nothing was ever stored, and valueOf throws if the stored text is
	 * not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Must match the preferences name in putStatus.
		String prefsName = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager";
    	SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    	if (prefs != null && prefs.contains("STATUS")) {
    		String s = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    		status = PlaylistStatus.valueOf(s);
    	}
    	
		return status;
	}
	
	public static String getPrefix() {
		return "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager.";
	}
	
	/**
	 * Lets a caller provide the playlist that EXPAND and SAVE work on without loading one.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
    
	/**
	 * <p>Saves the given playlist and broadcasts the result.
	 * 
	 * @param fileName the file name of where to save the playlist
	 */
	private void savePlaylist(Playlist playlist, final String fileName) {
		// A null playlist or a null or empty file name skips saving and falls through to
		// ERROR_SAVING.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Wrapping the playlist in a fresh loader replaces the load's loader, so onDestroy
			// sees this save.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				 
				broadcastSaved(fileName);
				
				// Skips the error path below on success.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Also reached when save throws IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		// Committed synchronously, so the static status checks in other components see the new
		// value as soon as this returns.
		putStatus("STATUS", status);
	}
	
	private void broadcastSaved(final String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		
		broadcaster.sendBroadcast(intent);
	}
	
	private void putStatus(String key, PlaylistStatus val) {
		String prefsName = "com.MiviVan.CareulDeAsi.Audioplayer_1579478415_e2e0d53721.PlaylistManager";
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, val.name());
	    		// commit blocks until written, which is acceptable here because it runs on the
	    		// worker thread or in lifecycle callbacks.
	    		editor.commit();
			}
		}
	}
	
	private void broadcastError(final String fileName, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status name so receivers can tell which failure happened; every
		// caller sets the status first.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			intent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcaster.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * The persisted value outlives the service, so a status left at EXPANDING stays until the next
	 * setStatus.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
    	super.onCreate();
    	// Every broadcast method depends on this being set before onHandleIntent runs.
    	broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; an active load or save loader is marked CANCELLED
		// otherwise.
		if (status != PlaylistStatus.SAVING) {
			// Make sure PlaylistManager is not loading anything
			if (loader != null && (loader.isLoading() || loader.isSaving()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// Make sure PlaylistManager is not expanding anything
		if (expander != null && (expander.isLoading() || expander.isExpanding()))
			expander.cancel();
		
		// Called after the cancellation flags are set so the worker sees them when it next checks.
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	Playlist playlist;
            	// LOADING is set before the file name check, so an invalid request passes from
            	// LOADING to ERROR_LOADING.
            	setStatus(PlaylistStatus.LOADING);
            	
            	final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            	// Without the extra the max age defaults to one day (86,400,000 ms).
            	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
            	if (fileName != null && !"".equals(fileName)) {
            		playlist = loadPlaylist(fileName, maxAgeMillisecs);
            	} else {
            		playlist = null;
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(fileName, null);
            		return;
            	}
            	
            	// If the user interrupted the playlist service, report the cancellation
            	if (cancelled || (loader != null && loader.isCancelled()) || 
            			(expander != null && expander.isCancelled())) {
            		// Any of the three signals counts, including an expander left over from an
            		// earlier EXPAND in this instance.
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(fileName, null);
            		return;
            	}
            	
            	if (playlist != null)
	            	if (playlist != null) {
						// The static playlist is set before AudioService is told, then the file
						// name and playlist id are broadcast.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						broadcast.putExtra(EXTRA_FILENAME, fileName);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						broadcaster.sendBroadcast(broadcast);
	                    return;
	            	}

                // Reached when loadPlaylist returned null; EXTRA_STATUS carries the reason, such
                // as STALE for a file older than the max age.
                Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, fileName);
				
				broadcaster.sendBroadcast(broadcast);
            } else if (ACTION_EXPAND.equals(action)) {
            	Playlist playlist = null;
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	// This local shadows the static field of the same name.
            	Playlist currentPlaylist = getCurrentPlaylist();
            	String playlistId = null;
            	if (currentPlaylist != null) {
            		playlistId = currentPlaylist.id;
            		
	            	// An absent extra gives 0, which is not a valid resource id, so getStringArray
	            	// would throw for it.
	            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	String fileName = intent.getStringExtra(EXTRA_FILENAME);
                	// A null file name passes this check; savePlaylist then rejects it and reports
                	// ERROR_SAVING.
                	boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	            	
	            	// If the user interrupted the playlist service, report the cancellation
	            	if (cancelled) {
            			// Catches a cancel that arrived before this intent started running.
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, currentPlaylist.id);
	            		return;
	            	} else if (currentPlaylist != null) {
	            		Resources res = getResources();
		            	if (res != null) {
	            			// The new expander replaces any earlier one and takes over the current
	            			// playlist's id, title and metadata.
	            			expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title); 
		    				if (expander != null) {
		    					String[] arr_files = res.getStringArray(filesResId);
		        				String[] arr_titles = res.getStringArray(titlesResId);
		        				String[] arr_descriptions = res.getStringArray(descriptionsResId);
		        				String[] arr_trackTypes = res.getStringArray(trackTypesResId);
		                		
		                		expander.author = currentPlaylist.author;
		                		expander.description = currentPlaylist.description;
		                		expander.mediaType = currentPlaylist.mediaType;
		                		expander.imageUri = currentPlaylist.imageUri;
		                		
		        				playlist = expander.expand(arr_files, arr_titles, arr_descriptions, arr_trackTypes).getPlaylist();
		    				}
		            	}
	            	}

	            	// If the user interrupted the playlist service, report the cancellation
	            	if (expander != null && expander.isCancelled()) {
	            		// Catches a cancel that arrived through onStartCommand while expand was
	            		// running.
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlistId);
	            		return;
	            	}
		            
	            	if (playlist != null) {
	            		// AudioService receives the expanded playlist before the static field is
	            		// switched to it.
	            		setStatus(PlaylistStatus.EXPANDED);
            			
            			// AudioService is given the expanded playlist. The
            			// static field is switched to it just after.
            			AudioService.onPlaylistExpanded(playlist);
    					
		            	if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1579478415_e2e0d53721_PlaylistManager.currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							broadcaster.sendBroadcast(broadcast);
		            	}
		            	
		            	// Saving runs after the expanded broadcast, so receivers get EXPANDED and
		            	// then SAVED or an error as separate broadcasts.
		            	if (saveAfterExpanding) {
		            		savePlaylist(playlist, fileName);
		            		return;
		            	}
		        	} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
	            		broadcastError(null, playlistId);
		        	}
            	} else {
					// With no current playlist there is nothing to expand, so the error has no
					// playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	// Also set inside savePlaylist for valid input; an invalid request goes from
            	// SAVING straight to ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	
            	Playlist playlist = getCurrentPlaylist();
            	final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand
            }
        }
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
		
        // The super call queues every intent, CANCEL included, which reaches onHandleIntent and
        // does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
}
