/*
 * Runs playlist load, expand and save jobs one at a time on the worker thread of an Android
 * IntentService, choosing the job by intent actions built from getPrefix(). Each job records its
 * progress as a PlaylistStatus, both in a field and in private SharedPreferences, so static
 * helpers such as getStatus and isLoadingOrExpanding can query it without a service instance.
 * Results go out as local broadcasts carrying filename, playlist id or status extras. A loaded or
 * expanded playlist is kept in the static currentPlaylist, which later EXPAND and SAVE jobs read,
 * so a LOAD has to succeed before either can work. CANCEL is handled on the main thread in
 * onStartCommand by flagging the running loader or expander.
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

public class Audioplayer_1579478417_51fff63579_PlaylistManager
extends IntentService
{
  /**
   * Shared by every instance and by static callers. LOAD and EXPAND set it, and EXPAND and SAVE
   * read it; it stays null until a load succeeds or setCurrentPlaylist is called.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Written on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
   * nothing resets it once set.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistLoader playlistFile;
  /**
   * Mirrors the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
   * broadcast copy its name into the STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1579478417_51fff63579_PlaylistManager()
  {
    super("Audioplayer_1579478417_51fff63579_PlaylistManager");
  }
  
  static Intent createLoadIntent(Context context, String filename)
  {
    // The action matches the LOAD branch of onHandleIntent. A max age of 0 is stored, so loads
    // started here are never marked STALE, whereas a LOAD intent without this extra gets the
    // one-day default.
    Intent intent = new Intent(getPrefix() + "action.LOAD", null, context, Audioplayer_1579478417_51fff63579_PlaylistManager.class);
    intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns a playlist only when the status ends FRESH; otherwise it returns null with the status
   * set to STALE, NOT_FOUND or ERROR_LOADING. The loader is kept in playlistFile so onStartCommand
   * and onDestroy can flag it while it runs.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    this.playlistFile = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.playlistFile == null) {
      return playlist;
    }
    try
    {
      // The time is taken before loading, so the time spent reading the file does not count toward
      // the playlist's age.
      long now = System.currentTimeMillis();
      this.playlistFile.load(this, filename);
      // A cancelled load returns without changing the status; a failed one ends in ERROR_LOADING.
      if ((this.playlistFile.isCancelled()) || (this.playlistFile.hasFailed())) {
        if (this.playlistFile.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
      }
      // Example: now 10,000 and lastModified 4,000 give an age of 6,000, which is STALE with a max
      // age of 5,000 and accepted with 10,000. A negative age, from a file dated after now, is
      // also STALE when the check is on.
      long age = now - this.playlistFile.lastModified;
      // a max age of zero or less disables the staleness check
      if ((maxAgeMillisecs > 0L) && ((age < 0L) || (age > maxAgeMillisecs)))
      {
        setStatus(PlaylistStatus.STALE);
        return null;
      }
      playlist = this.playlistFile.getPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      return playlist;
    }
    catch (FileNotFoundException e)
    {
      setStatus(PlaylistStatus.NOT_FOUND);
      return null;
    }
    catch (IOException e)
    {
      // Other I/O errors fall through to ERROR_LOADING below.
      e.printStackTrace();
    }
    setStatus(PlaylistStatus.ERROR_LOADING);
    return null;
  }
  
  /**
   * Reads the stored copy rather than the field, so any component can ask. A missing key gives
   * UNKNOWN; stored values are enum names written by writeStatus.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478417_51fff63579.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  public static String getPrefix()
  {
    return "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_51fff63579.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Every status change passes through here, so the field and the stored copy stay equal.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    writeStatus("STATUS", status);
  }
  
  private void writeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478417_51fff63579.PlaylistManager", MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so a getStatus call in another component sees the new value
        // once this returns; it runs on the worker thread, off the main thread.
        editor.commit();
      }
    }
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // The loader is not flagged while the status is SAVING, so destroying the service leaves a
    // save in progress to finish. Loads and other states are flagged CANCELLED.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null) && ((this.playlistFile.isLoading()) || (this.playlistFile.isSaving()))) {
      this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.playlistExpander != null) && ((this.playlistExpander.isLoading()) || (this.playlistExpander.isExpanding()))) {
      this.playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ((getPrefix() + "action.LOAD").equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
      // Without the extra, the max age defaults to 86,400,000 ms, that is 24 hours.
      long maxAgeMillisecs = intent.getLongExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      // An empty or missing filename fails at once, before any loader is made.
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
      // Checked after loadPlaylist returns, so a CANCEL that arrived during the load reports
      // CANCELLED_LOADING instead of the status loadPlaylist left.
      if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null)
        {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Stored before the broadcast is sent, so receivers calling getCurrentPlaylist see the
          // new playlist.
          setCurrentPlaylist(playlist);
          AudioService.onPlaylistLoaded(playlist);
          broadcastIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
          broadcastIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(broadcastIntent);
        }
        return;
      }
      else
      {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status that loadPlaylist left, such as STALE or NOT_FOUND, so receivers can
        // tell why nothing was loaded.
        broadcastIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", this.status.name());
        broadcastIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
        return;
      }
    }
    else if ((getPrefix() + "action.EXPAND").equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion builds on whatever LOAD or an earlier EXPAND left in currentPlaylist.
      Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = sourcePlaylist.id;
      // Each id names a string array resource, and the four arrays give the new tracks' files,
      // titles, descriptions and types. All four ids must be supplied, because the default 0 names
      // no resource.
      int filesResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
      boolean saveAfterExpanding = false;
      // Saving happens only when the SAVE_AFTER_EXPANDING flag is set and the filename is not
      // empty.
      if ((!"".equals(filename)) && (intent.getBooleanExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expandedPlaylist;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        expandedPlaylist = null;
        return;
      }
      else if (sourcePlaylist != null)
      {
        Resources res = getResources();
        if (res != null)
        {
          // Kept in a field so CANCEL or onDestroy can stop it mid-run. The source's id, title,
          // author, image, description and media type are copied into the expander before expand
          // runs.
          this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
          if (this.playlistExpander != null)
          {
            String[] files = res.getStringArray(filesResId);
            String[] titles = res.getStringArray(titlesResId);
            String[] descriptions = res.getStringArray(descriptionsResId);
            String[] trackTypes = res.getStringArray(trackTypesResId);
            this.playlistExpander.author = sourcePlaylist.author;
            this.playlistExpander.imageUri = sourcePlaylist.imageUri;
            this.playlistExpander.description = sourcePlaylist.description;
            this.playlistExpander.mediaType = sourcePlaylist.mediaType;
            expandedPlaylist = this.playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
          }
          else
          {
            expandedPlaylist = null;
          }
        }
        else
        {
          expandedPlaylist = null;
        }
      }
      else
      {
        expandedPlaylist = null;
      }
      // Cancellation is checked before the result, so it takes priority even when expand returned
      // a playlist.
      if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService is given the expanded playlist, which also becomes the current one.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if (expandedPlaylist != null)
        {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          setCurrentPlaylist(expandedPlaylist);
          broadcastIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          this.broadcastManager.sendBroadcast(broadcastIntent);
        }
        // The save runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED first and
        // then PLAYLIST_SAVED or an error.
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, filename);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, playlistId);
      return;
    }
    if ((getPrefix() + "action.SAVE").equals(action))
    {
      // SAVING is set before savePlaylist checks its inputs; a null currentPlaylist or a missing
      // filename then turns it into ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME"));
      return;
    }
    (getPrefix() + "action.CANCEL").equals(action);
  }
  
  /**
   * Writes the playlist through a new PlaylistLoader held in playlistFile. It ends either in SAVED
   * with a PLAYLIST_SAVED broadcast, or in ERROR_SAVING with an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    this.playlistFile = new Playlist.PlaylistLoader(playlist);
    if (this.playlistFile == null) {
      return;
    }
    try
    {
      this.playlistFile.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Sends broadcast.ERROR with the current status name so receivers can tell which step failed.
   * The filename and playlist id are added only when they are not null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction(getPrefix() + "broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // CANCEL is acted on here, on the main thread, because onHandleIntent handles queued intents
    // one at a time and would see it only after the running job ended. The flags set here are read
    // by the worker's checks after a load or expand.
    if ((intent != null) && ((getPrefix() + "action.CANCEL").equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistFile != null) {
        this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.playlistExpander != null) {
        this.playlistExpander.cancel();
      }
      stopSelf();
    }
    // The intent is still passed on and queued, but onHandleIntent takes no action for CANCEL.
    return super.onStartCommand(intent, flags, startId);
  }
}
