/*
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread and reports
 * each outcome through local broadcasts. CANCEL is handled earlier, in onStartCommand on the main
 * thread, by setting volatile flags on the active loader or expander that the worker checks
 * afterwards. Every status change is written to SharedPreferences, so the static isLoading,
 * isExpanding and isSaving checks can read it without a service instance. The static current
 * playlist links the steps: LOAD sets it, EXPAND reads and then replaces it, and SAVE writes it to
 * a file.
 */
package com.MiviVan.CareulDeAsi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class handles the loading, expanding and saving of playlists.
 * Cancellation and broadcast of updates to clients are also taken care of by this class.
 */
public class Audioplayer_1579478418_b7d100aa70_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names are built on this prefix, but extras use the separate prefix at
	 * extraPrefix, so a receiver must use these exact keys.
	 */
	private static final String packageName = ("com.MiviVan.CareulDeAsi" + ".Audioplayer_1579478418_b7d100aa70." + "PlaylistManager");
	public static String getActionPrefix() { return ( packageName + "." ); }

	/**
	 * For example, the load action is the package prefix followed by ".action.LOAD".
	 */
	private static final String actionPrefix = ( getActionPrefix() + "action" + "." );
	private static final String _LOAD = ( actionPrefix + "LOAD" );
	private static final String _EXPAND = ( actionPrefix + "EXPAND" );
	private static final String _SAVE = ( actionPrefix + "SAVE" );
	private static final String _CANCEL = ( actionPrefix + "CANCEL" );
	
	private static final String broadcastPrefix = ( getActionPrefix() + "broadcast" + "." );
	private static final String broadcastPlaylistLoaded =
			( broadcastPrefix + "PLAYLIST_LOADED" );
	private static final String broadcastPlaylistNotLoaded =
			( broadcastPrefix + "PLAYLIST_NOT_LOADED" );
	private static final String broadcastError =
			( broadcastPrefix + "ERROR" );
	private static final String broadcastPlaylistExpanded =
			( broadcastPrefix + "PLAYLIST_EXPANDED" );
	private static final String broadcastPlaylistSaved =
			( broadcastPrefix + "PLAYLIST_SAVED" );
	
	private static final String extraPrefix = ( "com.MiviVan.CareulDeAsi" + ".PlaylistManager." + "extra" + "." );
	private static final String extraFilename = ( extraPrefix + "FILENAME" );
	private static final String extraStatus = ( extraPrefix + "STATUS" );
	private static final String extraMaxAge = ( extraPrefix + "MAX_AGE_MILLISECS" );
	private static final String extraPlaylistId = ( extraPrefix + "PLAYLIST_ID" );
	private static final String extraSavePlaylistAfterExpanding =
		( extraPrefix + "SAVE_AFTER_EXPANDING" );
	private static final String extraFilesResId =
			( extraPrefix + "FILES_RES_ID" );
	private static final String extraTitlesResId =
			( extraPrefix + "TITLES_RES_ID" );
	private static final String extraDescriptionsResId =
			( extraPrefix + "DESCRIPTIONS_RES_ID" );
	private static final String extraTrackTypesResId =
			( extraPrefix + "TRACK_TYPES_RES_ID" );
	/**
	 * Used only when a LOAD intent has no max-age extra; createLoadIntent always puts 0, which
	 * makes loadPlaylist skip the age check.
	 */
	private static final long defaultMaxAge = 86400000L;	// = 1 day in milliseconds
	
	private static final String statusKey = "STATUS";

	/**
	 * Volatile because onStartCommand and onDestroy read or change these fields on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent, and nothing in this class sets it back to false, so later LOAD
	 * and EXPAND requests handled by this instance report as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;

	// the playlist last loaded or expanded
	private static Playlist currentPlaylist;
	/**
	 * Static, so the playlist outlives a single service instance and other classes can read it
	 * between requests.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * The field keeps the value used in broadcast extras, while the persisted copy is what the
	 * static status checks see.
	 */
	private void setStatus ( PlaylistStatus status ) {
		this.status = status;
		saveStatus(statusKey, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences sharedPreferences =
				this.getSharedPreferences( sharedPreferencesKey, MODE_PRIVATE );
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor =
					sharedPreferences.edit();
			if (editor != null) {
				editor.putString( key, status.name() );
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// already sees the new value.
				editor.commit();
			}
		}
	}
	
private static final String sharedPreferencesKey =
		("com.MiviVan.CareulDeAsi" + 
				".Audioplayer_1579478418_b7d100aa70" +
				"." + "PlaylistManager");

	/**
	 * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences =
			contextWrapper.getSharedPreferences( sharedPreferencesKey, MODE_PRIVATE );
		if ( sharedPreferences != null ) {
			if ( sharedPreferences.contains(statusKey) ) {
				String statusString =
					sharedPreferences.getString( statusKey, PlaylistStatus.UNKNOWN.name() );
				status = PlaylistStatus.valueOf( statusString );
			}
		}
		return status;
	}
	
	public Audioplayer_1579478418_b7d100aa70_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1579478418_b7d100aa70_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this manager, so broadcasts can only be sent after onCreate
		// has run.
		broadcastManager =
				LocalBroadcastManager.getInstance(this);
	}
			
	@Override
	public void onDestroy() {
		// A save that is still running is not cancelled, so the playlist file is not left half
		// written when the service is destroyed.
		if (	(status != PlaylistStatus.SAVING)
				&& (playlistLoader != null)
				&& ( playlistLoader.isLoading() || playlistLoader.isSaving() ) ) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (	(playlistExpander != null)
				&& ( playlistExpander.isLoading() || playlistExpander.isExpanding() ) ) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Requests are taken in arrival order, and each one finishes before the next starts.
		if ( intent == null ) {
			return;
		}
		
		final String action = intent.getAction();
		if ( _LOAD.equals(action) ) {	// load playlist
			setStatus(PlaylistStatus.LOADING);
			final String filename =
					intent.getStringExtra(extraFilename);
			final long maxAgeMillis =
					intent.getLongExtra(extraMaxAge, defaultMaxAge);
			// A missing or empty filename fails at once with ERROR_LOADING, and no loader is
			// created.
			if ( (filename == null) || "".equals(filename) ) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError( filename, null );
			}
			else {
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

				// Do not broadcast the playlist if loading or expanding was cancelled
				if (	cancelled
						|| ( (playlistLoader != null) && playlistLoader.isCancelled() )	// loader was cancelled
						|| ( (playlistExpander != null) && playlistExpander.isCancelled() ) ) { // expander was cancelled
					// This replaces any status set inside loadPlaylist, so receivers always see
					// CANCELLED_LOADING after a cancel.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError( filename, null );				
				}
				else {
					if (playlist != null) {
						if ( playlist != null ) {
							// Set before AudioService is told and the broadcast goes out, so code
							// that reacts to either can call getCurrentPlaylist and get this
							// playlist.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							broadcastPlaylistLoaded( filename, playlist.id );
						}
					}
					else {
						// Unable to load playlist.
						broadcastPlaylistNotLoaded( filename );
					}
				}
			}
		}
		else if ( _EXPAND.equals(action) ) {	// expand playlist
			setStatus(PlaylistStatus.EXPANDING);
			// Expanding works only on a playlist loaded earlier; without one the request ends in
			// ERROR_EXPANDING with no ids attached.
			final Playlist playlist = getCurrentPlaylist();
			if ( playlist != null ) {
				// playlist id
				final String playlistId = playlist.id;

				// All four resource ids must be supplied, because the default of 0 is not a valid
				// resource id and getStringArray would throw for it.
				final int filesResId =
						intent.getIntExtra(extraFilesResId, 0);
				final int titlesResId =
						intent.getIntExtra(extraTitlesResId, 0);
				final int descriptionsResId =
						intent.getIntExtra(extraDescriptionsResId, 0);
				final int trackTypesResId =
						intent.getIntExtra(extraTrackTypesResId, 0);
				final String filename =
						intent.getStringExtra(extraFilename);
				// A null filename still passes this test, so with the flag set, savePlaylist
				// receives null and reports ERROR_SAVING after the expand has succeeded.
				final boolean savePlaylistAfterExpanding =
						(!"".equals(filename))
						&& intent.getBooleanExtra(extraSavePlaylistAfterExpanding, false);
				Playlist expandedPlaylist = null;
				// A cancel that arrives before the expander exists ends the request here, before
				// any resources are read.
				if ( cancelled ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError( null, playlist.id );
					return;
				}
				else if ( playlist != null ) {
					final Resources resources = getResources();
					if ( resources != null ) {
						playlistExpander =
								new Playlist.PlaylistExpander( playlist.id, playlist.title );
						if ( playlistExpander != null ) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							// The expander gets the source playlist's metadata so the expanded
							// playlist keeps the same description, media type, author and image.
							final Playlist.PlaylistExpander expander = playlistExpander;
							expander.description = playlist.description;
							expander.mediaType = playlist.mediaType;
							expander.author = playlist.author;
							expander.imageUri = playlist.imageUri;
							expandedPlaylist = expander.expand( files, titles, descriptions, trackTypes ).getPlaylist();
						}
					}
				}
				// A cancel sent from onStartCommand while expand was running is seen here, and the
				// partial result is not published.
				if ( ( playlistExpander != null ) && playlistExpander.isCancelled() ) {
					// the playlist expanding operation was cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError( null, playlistId );
				}
				else {
					if ( expandedPlaylist != null) {
						// The order is EXPANDED, then AudioService, then the broadcast, which also
						// replaces currentPlaylist, then the optional save, which moves the status
						// on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						if (savePlaylistAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError( null, playlistId );
					}
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError( null, null );
			}
		}
		else if ( _SAVE.equals(action) ) {
			setStatus(PlaylistStatus.SAVING);
			final Playlist playlist = getCurrentPlaylist();
			final String filename =
					intent.getStringExtra(extraFilename);
			// A save with no current playlist or no filename becomes ERROR_SAVING inside
			// savePlaylist.
			savePlaylist(playlist, filename);
		}
		else if ( _CANCEL.equals(action) ) {
			// handled in onStartCommand
		}
	}
	
	/**
	 * A max age of 0 turns off the staleness check, so any existing file loads regardless of its
	 * modification time.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				  _LOAD
				, /* data */ (Uri)null
				, /* context */ context
				, /* targetClass */ Audioplayer_1579478418_b7d100aa70_PlaylistManager.class );
		intent.putExtra(extraFilename, filename);
		intent.putExtra(extraMaxAge, 0L);
		return intent;
	}
	
	/**
	 * Returns null when loading is cancelled or stopped, the file is stale or missing, or an I/O
	 * error occurs. Only cancelled leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist newPlaylist = null;
		playlistLoader =
			new Playlist.PlaylistLoader();
		if ( playlistLoader != null ) {
			try {
				// The time is taken before loading, so the age is measured from the moment loading
				// started.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);

				if ( playlistLoader.isCancelled() || playlistLoader.hasFailed() )
				{
					// Loading was cancelled or stopped.
					if ( playlistLoader.hasFailed() ) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return newPlaylist;
				}
				
				else
				{
					// Check the age of the playlist data file.
					final long age =
							(now - playlistLoader.lastModified);
					if ( (maxAge <= 0) || ( (age >= 0) && (age <= maxAge) ) ) {
						newPlaylist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						// The playlist data file is too old.
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch ( FileNotFoundException e ) {
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch ( IOException e ) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return newPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (	(playlist == null)
				|| (filename == null)
				|| ("".equals(filename)) ) {
			// Unable to save playlist.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);				
			return;
		}

		// Set again here because the expand-then-save path reaches this method without passing
		// through the SAVE branch.
		setStatus(PlaylistStatus.SAVING);
		playlistLoader =
			new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) {
			return;
		}
		
		try {
			playlistLoader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e) {
			e.printStackTrace();
			// Unable to save playlist.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);				
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so the flags are set while a worker
		// request may still be in progress.
		if (intent != null) {
			final String action = intent.getAction();
			if ( _CANCEL.equals(action) ) {
				cancelled = true;
				if (playlistLoader != null)
				{
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		
		// The CANCEL intent is still queued here, and it does nothing when it later reaches
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void broadcastError(String filename, String playlistId ) {
		final Intent intent = new Intent();
		intent.setAction(broadcastError);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which step failed, for example CANCELLED_EXPANDING or
		// ERROR_SAVING; filename and playlist id are attached only when they are known.
		intent.putExtra(extraStatus, status.name());
		if (filename != null) {
			intent.putExtra(extraFilename, filename);
		}
		if (playlistId != null) {
			intent.putExtra(extraPlaylistId, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistLoaded(String filename, String playlistId ) {
		final Intent intent = new Intent();
		intent.setAction(broadcastPlaylistLoaded);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(extraFilename, filename);
		intent.putExtra(extraPlaylistId, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(broadcastPlaylistSaved);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(extraFilename, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(broadcastPlaylistExpanded);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replacing currentPlaylist here makes the expanded playlist the one that a later SAVE
			// or EXPAND uses.
			currentPlaylist = playlist;
			intent.putExtra(extraPlaylistId, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction(broadcastPlaylistNotLoaded);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(extraStatus, status.name());
		intent.putExtra(extraFilename, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * These read the persisted status, so they reflect the last step reached even after the
	 * service has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return ( readStatus(contextWrapper) == PlaylistStatus.EXPANDING );
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		final PlaylistStatus status =
				readStatus(contextWrapper);
		// EXPANDING also counts as loading, while finished states such as FRESH or EXPANDED do
		// not.
		return (	(status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING) );
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		final PlaylistStatus status =
				readStatus(contextWrapper);
		// EXPANDING also counts as saving, since an expand request can end with a save.
		return (	(status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING) );
	}
}
