/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file, EXPAND builds a larger playlist from four string-array resources, and SAVE writes
 * the current playlist to a file. Each step records a PlaylistStatus both in a volatile field and
 * in private SharedPreferences, so static helpers such as getStatus and isLoading can report
 * progress without a service instance. The loaded or expanded playlist is kept in a static field,
 * handed to AudioService and announced through LocalBroadcastManager intents. A CANCEL intent is
 * handled in onStartCommand on the calling thread, where it flags the running loader or expander.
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

// Serviciu care încarcă, extinde și salvează liste de redare; starea curentă se păstrează în SharedPreferences.
public class Audioplayer_1579478418_e0a73035cb_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives the service instance; LOAD and EXPAND replace it, and SAVE and EXPAND
	 * read it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because onDestroy and onStartCommand read status and loader state on another thread
	 * than onHandleIntent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ever set to true, so once CANCEL arrives every later LOAD or EXPAND handled by this
	 * instance reports a cancelled status.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1579478418_e0a73035cb_PlaylistManager()
	{
		super("Audioplayer_1579478418_e0a73035cb_PlaylistManager");
	}

	// Prefixul acțiunilor și al anunțurilor acestui serviciu.
	public static String getPrefix()
	{
		return "com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Lets callers replace the playlist that a later SAVE writes and EXPAND extends.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	// Returnează starea listei de redare salvată în SharedPreferences.
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS")))
		{
			// valueOf needs the stored text to match a constant name exactly; here only saveStatus
			// writes it, using name().
			return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return retval;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context ctx, String filename)
	{
		Intent intent = new Intent("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.action.LOAD", null, ctx, Audioplayer_1579478418_e0a73035cb_PlaylistManager.class);

		intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);

		intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return intent;
	}

	// Încarcă lista de redare din fișier; o listă mai veche decât maxAge (dacă maxAge > 0) nu se încarcă.
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;

		this.loader = new Playlist.PlaylistLoader();

		if (this.loader != null)
		{
			try
			{
				// The time is read before load() runs, so the time spent reading does not count
				// towards the file's age.
				long now = System.currentTimeMillis();

				this.loader.load(this, filename);

				// If the header read fails without an exception, the status is ERROR_LOADING and
				// null is returned.
				if ((!this.loader.isCancelled()) && (!this.loader.hasFailed())) {
					long age = now - this.loader.lastModified;

					// Example: with maxAge 86400000 and a file last modified 90000000 ms ago, age
					// exceeds maxAge and the status is STALE with a null result; a modification
					// time in the future gives a negative age and is also STALE.
					if ((maxAge > 0) && ((age < 0) || (age > maxAge)))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = this.loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (this.loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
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

	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, null filename or empty filename skips saving and falls through to
		// ERROR_SAVING.
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);

			this.loader = new Playlist.PlaylistLoader(playlist);

			if (this.loader == null)
			{
				return;
			}

			try
			{
				this.loader.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				broadcastPlaylistSaved(filename);

				// Returning here keeps a successful save from reaching the error status and
				// broadcast below.
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status)
	{
		// The field serves broadcastError and onDestroy in this instance; the stored copy serves
		// the static getStatus helpers.
		this.status = status;

		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();

		intent.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.broadcast.PLAYLIST_SAVED");

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);

		this.broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());

				// commit() writes synchronously, so a getStatus call made right after sees the new
				// value.
				editor.commit();
			}

		}

	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();

		intent.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.broadcast.ERROR");

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Receivers learn the cause from this extra, which carries whatever status was set just
		// before the call.
		intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", this.status.name());

		if (filename != null)
				intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME",filename);

		if (playlistId != null)
				intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID",playlistId);

		this.broadcaster.sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);

		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);

		// EXPANDING counts as loading, so callers treat an expansion as busy too.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}


	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);

		// EXPANDING also counts here, since an expansion can end in a save.
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {super.onCreate();

	// Every broadcast method depends on this, so none of them can be used before onCreate.
	this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Oprește operațiile încă în curs, în afară de salvare.
		if (((this.status != PlaylistStatus.SAVING)) && 
			(this.loader != null) && ((this.loader.isLoading()) || (this.loader.isSaving())))
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if ((this.expander != null) && ((this.expander.isLoading()) || (this.expander.isExpanding())))
			this.expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if ("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.action.LOAD".equals(action))
			{
				// LOADING is stored before the filename is checked, so isLoading is true for the
				// whole request.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");

				// A missing extra means a one-day limit (86400000 ms); createLoadIntent always
				// supplies 0.
				long maxAge = intent.getLongExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ((filename == null) || ("".equals(filename)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);
				}
				else
				{
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

					// Cancellation is checked first, so a playlist read just before CANCEL is
					// dropped rather than published.
					if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filename, null);
					}
					else if (loadedPlaylist != null)
					{
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.broadcast.PLAYLIST_LOADED");

						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The static field is set before AudioService is told, so its callback can
						// already read it through getCurrentPlaylist.
						currentPlaylist = loadedPlaylist;
						AudioService.onPlaylistLoaded(loadedPlaylist);

						broadcastIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);

						broadcastIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);

						this.broadcaster.sendBroadcast(broadcastIntent);
					}
					else
					{
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The status is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", this.status.name());

						broadcastIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);

						this.broadcaster.sendBroadcast(broadcastIntent);
					}

				}

			}
			else if ("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from whatever playlist the last LOAD, EXPAND or
				// setCurrentPlaylist left.
				Playlist playlist = currentPlaylist;

				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);

					return;
				}

				String playlistId = playlist.id;

				// Resource IDs default to 0 when the extra is missing; they are passed straight to
				// getStringArray below.
				int filesResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID", 0);

				int titlesResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID", 0);

				int descriptionsResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

				int trackTypesResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

				String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");

				boolean saveAfterExpand = false;

				// A null filename passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				saveAfterExpand = (!"".equals(filename)) &&
									(intent.getBooleanExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

				Playlist expanded = null;

				if (this.cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else if (playlist != null)
				{
					Resources res = getResources();
					if (res != null)
					{
						// The new expander takes the source playlist's id and title, and the
						// copied author, media type, description and image carry over into the
						// expanded result.
						this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

						if (this.expander != null)
						{
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);

							this.expander.author = playlist.author;
							this.expander.mediaType = playlist.mediaType;
							this.expander.description = playlist.description;
							this.expander.imageUri = playlist.imageUri;

							expanded = this.expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
						}

					}

				}

				// The expander's own cancelled flag wins over any result it may have returned.
				if ((this.expander != null) && (this.expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expanded != null)
				{
					setStatus(PlaylistStatus.EXPANDED);

					// This receives the expanded playlist. currentPlaylist is
					// replaced below.
					AudioService.onPlaylistExpanded(expanded);

					if (expanded != null)
					{
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						currentPlaylist = expanded;

						broadcastIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", expanded.id);

						this.broadcaster.sendBroadcast(broadcastIntent);
					}

					// Saving runs after the expanded broadcast, so receivers hear
					// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
					if (saveAfterExpand)
					{
						savePlaylist(expanded, filename);
					}

				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, playlistId);
				}

			}
			else if ("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.action.SAVE".equals(action))
			{
				// savePlaylist sets SAVING again if its checks pass; otherwise the status moves to
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");

				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.action.CANCEL".equals(action));
		}
	}

	// Anularea se tratează aici, înainte ca intentul să ajungă în coadă.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// IntentService runs onStartCommand on the main thread while onHandleIntent may be busy,
		// so setting the flags here reaches a load or expansion already under way.
		if ((intent != null) && ("com.MiviVan.CareulDeAsi.Audioplayer_1579478418_e0a73035cb.PlaylistManager.action.CANCEL".equals(intent.getAction())))
		{
			this.cancelled = true;

			if (this.loader != null)
			{
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (this.expander != null)
			{
				this.expander.cancel();
			}

			// stopSelf() leads to onDestroy, which again cancels any loader or expander still
			// running.
			stopSelf();

		}
		return super.onStartCommand(intent, flags, startId);
	}
}
