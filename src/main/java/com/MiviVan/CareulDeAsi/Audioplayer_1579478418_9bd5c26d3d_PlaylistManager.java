/*
 * Loads, expands and saves a playlist on an IntentService worker thread, and reports each outcome
 * through local broadcasts. onHandleIntent dispatches queued requests by action one at a time,
 * while onStartCommand catches cancel requests on the main thread so it can flag the running
 * loader or expander. The playlist in use lives in a static field shared by the service and the
 * static helpers. Each status change goes through setStatus into both a volatile field and private
 * shared preferences, so other components can query it with readStatus. An expand works on the
 * playlist a prior load or setCurrentPlaylist stored, and it can chain into a save.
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

public class Audioplayer_1579478418_9bd5c26d3d_PlaylistManager extends IntentService
{
public Audioplayer_1579478418_9bd5c26d3d_PlaylistManager()
{
	super("Audioplayer_1579478418_9bd5c26d3d_PlaylistManager");
		
}

//Intent Actions
private static final String ACTION_BASE_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_9bd5c26d3d.PlaylistManager.action";		
/**
 * onHandleIntent dispatches on these actions; CANCEL is also caught earlier in onStartCommand.
 */
private static final String ACTION_LOAD   = ACTION_BASE_NAME + ".LOAD";
private static final String ACTION_EXPAND = ACTION_BASE_NAME + ".EXPAND";
private static final String ACTION_SAVE   = ACTION_BASE_NAME + ".SAVE";
private static final String ACTION_CANCEL = ACTION_BASE_NAME + ".CANCEL";

//Intent Extras
private static final String EXTRA_BASE_NAME = "com.MiviVan.CareulDeAsi.PlaylistManager.extra";

private static final String EXTRA_FILENAME = EXTRA_BASE_NAME + ".FILENAME";
/**
 * A value of zero or less turns off the age check in loadPlaylist.
 */
private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE_NAME + ".MAX_AGE_MILLISECS";
/**
 * Used as string-array resource ids during an expand; each defaults to 0 when the extra is absent.
 */
private static final String EXTRA_FILES_RES_ID        = EXTRA_BASE_NAME + ".FILES_RES_ID";
private static final String EXTRA_TITLES_RES_ID       = EXTRA_BASE_NAME + ".TITLES_RES_ID";
private static final String EXTRA_DESCRIPTIONS_RES_ID     = EXTRA_BASE_NAME + ".DESCRIPTIONS_RES_ID";
private static final String EXTRA_TRACK_TYPES_RES_ID     = EXTRA_BASE_NAME + ".TRACK_TYPES_RES_ID";
private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE_NAME + ".SAVE_AFTER_EXPANDING";
private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE_NAME + ".PLAYLIST_ID";
/**
 * Carries the PlaylistStatus constant name on error and not-loaded broadcasts.
 */
private static final String EXTRA_STATUS = EXTRA_BASE_NAME + ".STATUS";	

//Broadcast Actions
private static final String BROADCAST_BASE_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_9bd5c26d3d.PlaylistManager.broadcast";
/**
 * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
 */
private static final String BROADCAST_ERROR = BROADCAST_BASE_NAME + ".ERROR";
private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE_NAME + ".PLAYLIST_LOADED";
private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE_NAME + ".PLAYLIST_NOT_LOADED";
private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE_NAME + ".PLAYLIST_EXPANDED";
private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE_NAME + ".PLAYLIST_SAVED";

/**
 * Static so it outlives a service instance, letting a later expand or save intent use the playlist
 * a previous load produced.
 */
private static Playlist currentPlaylist;
/**
 * Set on the main thread and read on the worker thread, hence volatile; the code never resets it,
 * so it stays true for the rest of this instance's life.
 */
private volatile boolean cancelled;
/**
 * Replaced on every load and save, so a cancel reaches only the most recent loader.
 */
private volatile Playlist.PlaylistLoader loader;
private volatile Playlist.PlaylistExpander expander;
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
private android.support.v4.content.LocalBroadcastManager broadcastManager;

/**
 * Returns UNKNOWN until a status has been stored; the stored string must be a constant name,
 * because valueOf throws otherwise, and writeStatus only stores names.
 */
static PlaylistStatus readStatus(ContextWrapper contextWrapper)
{
	PlaylistStatus result = PlaylistStatus.UNKNOWN;
	
	SharedPreferences preferences = contextWrapper.getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_9bd5c26d3d.PlaylistManager", Context.MODE_PRIVATE);
	if (preferences != null)
		if (preferences.contains("STATUS"))
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
	return result;
}

/**
 * The action and broadcast base names start with this prefix; the extra names do not.
 */
public static String getPackagePrefix()
{
	return "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_9bd5c26d3d.PlaylistManager.";
}

private void writeStatus(String key, PlaylistStatus status)
{
	SharedPreferences preferences = getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_9bd5c26d3d.PlaylistManager", Context.MODE_PRIVATE);
	if (preferences != null)
	{
		SharedPreferences.Editor editor = preferences.edit();
		if (editor != null)
		{
			editor.putString(key, status.name());
			// commit writes synchronously, so a readStatus from another component right afterwards
			// sees the new value.
			editor.commit();
		}
	}
}

private void setStatus(PlaylistStatus status)
{
	this.status = status;
	writeStatus("STATUS", status);
}

/**
 * Reports the current status field, so each caller sets the status first; the filename and id
 * extras are left out when null.
 */
private void broadcastError(String filename, String playlistId)
{
	Intent intent = new Intent();
	
	intent.setAction(BROADCAST_ERROR);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_STATUS, status.name());
	if (filename != null)
		intent.putExtra(EXTRA_FILENAME, filename);
	if (playlistId != null)
		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	
	broadcastManager.sendBroadcast(intent);
}

private void broadcastPlaylistLoaded(String filename, String playlistId)
{
	Intent intent = new Intent();
	
	intent.setAction(BROADCAST_PLAYLIST_LOADED);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_FILENAME, filename);
	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	
	broadcastManager.sendBroadcast(intent);
}

private void broadcastPlaylistSaved(String filename)
{
	Intent intent = new Intent();
	
	intent.setAction(BROADCAST_PLAYLIST_SAVED);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_FILENAME, filename);
	
	broadcastManager.sendBroadcast(intent);
}

@Override
public void onCreate()
{
	super.onCreate();
	// Must be set before any intent is handled, as every broadcast helper sends through it.
	broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
}

/**
 * Returns a playlist only when the file is loaded and fresh enough; otherwise it returns null with
 * NOT_FOUND, STALE or ERROR_LOADING set.
 */
private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
{
	Playlist playlist = null;
	
	loader = new Playlist.PlaylistLoader();
	if (loader != null)
	{
		try
		{
			// Taken before the read, so the age is this start time minus the file's last-modified
			// time.
			long now = System.currentTimeMillis();
			
			loader.load(this, filename);
			// A cancelled load returns null and leaves the status as the caller set it.
			if (!loader.isCancelled() && !loader.hasFailed())
			{
				long age = (now - loader.lastModified);
				// Example with the one-day default of 86400000: a file modified 2 hours earlier
				// has age 7200000 and is FRESH; one modified 30 hours earlier has age 108000000
				// and is STALE. A negative age, from a future timestamp, is STALE too.
				if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs))
				{
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					
				}
				else
					setStatus(PlaylistStatus.STALE);
			}
			else if (loader.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			
				
		}
		catch (FileNotFoundException f)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
	}
	
	return playlist;
}

/**
 * A null playlist or a null or empty filename skips straight to ERROR_SAVING plus an error
 * broadcast. The save counts as a success only if it returns without an IOException.
 */
private void savePlaylist(Playlist playlist, String filename)
{
	boolean success = false;
	if (playlist != null && filename != null && !"".equals(filename))
	{
		setStatus(PlaylistStatus.SAVING);
		
		// Wrapping the playlist in a new loader also makes it the one a cancel or onDestroy
		// targets.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null)
		{
			try
			{
				loader.save(this, filename);
				success = true;
				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	if (!success)
	{
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
}

@Override
public int onStartCommand(Intent intent, int flags, int startId)
{
	if (intent != null)
	{
		String action = intent.getAction();
		
		if (ACTION_CANCEL.equals(action))
		{
			cancelled = true;
			
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			
			if (expander != null)
				expander.cancel();
			
			stopSelf();
		}
	}
	
	return super.onStartCommand(intent, flags, startId);
}

@Override
public void onDestroy()
{
	// A save in progress is left to finish; a load is cancelled only while it is still loading or
	// saving.
	if (status != PlaylistStatus.SAVING)
	{
		if (loader != null && (loader.isLoading() || loader.isSaving()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	}
	if (expander != null && (expander.isLoading() || expander.isExpanding()))
		expander.cancel();
	
	super.onDestroy();
}

@Override
protected void onHandleIntent(Intent intent)
{
	if (intent != null)
	{
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action))
		{
			// Set first so that isLoadingOrExpanding reports true while the file is read.
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// defaults to one day
			long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			
			Playlist playlist = null;
			
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else
			{
				playlist = loadPlaylist(filename, maxAgeMilliSecs);
				
				// Any cancellation, whether of the service, the loader or the expander, makes the
				// outcome CANCELLED_LOADING, even when a playlist was read.
				if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
				{
					if (playlist != null)
					{
						// Stored before notifying AudioService and broadcasting, so anything that
						// reacts by calling getCurrentPlaylist sees the new playlist.
						currentPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						broadcastPlaylistLoaded(filename, playlist.id);
					}
					else
					{
						// The status extra is STALE, NOT_FOUND or ERROR_LOADING.
						Intent newIntent = new Intent();
						
						newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						newIntent.putExtra(EXTRA_STATUS, status.name());
						newIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(newIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			
			// With no current playlist the expand ends in ERROR_EXPANDING with no playlist id.
			Playlist playlist = currentPlaylist;
			String playlistId = null;
			if (playlist != null)
			{
				playlistId = playlist.id;
				final int filesResId       = intent.getIntExtra(EXTRA_FILES_RES_ID,        0);
				final int titlesResId      = intent.getIntExtra(EXTRA_TITLES_RES_ID,       0);
				final int descriptionsResId    = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,    0);
				final int typesResId        = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,    0);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);	//required if save is desired
				// A missing filename is null and passes the empty check; savePlaylist then reports
				// ERROR_SAVING.
				final boolean save    = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				
				Playlist expanded = null;
				
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else
				{
					if (playlist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// Only the id and title go to the constructor, so the other metadata
							// is copied next to keep it on the expanded playlist.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null)
							{
						        String[] files = resources.getStringArray(filesResId);
						        String[] titles = resources.getStringArray(titlesResId);
						        String[] descriptions = resources.getStringArray(descriptionsResId);
						        String[] types = resources.getStringArray(typesResId);
						        
						        expander.description = playlist.description;
						        expander.imageUri = playlist.imageUri;
						        expander.author = playlist.author;
						        expander.mediaType = playlist.mediaType;
						        
						        // The four arrays are passed side by side; expand returns the
						        // expander, and getPlaylist yields the result.
						        expanded = expander.expand(files, titles, descriptions, types).getPlaylist();
							}
						}
					}
				}
			
				// Cancellation is checked before the result, so a cancelled expand that still
				// produced a playlist reports CANCELLED_EXPANDING.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expanded != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expanded);
					
					if (expanded != null)
					{
						Intent newIntent = new Intent();
						
						newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced so that a later save or expand works on the expanded playlist.
						currentPlaylist = expanded;
						newIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
				
						broadcastManager.sendBroadcast(newIntent);
					}
					
					// The save runs after the expanded broadcast, and its SAVED or ERROR_SAVING
					// status then replaces EXPANDED.
					if (save)
						savePlaylist(expanded, filename);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			// savePlaylist sets SAVING again; a null current playlist ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// cancelling is handled in onStartCommand()
		}
	}
}

static Playlist getCurrentPlaylist()
{
	return currentPlaylist;
}

static void setCurrentPlaylist(Playlist playlist)
{
	Audioplayer_1579478418_9bd5c26d3d_PlaylistManager.currentPlaylist = playlist;
}

/**
 * These read the persisted status, so they work from any ContextWrapper while the service is not
 * running; they return the last status written, which stays until the next setStatus.
 */
static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
{
	PlaylistStatus playlistStatus = readStatus(contextWrapper);
	return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
}

static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
{
	PlaylistStatus playlistStatus = readStatus(contextWrapper);
	return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
}

static boolean isExpanding(ContextWrapper contextWrapper)
{
	PlaylistStatus playlistStatus = readStatus(contextWrapper);
	return (playlistStatus == PlaylistStatus.EXPANDING);
}

/**
 * The max age of 0 turns off the freshness check, so any readable file is loaded.
 */
static Intent createLoadIntent(Context context, String filename)
{
	Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478418_9bd5c26d3d_PlaylistManager.class);
	intent.putExtra(EXTRA_FILENAME, filename);
	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	
	return intent;
}
}
