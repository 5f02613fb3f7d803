/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome through local broadcasts that carry the file name, playlist
 * id or status name. Every status change is also written to private shared preferences, so other
 * components can check progress through the static read helpers. The loaded or expanded playlist
 * sits in a static field that expand and save start from, and an expand can chain straight into a
 * save. A cancel intent is intercepted before it is queued and flags the running loader or
 * expander, which the worker checks after each step.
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

public class Audioplayer_1579478418_ea0b8f8315_PlaylistManager extends IntentService
{
	static final String PACKAGE_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_ea0b8f8315";
	/**
	 * Private preferences file that holds the last status; readStatus and saveStatusPreference
	 * must use this same name.
	 */
	static final String STORAGE_NAME = PACKAGE_NAME + ".PlaylistManager";
	static final String STATUS_PREF_KEY = "STATUS";

	private final static String ACTION_PREFIX = PACKAGE_NAME + "." + "PlaylistManager.";
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Extra keys use a prefix written out in full rather than built from PACKAGE_NAME, so changing
	 * PACKAGE_NAME does not rename the extras.
	 */
	private final static String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	 * Private, so callers outside this class go through createLoadIntent, which sets it to zero;
	 * when the extra is absent, onHandleIntent falls back to 86400000 ms, one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Broadcast actions add a "broadcast." segment to the action prefix, e.g. ACTION_PREFIX +
	 * "broadcast.ERROR".
	 */
	static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Static so the playlist outlives this service instance, which stops once its queue is empty;
	 * expand and save both read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read or write them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once set, nothing in this class sets it back to false, so it stays true for the rest of this
	 * instance.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager localBroadcast;

	public Audioplayer_1579478418_ea0b8f8315_PlaylistManager()
	{
		super("Audioplayer_1579478418_ea0b8f8315_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; stored values are always written with
	 * name(), so valueOf can read them back.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		if ((sharedPreferences != null) && (sharedPreferences.contains(STATUS_PREF_KEY)))
			// GETTING PLAYLIST STATUS FROM SHARED PREFERENCES
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
		return playlistStatus;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Each helper rereads preferences, so it sees the latest status committed by the worker.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Lets other code supply the playlist that a later ACTION_EXPAND or ACTION_SAVE works on.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file whatever its age, so a successful read
	 * always ends as FRESH.
	 */
	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478418_ea0b8f8315_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, fileName);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		localBroadcast = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Cancel is handled here on the main thread because the worker is busy with the running
		// intent, and a queued cancel would only reach onHandleIntent after that job ends.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
		{
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		// The cancel intent is still queued by super; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish; only loading, or saving under a different status,
		// is cancelled.
		if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isLoading()) || (loader.isSaving())))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if ((expander != null) && ((expander.isLoading()) || (expander.isExpanding())))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null) return;

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// The one-day default applies only when the intent carries no max age.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if ((fileName == null) || ("".equals(fileName)))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
			}
			else
			{
				// READING PLAYLIST FROM FILE
				Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
				// Cancellation outranks the load result: even a loaded playlist is dropped and
				// reported as CANCELLED_LOADING.
				if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				}
				else if (playlist == null)
				{
					// EXTRA_STATUS tells receivers why nothing loaded: STALE, NOT_FOUND,
					// or ERROR_LOADING.
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here was set by loadPlaylist, e.g. STALE when the file was older
					// than the max age.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
					localBroadcast.sendBroadcast(notLoadedIntent);
				}
				else
				{
					if (playlist != null)
					{
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before AudioService and receivers are told, so getCurrentPlaylist
						// already returns it when they react.
						currentPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						// BROADCASTING PLAYLIST LOADED
						loadedIntent.putExtra(EXTRA_FILENAME, fileName);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcast.sendBroadcast(loadedIntent);
					}
				}
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			// Local copy keeps one playlist for the whole expansion even if setCurrentPlaylist
			// runs meanwhile.
			Playlist partialPlaylist = currentPlaylist;
			String playlistId = null;
			if (partialPlaylist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
			else
			{
				playlistId = partialPlaylist.id;
				// Missing ids default to 0, which is not a valid resource id, so all four arrays
				// must be supplied for getStringArray to succeed.
				int filesRsId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesRsId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsRsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesRsId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A null file name passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expandedPlaylist;
				// A cancel that arrived before expansion starts returns at once, leaving status at
				// CANCELLED_EXPANDING.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, partialPlaylist.id);
					expandedPlaylist = null;
					return;
				}
				else if (partialPlaylist == null)
					expandedPlaylist = null;
				else
				{
					Resources resources = getResources();
					if (resources == null)
						expandedPlaylist = null;
					else
					{
						// Held in the field so onStartCommand and onDestroy can cancel it while
						// expand runs.
						expander = new Playlist.PlaylistExpander(partialPlaylist.id, partialPlaylist.title);
						if (expander == null)
							expandedPlaylist = null;
						else
						{
							String[] files = resources.getStringArray(filesRsId);
							String[] titles = resources.getStringArray(titlesRsId);
							String[] descriptions = resources.getStringArray(descriptionsRsId);
							String[] trackTypes = resources.getStringArray(trackTypesRsId);
							// COPYING LOCAL INFORMATION FROM PARTIAL PLAYLIST
							expander.description = partialPlaylist.description;
							expander.imageUri = partialPlaylist.imageUri;
							expander.author = partialPlaylist.author;
							expander.mediaType = partialPlaylist.mediaType;
							// BUILDING COMPLETE PLAYLIST FROM RESOURCE ARRAYS
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
						}
					}
				}
				// As with loading, a cancel outranks a built playlist.
				if ((expander != null) && (expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null)
					{
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the partial one for later saves and
						// expansions.
						currentPlaylist = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						localBroadcast.sendBroadcast(expandedIntent);
					}
					// Runs on the same worker call, so status goes EXPANDED, then SAVING, then
					// SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(expandedPlaylist, fileName);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever is current; with nothing loaded this is null and ends as
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, fileName);
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// cancelling is handled in onStartCommand
		}
	}

	/**
	 * Returns a playlist only when the loader succeeded and the file is young enough; otherwise
	 * returns null with the reason in status, except on cancel, where status stays LOADING for the
	 * caller to change.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before loading, so the time spent reading does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, fileName);
				if (loader.isCancelled())
					playlist = null;
				else if (loader.hasFailed())
				{
					playlist = null;
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					long playlistAge = now - loader.lastModified;
					// With a max age of 86400000 ms, a file modified 2 hours ago has age 7200000
					// and is FRESH, and one modified 30 hours ago is STALE; a negative age, from a
					// timestamp ahead of now, is also STALE.
					if ((maxAgeMillisecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMillisecs)))
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// NOT_FOUND is reported only because FileNotFoundException, a subclass of
				// IOException, is caught first.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		else
			playlist = null;
		return playlist;
	}

	/**
	 * Replaces the loader field, so onStartCommand and onDestroy act on the saving loader from
	 * here on.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
		else
		{
			// Setting SAVING before save stops onDestroy from cancelling this loader.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			try
			{
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}

	/**
	 * Field and preferences are updated together; broadcasts read the field, so callers set status
	 * before broadcasting.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatusPreference(STATUS_PREF_KEY, status);
	}

	private void saveStatusPreference(String key, PlaylistStatus status)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			// SAVING PLAYLIST STATUS ON SHARED PREFERENCES
			SharedPreferences.Editor writer = sharedPreferences.edit();
			if (writer != null)
			{
				writer.putString(key, status.name());
				// commit writes synchronously, so the stored status is on disk before the
				// following broadcast goes out.
				writer.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String fileName)
	{
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, fileName);
		localBroadcast.sendBroadcast(savedIntent);
	}

	private void broadcastError(String fileName, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn why the job failed from this status name, e.g. CANCELLED_EXPANDING or
		// ERROR_SAVING.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			errorIntent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcast.sendBroadcast(errorIntent);
	}
}
