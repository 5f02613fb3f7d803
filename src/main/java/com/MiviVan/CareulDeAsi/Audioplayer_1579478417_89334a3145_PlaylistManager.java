/*
 * Loads, expands and saves playlists on an IntentService worker thread, reporting each outcome
 * through local broadcasts and also writing its status to SharedPreferences so other components
 * can poll it through readStatus and the is* helpers. onHandleIntent dispatches on the action.
 * LOAD reads a file with Playlist.PlaylistLoader and checks its age. EXPAND builds a new playlist
 * from the static currentPlaylist and four string-array resources, and can then save it. SAVE
 * writes currentPlaylist. CANCEL is acted on in onStartCommand, so it can flag the loader or
 * expander that is already running; EXPAND and SAVE depend on an earlier LOAD or
 * setCurrentPlaylist.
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

public class Audioplayer_1579478417_89334a3145_PlaylistManager extends IntentService
{
	/**
	 * Serves both as the prefix of every action and broadcast name and as the SharedPreferences
	 * file name, so changing it also changes where the stored status is read and written.
	 */
	private static final String PACKAGE_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_89334a3145.PlaylistManager";
	
	// Extras use a shorter prefix than the actions and broadcasts.
	private static final String EXTRA_PACKAGE_NAME = "com.MiviVan.CareulDeAsi.PlaylistManager";
	
	/**
	 * These fields are written on the worker thread and read from onStartCommand and onDestroy on
	 * the main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader mPlaylistLoader = null;
	private volatile Playlist.PlaylistExpander mPlaylistExpander = null;
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, in onStartCommand, so once cancelled every later intent handled by
	 * this instance reports cancellation.
	 */
	private volatile boolean mbCancelled = false;
	/**
	 * Static, so it outlives a single service instance within the process and is what EXPAND and
	 * SAVE start from.
	 */
	private static Playlist currentPlaylist = null;
	private LocalBroadcastManager localBroadcastManager; 

	
	public static final String ACTION_LOAD = PACKAGE_NAME
			+ ".action.LOAD";
	
	public static final String ACTION_EXPAND = PACKAGE_NAME
			+ ".action.EXPAND";
	
	public static final String ACTION_SAVE = PACKAGE_NAME
			+ ".action.SAVE";
	
	public static final String ACTION_CANCEL = PACKAGE_NAME
			+ ".action.CANCEL";

	public static final String ACTION_PLAYLIST_LOADED =
			PACKAGE_NAME + ".broadcast.PLAYLIST_LOADED";
	
	public static final String ACTION_PLAYLIST_NOT_LOADED =
			PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String ACTION_PLAYLIST_SAVED =
			PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED";
	
	public static final String ACTION_PLAYLIST_EXPANDED =
			PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED";

	public static final String ACTION_ERROR =
			PACKAGE_NAME + ".broadcast.ERROR";

	public static final String EXTRA_FILENAME = EXTRA_PACKAGE_NAME
			+ ".extra.FILENAME";
	
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PACKAGE_NAME
			+ ".extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_PLAYLIST_ID = EXTRA_PACKAGE_NAME
			+ ".extra.PLAYLIST_ID";
	
	public static final String EXTRA_FILES_RES_ID = EXTRA_PACKAGE_NAME
			+ ".extra.FILES_RES_ID";
	
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PACKAGE_NAME
			+ ".extra.TITLES_RES_ID";
			
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE_NAME
			+ ".extra.DESCRIPTIONS_RES_ID";
			
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PACKAGE_NAME
			+ ".extra.TRACK_TYPES_RES_ID";
			
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PACKAGE_NAME
			+ ".extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_STATUS = EXTRA_PACKAGE_NAME
			+ ".extra.STATUS";



	/**
	 * IntentService needs a no-argument constructor; the string names its worker thread.
	 */
	public Audioplayer_1579478417_89334a3145_PlaylistManager() 
	{
		super("Audioplayer_1579478417_89334a3145_PlaylistManager");
	}
	
	static Intent createLoadIntent (Context context, String sFilename)
	{
		Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478417_89334a3145_PlaylistManager.class);
		load.putExtra(EXTRA_FILENAME, sFilename);
		// A max age of 0 means no age limit in loadPlaylist, whereas a LOAD intent without this
		// extra falls back to one day.
		load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return load;
	}
	
	/**
	 * Returns the playlist only when loading succeeded and the file is young enough; otherwise
	 * returns null with the status set to ERROR_LOADING, NOT_FOUND or STALE, or left at LOADING
	 * when the load was cancelled without failing.
	 */
	private Playlist loadPlaylist (String sFilename, long nMaxAgeMilliSecs)
	{
		// Stored in the field before load starts so a CANCEL arriving meanwhile can mark this
		// loader cancelled.
		mPlaylistLoader = new Playlist.PlaylistLoader();
		Playlist pl = null;
		if (null != mPlaylistLoader)
		{
			try
			{
				// Taken before loading, so the age is measured from when the request began.
				long currentDate = System.currentTimeMillis();
				mPlaylistLoader.load(this, sFilename);
				if ( (mPlaylistLoader.isCancelled()) || (mPlaylistLoader.hasFailed()) )
				{
					;	// Loading was cancelled or did not succeed.
					if (mPlaylistLoader.hasFailed())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else
				{
					long playlistLoaderAge = currentDate - mPlaylistLoader.lastModified;
					// Example: maxAge 86400000 and a file modified two hours earlier gives age
					// 7200000, which is FRESH; a lastModified later than currentDate gives a
					// negative age, which counts as STALE unless maxAge is 0 or less.
					if ( (nMaxAgeMilliSecs <= 0) || ((playlistLoaderAge >= 0) && (playlistLoaderAge <= nMaxAgeMilliSecs)) )
					{
						pl = mPlaylistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; valueOf needs the stored text to match a
	 * current PlaylistStatus constant name exactly, or it throws.
	 */
	static PlaylistStatus readStatus (ContextWrapper cw)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = cw.getSharedPreferences(PACKAGE_NAME,Context.MODE_PRIVATE);
		if (null != prefs)
		{
			if (prefs.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	@Override
	public void onCreate () {
		super.onCreate();
		// onCreate runs before any intent reaches onHandleIntent, so every broadcast below can
		// rely on this being set.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		
		// While SAVING, the loader is left alone so a save in progress is not marked cancelled;
		// the expander is cancelled either way.
		if (mStatus != PlaylistStatus.SAVING)
		{
			if ( (null != mPlaylistLoader) && ((mPlaylistLoader.isLoading()) || (mPlaylistLoader.isSaving())) )
			{
				mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ( (null != mPlaylistExpander) && ((mPlaylistExpander.isLoading()) || (mPlaylistExpander.isExpanding())) )
		{
			mPlaylistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Every action and broadcast constant starts with this prefix.
	 */
	public static String getActionPrefix() {
		return PACKAGE_NAME + ".";
	}
	
	/**
	 * Lets callers supply the playlist that EXPAND and SAVE operate on without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) 
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				final String sFilename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);	// If not specified, use one day.
				if ( (null == sFilename) || ("".equals(sFilename)) )
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(sFilename, null);
				}
				else
				{
					Playlist pl = loadPlaylist(sFilename, maxAge);
					// Cancellation takes precedence over a successful result, so a playlist loaded
					// just before a CANCEL is discarded.
					if ( (mbCancelled) || ((null != mPlaylistLoader) && (mPlaylistLoader.isCancelled())) || ((null != mPlaylistExpander) && (mPlaylistExpander.isCancelled())) )
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(sFilename, null);
					}
					else if (null != pl)
					{
						// The file was readable and the data is fresh.  Broadcast success.
						if (null != pl)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before AudioService is notified and the broadcast goes out,
							// so receivers calling getCurrentPlaylist see the new playlist.
							currentPlaylist = pl;
							AudioService.onPlaylistLoaded(pl);
							broadcastIntent.putExtra(EXTRA_FILENAME, sFilename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// Either the file wasn't found, it was stale, or there was some error.  Broadcast failure.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is NOT_FOUND, STALE or ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, sFilename);
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} 
			else if (ACTION_EXPAND.equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the shared playlist, so a later setCurrentPlaylist does not change
				// the playlist being expanded.
				final Playlist plIn = currentPlaylist;
				String id = null;
				Playlist plOut = null;
				boolean bSaveAfterExpanding = false;
				if (null != plIn)
				{
					id = plIn.id;
					// Each of the four IDs must name a string-array resource; the default 0 names
					// none, and getStringArray throws for it.
					final int nFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int nTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int nDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int nTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String sFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename with the save flag set still yields true here; savePlaylist
					// then rejects the null name and reports ERROR_SAVING.
					if (("".equals(sFilename)) || (!intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)))
						bSaveAfterExpanding = false;
					else
						bSaveAfterExpanding = true;	// We'll only save if a filename was provided to save to.
					
					// Checked before any resources are read, so an instance cancelled earlier does
					// no expansion work.
					if (mbCancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plIn.id);
						return;
					}
					else if (null != plIn)
					{
						Resources res = this.getResources();
						if (null != res)
						{
							// Assigned to the field before expand runs so CANCEL and onDestroy can
							// reach it.
							mPlaylistExpander = new Playlist.PlaylistExpander(plIn.id, plIn.title);
							if (null != mPlaylistExpander)
							{
								String[] files = res.getStringArray(nFilesResId);
								String[] titles = res.getStringArray(nTitlesResId);
								String[] descriptions = res.getStringArray(nDescriptionsResId);
								String[] trackTypes = res.getStringArray(nTrackTypesResId);
								
								// The expander is created with only id and title, so the remaining
								// metadata is copied from the input playlist.
								mPlaylistExpander.description = plIn.description;
								mPlaylistExpander.author = plIn.author;
								mPlaylistExpander.mediaType = plIn.mediaType;
								mPlaylistExpander.imageUri = plIn.imageUri;
								
								plOut = mPlaylistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
							}
						}
					}
					
					// Tested before plOut, so an expansion cancelled midway reports
					// CANCELLED_EXPANDING even if it produced a playlist.
					if ( (null != mPlaylistExpander) && (mPlaylistExpander.isCancelled()) )
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if (null != plOut)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist here.
						AudioService.onPlaylistExpanded(plOut);
						
						if (null != plOut)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one, so a later SAVE
							// writes the expanded version.
							currentPlaylist = plOut;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, plOut.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
						// Runs after the EXPANDED broadcast, so listeners receive it first and
						// then either SAVED or ERROR.
						if (bSaveAfterExpanding)
						{
							savePlaylist (plOut, sFilename);
						}
					}
					else 
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else
				{
					// No current playlist was set, so the error carries neither filename nor
					// playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} 
			else if (ACTION_SAVE.equals(action)) 
			{
				setStatus(PlaylistStatus.SAVING);
				final String sFilename = intent.getStringExtra(EXTRA_FILENAME);
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				savePlaylist (currentPlaylist, sFilename);
			}
			else if (ACTION_CANCEL.equals(action)) 
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// onStartCommand runs on the main thread as soon as the intent arrives, unlike
			// onHandleIntent, which waits behind the running work; that is why cancellation is
			// applied here.
			if (ACTION_CANCEL.equals(action))
			{
				mbCancelled = true;
				if (null != mPlaylistLoader)
				{
					mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (null != mPlaylistExpander)
				{
					mPlaylistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent still goes to super and is queued, where onHandleIntent ignores it.
		return super.onStartCommand (intent, flags, startId);
	}
	
	/**
	 * Updates the in-memory field and the stored copy together, so readStatus in other components
	 * matches mStatus.
	 */
	private void setStatus(PlaylistStatus status)
	{
		mStatus = status;
		saveStatus("STATUS", status);
	}
	
	/**
	 * A null playlist or a null or empty filename skips saving and goes straight to ERROR_SAVING,
	 * as does an IOException from save.
	 */
	private void savePlaylist(Playlist plIn, String sFilename)
	{
		boolean bSuccess = false;
		if ( (null != plIn) && (null != sFilename) && (!"".equals(sFilename)) )
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field, so onDestroy's isSaving check sees this saver.
			mPlaylistLoader = new Playlist.PlaylistLoader(plIn);
			if (null != mPlaylistLoader)
			{
				try 
				{
					mPlaylistLoader.save(this, sFilename);
					bSuccess = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved (sFilename);
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		if (!bSuccess)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(sFilename, null);
		}
	}
	
	private void saveStatus (String sKey, PlaylistStatus status)
	{
		SharedPreferences prefs = this.getSharedPreferences(PACKAGE_NAME,Context.MODE_PRIVATE);
		if (null != prefs)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (null != edit)
			{
				edit.putString(sKey, status.name());
				// commit writes synchronously, so the stored status is updated before the next
				// step; its boolean result is not checked.
				edit.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved (String sFilename)
	{
		// Broadcast the save's completion.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, sFilename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The status extra comes from mStatus, so callers set the status before calling this; filename
	 * and id are added only when non-null.
	 */
	private void broadcastError (String sFilename, String id)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
		if (null != sFilename)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, sFilename);
		}
		if (null != id)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	static Playlist getCurrentPlaylist ()
	{
		return currentPlaylist;
	}
	
	/**
	 * These read the stored status rather than mStatus, so they answer even when the service is
	 * not running and reflect whatever was last written.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
}
