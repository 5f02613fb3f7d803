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

/**
 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread. Every
 * status change is also written to shared preferences, so other components can poll it through the
 * static helpers. Results go out as local broadcasts.
 */
public class Audioplayer_1579478417_51fff63579_PlaylistManager
extends IntentService
{
  /**
   * Static so the loaded or expanded playlist outlives this service instance. A later EXPAND or
   * SAVE intent works on whatever is stored here.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
   * the worker thread. It is never reset, so it stays true for the rest of this instance.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistLoader playlistFile;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1579478417_51fff63579_PlaylistManager()
  {
    super("Audioplayer_1579478417_51fff63579_PlaylistManager");
  }
  
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(getPrefix() + "action.LOAD", null, paramContext, Audioplayer_1579478417_51fff63579_PlaylistManager.class);
    localIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", paramString);
    // A max age of 0 turns off the staleness check in loadPlaylist, so loads started through this
    // helper accept a file of any age.
    localIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.playlistFile = new Playlist.PlaylistLoader();
    Playlist localPlaylist = null;
    if (this.playlistFile == null) {
      return localPlaylist;
    }
    try
    {
      long l = System.currentTimeMillis();
      this.playlistFile.load(this, paramString);
      // A cancelled load returns without changing the status; a failed one ends in ERROR_LOADING.
      if ((this.playlistFile.isCancelled()) || (this.playlistFile.hasFailed())) {
        if (this.playlistFile.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
      }
      // Example: now 1000, file timestamp 400, so age 600. With a max age of 500 the file counts
      // as STALE. A timestamp later than now gives a negative age, which is also STALE.
      long age = l - this.playlistFile.lastModified;
      // a max age of zero or less disables the staleness check
      if ((paramLong > 0L) && ((age < 0L) || (age > paramLong)))
      {
        setStatus(PlaylistStatus.STALE);
        return null;
      }
      localPlaylist = this.playlistFile.getPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      return localPlaylist;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      setStatus(PlaylistStatus.NOT_FOUND);
      return null;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    // Reached only for IOExceptions other than FileNotFoundException. That subclass has to be
    // caught first, or it would land here as ERROR_LOADING.
    setStatus(PlaylistStatus.ERROR_LOADING);
    return null;
  }
  
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478417_51fff63579.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus name.
      return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }
  
  public static String getPrefix()
  {
    return "com.MiviVan.CareulDeAsi.Audioplayer_1579478417_51fff63579.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    writeStatus("STATUS", paramPlaylistStatus);
  }
  
  private void writeStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478417_51fff63579.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so getStatus called by another component right after this
        // sees the new value.
        localEditor.commit();
      }
    }
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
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
    // A loader is left running while the status is SAVING, so a save in progress is not cut off
    // when the service is destroyed.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null) && ((this.playlistFile.isLoading()) || (this.playlistFile.isSaving()))) {
      this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.playlistExpander != null) && ((this.playlistExpander.isLoading()) || (this.playlistExpander.isExpanding()))) {
      this.playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str = paramIntent.getAction();
    if ((getPrefix() + "action.LOAD").equals(str))
    {
      // LOADING is set before the filename is checked, so isLoadingOrExpanding is true for the
      // whole request.
      setStatus(PlaylistStatus.LOADING);
      str = paramIntent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
      // If the extra is absent, the max age defaults to 86400000 ms, which is 24 hours.
      // createLoadIntent always passes 0.
      long l = paramIntent.getLongExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((str == null) || ("".equals(str)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str, null);
        return;
      }
      Playlist localPlaylist = loadPlaylist(str, l);
      // Checked after the load even if it succeeded, so a cancel wins over a loaded result.
      if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(str, null);
        return;
      }
      if (localPlaylist != null)
      {
        if (localPlaylist != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // Stored before the broadcast goes out, so receivers that call getCurrentPlaylist get
          // the new playlist.
          setCurrentPlaylist(localPlaylist);
          AudioService.onPlaylistLoaded(localPlaylist);
          localIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", str);
          localIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
          this.broadcastManager.sendBroadcast(localIntent);
        }
        return;
      }
      else
      {
        paramIntent = new Intent();
        paramIntent.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        paramIntent.addCategory("android.intent.category.DEFAULT");
        paramIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", this.status.name());
        paramIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", str);
        this.broadcastManager.sendBroadcast(paramIntent);
        return;
      }
    }
    else if ((getPrefix() + "action.EXPAND").equals(str))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion works on the static current playlist. With none, the request ends as
      // ERROR_EXPANDING.
      Playlist localPlaylist1 = currentPlaylist;
      if (localPlaylist1 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      str = localPlaylist1.id;
      // These resource ids default to 0 when missing. getStringArray(0) throws
      // Resources.NotFoundException, which is not caught here.
      int j = paramIntent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID", 0);
      int k = paramIntent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID", 0);
      int m = paramIntent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int n = paramIntent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String str2 = paramIntent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
      int i = 0;
      // Saving after expansion needs the flag plus a non-empty filename. A null filename passes
      // this check, and savePlaylist then reports ERROR_SAVING.
      if ((!"".equals(str2)) && (paramIntent.getBooleanExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        i = 1;
      }
      Playlist localPlaylist2;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localPlaylist1.id);
        localPlaylist2 = null;
        return;
      }
      else if (localPlaylist1 != null)
      {
        Object localObject = getResources();
        if (localObject != null)
        {
          this.playlistExpander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.title);
          if (this.playlistExpander != null)
          {
            String[] arrayOfString1 = ((Resources)localObject).getStringArray(j);
            String[] arrayOfString2 = ((Resources)localObject).getStringArray(k);
            String[] arrayOfString3 = ((Resources)localObject).getStringArray(m);
            localObject = ((Resources)localObject).getStringArray(n);
            this.playlistExpander.author = localPlaylist1.author;
            this.playlistExpander.imageUri = localPlaylist1.imageUri;
            this.playlistExpander.description = localPlaylist1.description;
            this.playlistExpander.mediaType = localPlaylist1.mediaType;
            localPlaylist2 = this.playlistExpander.expand(arrayOfString1, arrayOfString2, arrayOfString3, (String[])localObject).getPlaylist();
          }
          else
          {
            localPlaylist2 = null;
          }
        }
        else
        {
          localPlaylist2 = null;
        }
      }
      else
      {
        localPlaylist2 = null;
      }
      if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, str);
        return;
      }
      if (localPlaylist2 != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService is given the expanded playlist, which also becomes the current one.
        AudioService.onPlaylistExpanded(localPlaylist2);
        if (localPlaylist2 != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          setCurrentPlaylist(localPlaylist2);
          localIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
          this.broadcastManager.sendBroadcast(localIntent);
        }
        if (i != 0) {
          savePlaylist(localPlaylist2, str2);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, str);
      return;
    }
    if ((getPrefix() + "action.SAVE").equals(str))
    {
      setStatus(PlaylistStatus.SAVING);
      // Saves whatever playlist is current. If it is null, savePlaylist reports ERROR_SAVING.
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME"));
      return;
    }
    (getPrefix() + "action.CANCEL").equals(str);
  }
  
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    // A null playlist or a null or empty filename fails before any file is touched. The error
    // broadcast carries the filename if there is one.
    if ((paramPlaylist == null) || (paramString == null) || ("".equals(paramString)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    this.playlistFile = new Playlist.PlaylistLoader(paramPlaylist);
    if (this.playlistFile == null) {
      return;
    }
    try
    {
      this.playlistFile.save(this, paramString);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(paramString);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
    }
  }
  
  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  /**
   * The status extra is always included. Filename and playlist id are added only when they are
   * non-null.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(getPrefix() + "broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // CANCEL is handled here, on the main thread, because onHandleIntent runs intents in order. A
    // cancel queued there would only run after the current load or expand had finished.
    if ((paramIntent != null) && ((getPrefix() + "action.CANCEL").equals(paramIntent.getAction())))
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
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
