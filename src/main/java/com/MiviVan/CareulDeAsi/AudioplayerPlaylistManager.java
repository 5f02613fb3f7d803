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

/**
 * IntentService runs every queued intent one at a time on a single worker thread, while
 * onStartCommand runs on the main thread. That is why a cancel can reach a load or expand that is
 * still running. The status is held both in a field and in SharedPreferences, so other components
 * can read it through readStatus().
 */
public class AudioplayerPlaylistManager extends IntentService
{
// Constants

    // Actions
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	
	// Actions broadcasted by the PlaylistManager
	public static final String ACTION_BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";    
	public static final String ACTION_BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	// Extras used in intents or broadcasts
	public static final String EXTRA_FILENAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS";
	
	// SharedPreferences
	private static final String PREF_STATUS = "STATUS";
	/**
	 * The status is stored under PREF_STATUS in this preferences file as the enum constant's name.
	 */
	private static final String PREF = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_f5ea51f837.PlaylistManager";


// Fields

    // Tools
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	
	// State
	private static Playlist currentPlaylist;  // The currently loaded Playlist
	/**
	 * broadcastError() and the not-loaded broadcast read this field, so every path calls
	 * setStatus() before it broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * This is set on the main thread in onStartCommand and read on the worker thread, so it is
	 * volatile.
	 */
	private volatile boolean cancelled;
	
// Constructor

    public AudioplayerPlaylistManager()
    {
        // This name is given to the IntentService worker thread.
        super("Audioplayer_1579478417_f5ea51f837_PlaylistManager");
    }


// Static methods

	static Intent createLoadIntent(Context context, String filename)
	{
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // A max age of 0 disables the staleness check

		return loadIntent;
	}
	
	/**
	 * Every action and broadcast string starts with this prefix, so receivers must filter on the
	 * full prefixed string.
	 */
	public static String getActionPrefix()
	{
		return "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_f5ea51f837.PlaylistManager.";
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored. valueOf() throws IllegalArgumentException if the
	 * stored name no longer matches a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

	/**
	 * EXPANDING also counts as saving, because an expand request can end in savePlaylist().
	 */
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * The playlist is static, so it outlives a single service instance, and it is shared by load,
	 * expand and save.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		AudioplayerPlaylistManager.currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}


// Lifecycle Methods

	@Override
	public void onCreate()
	{	
		super.onCreate();
		
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Cancel is handled here because queued intents wait behind the one in progress.
        // onStartCommand reaches the running loader or expander at once.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;

            if (loader != null)
            {
                // Cancel the loader
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null)
            {
                // Cancel the expander
                expander.cancel();
            }

            // Stop the service
            stopSelf();
        }
            
        // The cancel intent is still passed to super and queued, and onHandleIntent ignores
        // ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onDestroy()
	{	
        // While SAVING, the loader is left alone so the file write can complete.
        if (status != PlaylistStatus.SAVING)  // Allow saving to finish
        {
            if (loader != null && (loader.isLoading() || loader.isSaving()))
            {
                // A loader operation is in progress

                // Cancel the loader
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isLoading() || expander.isExpanding()))
        {
            // An expander operation (loading or expanding) is in progress

            // Cancel the expander
            expander.cancel();
        }
		
		super.onDestroy();
	}


// Service start command

	@Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action))
            {
            	// Load the playlist
            	
				// Set the new status of the PlaylistManager and save it
				setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 24 × 60 × 60 × 1000 = 86,400,000 ms. This is used only when the extra is absent,
                // and createLoadIntent always supplies 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);  // Default: one day
                
            	// A null or empty filename never reaches the loader and is reported as
            	// ERROR_LOADING.
            	if (filename != null && ! "".equals(filename))
            	{
                    // LOAD THE PLAYLIST
            		
                	// Load the playlist
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Cancellation is checked after loadPlaylist() returns, since a cancelled load
					// can still return a playlist or null. CANCELLED_LOADING is set first because
					// broadcastError() sends the current status.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
					}
                    else
                    {
                        if (playlist != null)
                        {
                            // PLAYLIST LOADED IF NOT NULL - return it

                            if (playlist != null)
                            {
                                // PLAYLIST LOADED

                                // Send the status via a local broadcast (so all our activities are notified)
                                Intent loadedPlaylistIntent = new Intent();
                                loadedPlaylistIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                                loadedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast, so
                                // receivers calling getCurrentPlaylist() get the new one.
                                setCurrentPlaylist(playlist);
                                AudioService.onPlaylistLoaded(playlist);
                                loadedPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loadedPlaylistIntent);
                            }
						}
                        else
                        {
                            // The playlist was not loaded

                            // Report the status
                            Intent notLoadedPlaylistIntent = new Intent();
                            notLoadedPlaylistIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This carries whatever loadPlaylist() left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            notLoadedPlaylistIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(notLoadedPlaylistIntent);
                        }
                    }
            	}
            	else
            	{
            		// The playlist could not be loaded (filename was null or empty)

					setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
            	}
            }
            else if (ACTION_EXPAND.equals(action))
            {
            	// Expand the playlist
				
				Playlist originalPlaylist, expandedPlaylist = null;
				
				// Set the new status of the PlaylistManager and save it
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on the static current playlist, not on anything in the intent.
				// With nothing loaded, it ends in ERROR_EXPANDING with no playlist id.
				originalPlaylist = currentPlaylist;  // The playlist passed in, so we can use it when broadcasting status

				if (originalPlaylist != null)
				{
                    final String originalPlaylistId = originalPlaylist.id;

					// Missing ids default to 0, and getStringArray(0) throws
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename passes this check, but
                    // savePlaylist() then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = ! ("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled)
                    {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    }
                    else if (originalPlaylist != null)
                    {
                        final Resources resources = getResources();
                        if (resources != null)
                        {
                            // The expander is kept in a field so onStartCommand and onDestroy can
                            // cancel it from the main thread.
                            expander = new PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                            if (expander != null)
                            {
                                // Convert the resources to arrays of strings
                                final String[] fileUris = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypesStrings = resources.getStringArray(trackTypesResId);

                                // Copy some of the settings and info in the original playlist into the expanded playlist
                                expander.description = originalPlaylist.description;
                                expander.imageUri = originalPlaylist.imageUri;
                                expander.author = originalPlaylist.author;
                                expander.mediaType = originalPlaylist.mediaType;

                                // Expand the playlist from the resource arrays
                                expandedPlaylist = expander.expand(fileUris, titles, descriptions, trackTypesStrings).getPlaylist();
                            }
                        }
                    }
					
					// expand() returns even when cancelled, so cancellation is detected here,
					// after the call.
					if (expander != null && expander.isCancelled())
					{
						// Cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
					}
					else
					{
                        if (expandedPlaylist != null)
                        {
                            // PLAYLIST EXPANDED

                            // Set the new status of the PlaylistManager and save it
                            setStatus(PlaylistStatus.EXPANDED);

                            // Notify the audio service
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            // The current playlist switches to the expanded one after AudioService
                            // has been given it.
                            if (expandedPlaylist != null)
                            {
                                // PLAYLIST EXPANDED

                                // Send the status via a local broadcast (so all our activities are notified)
                                Intent expandedPlaylistIntent = new Intent();
                                expandedPlaylistIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                                expandedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                expandedPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(expandedPlaylistIntent);
                            }

                            // The save runs on the same worker thread after the expanded
                            // broadcast. It moves the status to SAVING, then to SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpanding)
                            {
                                // Save the playlist
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
						else
						{
							// Couldn't expand the playlist
							
                            // Set the new status of the PlaylistManager
							setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, originalPlaylistId);
						}
					}
				}
				else
				{
					// Couldn't expand the playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
				}
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Save the currect playlist
                
                // Set the new status of the PlaylistManager and save it
                setStatus(PlaylistStatus.SAVING);
                
                // A null current playlist or a null or empty filename ends in ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // onStartCommand() is called to handle this command
            }
        }
    }


// Loading and saving

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        // The loader is stored in a field so a cancel on the main thread can set its state while
        // load() runs.
        loader = new PlaylistLoader();
        if (loader != null)
        {
            try
            {
            	// Get the current time, so we can see how old the persistent file was
                long now = System.currentTimeMillis();
    			
            	// Load the persistent file
				loader.load(this, filename);
            	// If the load was cancelled, the status stays LOADING and null is returned. A
            	// failure without an exception ends in ERROR_LOADING.
            	if (! loader.isCancelled() && ! loader.hasFailed())
            	{
            		// Because && binds tighter than ||, a max age of 0 or less skips both checks.
            		// Example: with a max age of 86,400,000 and a file written 2 h ago, age =
            		// 7,200,000, so it is fresh. A modification time in the future gives a
            		// negative age, which counts as stale.
            		long age = now - loader.lastModified;
    				if (maxAgeMillisecs <= 0 || age >= 0 && age <= maxAgeMillisecs)
    				{
    					// The persistent file has not expired
    					// Get the loaded playlist
    					Playlist loadedPlaylist = loader.getPlaylist(this);

    					// Set and save the new status of the PlaylistManager
    					setStatus(PlaylistStatus.FRESH);
                        return loadedPlaylist;
    				}
                    else
                    {
                        // Indicate that the persistent file is stale and has expired
                        // Set and save the new status of the PlaylistManager
                        setStatus(PlaylistStatus.STALE);
                    }
            	}
            	else if (loader.hasFailed())
            	{
            		setStatus(PlaylistStatus.ERROR_LOADING);
            	}
            }
            catch (FileNotFoundException e)
            {
                // Set and save the new status of the PlaylistManager
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Indicate that there was an error loading the playlist from the persistent file
                // Set and save the new status of the PlaylistManager
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

	private void savePlaylist(Playlist playlist, String filename)
	{
    	// Invalid arguments fall through to the ERROR_SAVING report at the end.
    	if (playlist != null && filename != null && ! "".equals(filename))
    	{
			// Set and save the new status of the PlaylistManager
			setStatus(PlaylistStatus.SAVING);

			// Save the playlist
	        loader = new PlaylistLoader(playlist);
	        if (loader == null)
	        {
	        	return;
	        }
        	try
			{
				loader.save(this, filename);
				
				// PLAYLIST SAVED
				
				// Set and save the new status of the PlaylistManager
                setStatus(PlaylistStatus.SAVED);

                // Broadcast the fact that the playlist has been saved
                broadcastPlaylistSaved(filename);

                // Returning here skips the error report below.
                return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
    	}
    	
    	// Indicate that there was an error saving the playlist
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}


// Status and broadcasts

    /* Preferences */

    private void setStatus(PlaylistStatus status)
    {
        // Set and save the new status of the PlaylistManager
        this.status = status;
        // The field is updated first, because broadcasts read the field rather than the
        // preferences.
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(String preference, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREF, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(preference, status.name());
                // commit() writes synchronously, and this always runs on the worker thread.
                editor.commit();
            }
        }
    }

    /* Local broadcasts */

    // Triggered when the playlist is saved
    private void broadcastPlaylistSaved(String filename)
    {
        // Create the intent
        Intent savedPlaylistIntent = new Intent();
        savedPlaylistIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        savedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedPlaylistIntent.putExtra(EXTRA_FILENAME, filename);

        // Send the status via a local broadcast (so all our activities are notified)
        broadcastManager.sendBroadcast(savedPlaylistIntent);
    }

    // Triggered when loading, expanding or saving the playlist fails or is cancelled
    private void broadcastError(String filename, String playlistId)
    {
        // Create the intent
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name comes from the field, so callers must call setStatus() before calling
        // this.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        // Send the status via a local broadcast (so all our activities are notified)
        broadcastManager.sendBroadcast(errorIntent);
    }
}
