/*
 * Runs playlist loading, expansion and saving as an IntentService, one queued request at a time on
 * its worker thread, and reports each outcome as a local broadcast. onHandleIntent sends LOAD to
 * loadPlaylist and SAVE to savePlaylist, and it expands inline. Every status change goes through
 * setStatus, which keeps the instance field and also persists the status to shared preferences, so
 * the static isExpanding-style helpers can read it without a service instance. The loaded or
 * expanded playlist sits in a static field, so EXPAND and SAVE only work after a successful LOAD
 * or a setCurrentPlaylist call. CANCEL is acted on in onStartCommand on the main thread, where it
 * flags the live loader and expander while the worker may still be running.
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

public class Audioplayer_1579478416_ee4b3c9972_PlaylistManager extends IntentService
{
   /**
    * Action and broadcast names share this prefix, and getActionPrefix exposes it so receivers can
    * match the broadcast actions.
    */
   private static final String ACTION_PREFIX = "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_ee4b3c9972.PlaylistManager.";

   private static final String STATUS_PREFS_NAME = "com.MiviVan.CareulDeAsi.Audioplayer_1579478416_ee4b3c9972.PlaylistManager";

   private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
   private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
   private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
   private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
   private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

   private static final String PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
   private static final String PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
   private static final String PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
   private static final String PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";

   private static final String ERROR = ACTION_BROADCAST_PREFIX + "ERROR";

   /**
    * Extra keys use a shorter prefix than the actions, so senders and receivers must use these
    * constants and not derive keys from ACTION_PREFIX.
    */
   private static final String EXTRA_PREFIX = "com.MiviVan.CareulDeAsi.PlaylistManager.extra.";
   private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
   private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
   private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
   private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
   private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

   private static final String PREF_STATUS = "STATUS";

   private android.support.v4.content.LocalBroadcastManager broadcastManager;
   /**
    * Volatile because the worker thread writes the status while onDestroy reads it on the main
    * thread.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Replaced on each load and each save, so cancellation in onStartCommand and onDestroy acts on
    * whichever loader ran last.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   /**
    * Static, so the playlist outlives a single service instance and is shared with callers of
    * getCurrentPlaylist.
    */
   private static Playlist currentPlaylist;
   /**
    * Set only by a CANCEL intent in onStartCommand, and read by the LOAD and EXPAND branches.
    */
   private volatile boolean cancelled;

   public Audioplayer_1579478416_ee4b3c9972_PlaylistManager()
   {
      super("Audioplayer_1579478416_ee4b3c9972_PlaylistManager");
   }

   static Intent createLoadIntent(Context context, String filename)
   {
      Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579478416_ee4b3c9972_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      // A max age of 0 turns off the staleness check in loadPlaylist. A LOAD intent without this
      // extra gets the one-day default in onHandleIntent instead.
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
      return intent;
   }

   /**
    * Returns a playlist only when the load was neither cancelled nor failed and the file is fresh
    * enough. Otherwise it returns null with the reason stored in status, except on cancellation,
    * where status stays LOADING for onHandleIntent to resolve.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
   {
      Playlist playlist = null;

      loader = new Playlist.PlaylistLoader();
      if (loader != null)
      {
         try
         {
            // Taken before loading, so age is measured from when the request started.
            long currentTime = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed())
            {
               long age = currentTime - loader.lastModified;
               // Example with maxAge 86400000: a file modified two days earlier has age 172800000,
               // which exceeds the limit, so it is STALE and null is returned. A negative age,
               // meaning a modification time after currentTime, is also treated as stale.
               if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs)))
               {
                  setStatus(PlaylistStatus.STALE);
               }
               else
               {
                  playlist = loader.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
            }
            else if (loader.hasFailed())
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         }

         catch (FileNotFoundException fnfEx)
         {
            setStatus(PlaylistStatus.NOT_FOUND);
         }

         catch (IOException ioEx)
         {
            ioEx.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   public static String getActionPrefix()
   {
      return ACTION_PREFIX;
   }

   /**
    * Reads the persisted status rather than any instance's field and returns UNKNOWN when no
    * status was ever written. valueOf throws IllegalArgumentException if the stored string is not
    * a PlaylistStatus constant name.
    */
   static PlaylistStatus readStatus(ContextWrapper context)
   {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs =
         context.getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null)
      {
         if (prefs.contains(PREF_STATUS))
         {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
         }
      }

      return status;
   }

   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }

   static void setCurrentPlaylist(Playlist playlist)
   {
      currentPlaylist = playlist;
   }

   /**
    * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
    * Otherwise the playlist is wrapped in a new loader, written out, and PLAYLIST_SAVED is
    * broadcast. Both the EXPAND and SAVE paths end here.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      if ((playlist == null) || (filename == null) || "".equals(filename))
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         sendError(filename, null);
      }
      else
      {
         setStatus(PlaylistStatus.SAVING);
         loader = new Playlist.PlaylistLoader(playlist);
         if (loader != null)
         {
            try
            {
               loader.save(this, filename);
               setStatus(PlaylistStatus.SAVED);
               sendPlaylistSaved(filename);
            }

            catch (IOException ioEx)
            {
               ioEx.printStackTrace();
               setStatus(PlaylistStatus.ERROR_SAVING);
               sendError(filename, null);
            }
         }
      }
   }

   /**
    * commit writes synchronously, so the persisted status matches the field before the next step,
    * such as a broadcast, runs.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      writeStatus(PREF_STATUS, status);
   }

   private void sendPlaylistSaved(String filename)
   {
      Intent intent = new Intent();
      intent.setAction(PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(intent);
   }

   /**
    * Carries the current status name, so receivers can tell failure kinds apart. Callers must
    * therefore call setStatus before sendError.
    */
   private void sendError(String filename, String playlistId)
   {
      Intent intent = new Intent();
      intent.setAction(ERROR);
      intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
      if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      broadcastManager.sendBroadcast(intent);
   }

   /**
    * These static checks read the persisted status, so they work from any component with a
    * ContextWrapper, including while this service is not running.
    */
   static boolean isExpanding(ContextWrapper context)
   {
      PlaylistStatus status = readStatus(context);
      return (status == PlaylistStatus.EXPANDING);
   }

   static boolean isLoadingOrExpanding(ContextWrapper context)
   {
      PlaylistStatus status = readStatus(context);
      return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
   }

   static boolean isSavingOrExpanding(ContextWrapper context)
   {
      PlaylistStatus status = readStatus(context);
      return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
   }

   private void writeStatus(String key, PlaylistStatus status)
   {
      SharedPreferences prefs =
         getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor prefsEditor = prefs.edit();
         if (prefsEditor != null)
         {
            prefsEditor.putString(key, status.name());
            prefsEditor.commit();
         }
      }
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      // All broadcast senders use broadcastManager, so they rely on onCreate having run first.
      broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action))
         {
            // LOADING is persisted before the filename is checked, so it is visible to
            // isLoadingOrExpanding for the whole request.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // 86400000 ms is one day. This default applies only when the intent lacks the extra;
            // createLoadIntent always sets 0.
            long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename != null && !"".equals(filename))
            {
               Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

               // Cancellation is checked before the result, so a cancelled load reports
               // CANCELLED_LOADING even if a playlist came back.
               if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  sendError(filename, null);
               }
               else if (playlist != null)
               {
                  Intent loadedIntent = new Intent();
                  loadedIntent.setAction(PLAYLIST_LOADED);
                  loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  // The playlist becomes current before AudioService and receivers are told, so a
                  // receiver calling getCurrentPlaylist sees the new one.
                  setCurrentPlaylist(playlist);
                  AudioService.onPlaylistLoaded(playlist);
                  loadedIntent.putExtra(EXTRA_FILENAME, filename);
                  loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                  broadcastManager.sendBroadcast(loadedIntent);
               }
               else
               {
                  Intent notLoadedIntent = new Intent();
                  notLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                  notLoadedIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                  // The status tells receivers why nothing loaded: NOT_FOUND, STALE or
                  // ERROR_LOADING.
                  notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                  notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                  broadcastManager.sendBroadcast(notLoadedIntent);
               }
            }
            else
            {
               // A missing or empty filename never reaches loadPlaylist.
               setStatus(PlaylistStatus.ERROR_LOADING);
               sendError(filename, null);
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion builds on whatever playlist is current, normally the result of an earlier
            // LOAD.
            Playlist basePlaylist = getCurrentPlaylist();
            String basePlaylistId = null;
            Playlist expandedPlaylist = null;
            int filesResId = 0;
            int titlesResId = 0;
            int descriptionsResId = 0;
            int trackTypesResId = 0;
            String filename = null;
            boolean saveAfterExpanding = false;

            if (basePlaylist != null)
            {
               basePlaylistId = basePlaylist.id;
               filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               filename = intent.getStringExtra(EXTRA_FILENAME);
               // A null filename passes this test, since "".equals(null) is false, so the save
               // flag is still read. savePlaylist then rejects the null name with ERROR_SAVING.
               // Only an empty filename keeps saving off.
               if (!"".equals(filename))
               {
                  saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               }
               // A cancel that arrived before expansion started ends the request here with the
               // base playlist id in the error broadcast.
               if (cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  sendError(null, basePlaylist.id);
                  expandedPlaylist = null;
                  return;
               }
               else if (basePlaylist != null)
               {
                  Resources res = getResources();
                  if (res != null)
                  {
                     expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                     if (expander != null)
                     {
                        // Each of the four ids must name a string-array resource. getStringArray
                        // throws Resources.NotFoundException otherwise, and nothing in this method
                        // catches it.
                        String[] audioFiles = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        // The expanded playlist keeps the base playlist's image, author, media
                        // type and description.
                        expander.imageUri = basePlaylist.imageUri;
                        expander.author = basePlaylist.author;
                        expander.mediaType = basePlaylist.mediaType;
                        expander.description = basePlaylist.description;
                        expandedPlaylist = expander.expand(audioFiles, titles, descriptions, trackTypes).getPlaylist();
                     }
                  }
               }

               // A cancel during expansion wins over any result, so a cancelled expansion is never
               // made current.
               if ((expander != null) && expander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  sendError(null, basePlaylistId);
               }
               else if (expandedPlaylist != null)
               {
                  // EXPANDED is set first. A following save moves the status on to SAVING and then
                  // to SAVED or ERROR_SAVING.
                  setStatus(PlaylistStatus.EXPANDED);
                  // AudioService gets the expanded playlist, before it becomes current.
                  AudioService.onPlaylistExpanded(expandedPlaylist);
                  Intent expandedIntent = new Intent();
                  expandedIntent.setAction(PLAYLIST_EXPANDED);
                  expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  setCurrentPlaylist(expandedPlaylist);
                  expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                  broadcastManager.sendBroadcast(expandedIntent);
                  // Saves the expanded playlist itself. It is already current at this point, so a
                  // later SAVE would write the same playlist.
                  if (saveAfterExpanding)
                     savePlaylist(expandedPlaylist, filename);
               }
               else
               {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  sendError(null, basePlaylistId);
               }
            }
            else
            {
               // There is no current playlist, so the error carries neither a filename nor an id.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               sendError(null, null);
            }
         }
         else if (ACTION_SAVE.equals(action))
         {
            // savePlaylist sets SAVING again on success, or replaces it with ERROR_SAVING for bad
            // input.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(getCurrentPlaylist(), filename);
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // Handled already in onStartCommand
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // onStartCommand runs on the main thread, so a cancel can take effect while onHandleIntent
      // is still working on an earlier request.
      if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
      {
         cancelled = true;
         if (loader != null)
         {
            // The loader is cancelled by setting its state directly, and loadPlaylist and
            // onHandleIntent then see it through isCancelled.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
         if (expander != null)
         {
            expander.cancel();
         }
         stopSelf();
      }
      // The CANCEL intent still goes to super and is queued. onHandleIntent then does nothing with
      // it.
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   public void onDestroy()
   {
      // A running loader is cancelled on destroy unless status is SAVING, so a save in progress is
      // not marked cancelled.
      if ((status != PlaylistStatus.SAVING) &&  (loader != null) && (loader.isLoading() || loader.isSaving()))
      {
         loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      // An expander that is still loading or expanding is cancelled before the service goes away.
      if ((expander != null) && (expander.isLoading() || expander.isExpanding()))
      {
         expander.cancel();
      }
      super.onDestroy();
   }
}
