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
 * IntentService runs onHandleIntent for one intent at a time on a single worker thread. CANCEL is
 * caught in onStartCommand on the main thread so it can act while a job is still running.
 */
public class PlaylistManager extends IntentService {

	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, which is why it
	 * is volatile. Once set, it is never cleared for this service instance.
	 */
	private volatile boolean cancelled;			// dacă din Playlist Manager a primit cererea de anulare a încărcării sau a salvării unei liste

	// statusul managerului
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// broadcaster-ul care transmite rezultatul operației
	private LocalBroadcastManager broadcaster;

	/**
	 * Static, so the playlist outlives a stopped service instance and is shared with callers of
	 * setLoadedPlaylist. LOAD publishes it, EXPAND reads and replaces it, and SAVE writes it out.
	 */
	private static Playlist loadedPlaylist;						// playlistul încărcat

	// obiectul care încarcă și salvează lista de piese din/în fișier
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;				// obiectul care face propriu-zis procesarea conținutului listei

	/*
	 * atunci când vrem să-i dăm job-ul PlaylistManger-ului build-uiește un intent și setează extra-urile necesare
	 */
	static Intent createLoadIntent(Context context, String filename) {
	    Intent i = new Intent(getActionPrefix() + "action.LOAD", null, context, PlaylistManager.class);		// construim un noul intent
		i.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);				// și îi trecem parametrii

		// extra-ul MAX_AGE_MILLISECS setează vechimea maximă a playlistului; 0 înseamnă fără limită
		i.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return(i);
	}

	/*
	 * metodă folosită pentru a încărca o playlist din un fișier primit ca extra
	 * dacă s-a specificat durata maximă la care poate fi considerată o playlist ca fiind proaspătă
	 * metoda întoarce un obiect de tipul Playlist
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		playlistLoader = new Playlist.PlaylistLoader();										// construim un nou obiect

		if(playlistLoader == null)
			return(null);

		Playlist playlist = null;

		try {
			long start_millis = System.currentTimeMillis();							// millis în momentul S

			playlistLoader.load(this, filename);									// încărcarea datelor metainformative ale listei

			// dacă încărcarea nu a fost anulată sau oprită încercăm să-i încărcăm și conținutul
			if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
				// The age is measured from before open(), so time spent opening does not count. A
				// future timestamp gives a negative age, which counts as stale when a limit is
				// set. For example, a limit of 86400000 and an age of 90000000 is stale.
				long file_age = start_millis - playlistLoader.lastModified;		// calculează ca diferență între S și valoarea salvată

				// playlistul este considerat că are vechime care depășește valoarea specificată
				if(maxAgeMilliseconds > 0 && (file_age < 0 || file_age > maxAgeMilliseconds)) {
					// The content is not read and null is returned, so onHandleIntent broadcasts
					// PLAYLIST_NOT_LOADED with STALE.
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistLoader.getPlaylist(this);			// deserializăm playlistul din fișier

					setStatus(PlaylistStatus.FRESH);

				}
			} else if(playlistLoader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first. A
			// missing file then gives NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return(playlist);
	}

	// metoda care citește statusul din SharedPreferences
	static PlaylistStatus readStatus(ContextWrapper context) {
	    // The preference file name and mode 0 (Context.MODE_PRIVATE) must match persistStatus, or
	    // the written status is never seen here.
	    SharedPreferences settings = context.getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478415_512f541f0d.PlaylistManager", Context.MODE_PRIVATE);

		// Only names written by persistStatus are expected here. valueOf throws
		// IllegalArgumentException for any other string.
		if(settings != null) {
		    // citim ultimul status fixat de instanța managerului
		    if(settings.contains("STATUS"))
    			return(PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name())));
		}

		return(PlaylistStatus.UNKNOWN);
	}

	// prefixul acțiunilor și al broadcast-urilor
	public static String getActionPrefix() {
		// Action names are this prefix plus "action.X" and broadcast names are this prefix plus
		// "broadcast.X". Senders and receivers must build them from this same prefix.
		return("com.MiviVan.CareulDeAsi.Audioplayer_1579478415_512f541f0d.PlaylistManager.");
	}

	// metodă statică care returnează dacă PlaylstManager crează sau nu o nouă playlist
	static boolean isExpanding(ContextWrapper context) {
		return(readStatus(context) == PlaylistStatus.EXPANDING);
	}

	// metodă statică care returnează dacă PlaylstManager încarcă sau expandează o playlist
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	// metodă statică care returnează dacă PlaylstManager salvează sau expandează o playlist
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	// metodă statică care setează indicatorul listei încărcate
	static void setLoadedPlaylist(Playlist currentPlaylist) {
	    loadedPlaylist = currentPlaylist;
	}

	// metoda statică folosită pentru a primi lista de piese cu care operează player-ul
	static Playlist getLoadedPlaylist() {
		return(loadedPlaylist);
	}

	/*
	 * metodă folosită pentru a salva o lista de piese într-un fișier
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// With no playlist, or a null or empty filename, nothing is written and an ERROR broadcast
		// carries ERROR_SAVING.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

		    // Kept in the field so onDestroy and onStartCommand can reach it. onDestroy leaves it
		    // alone while status is SAVING, but a CANCEL still sets its command.
		    playlistLoader = new Playlist.PlaylistLoader(playlist);					// construim un nou obiect prin copiere

			if(playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();

					setStatus(PlaylistStatus.ERROR_SAVING);

					broadcastError(filename, null);
				}
			}
		}
	}

	// metodă folosită pentru a transmite mesajul PLAYLIST_SAVED
	private void broadcastPlaylistSaved(String filename) {
		// trimitem mesajul că play list-ul a fost salvată cu succes
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

	    intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);

	    broadcaster.sendBroadcast(intent);
	}

	// metoda care actualizează valoare stării
	private void setStatus(PlaylistStatus newStatus) {
		// actualizăm valoarea stării instanțe managerului curent
		status = newStatus;

	    // persistăm noua stare pentru ca instanțele receptoare ale mesajelor trimise de manager să fie la curent
	    persistStatus("STATUS", newStatus);
	}

	// metoda care salvează în SharedPreferences statusul
	private void persistStatus(String key, PlaylistStatus status) {
	    SharedPreferences settings = getSharedPreferences("com.MiviVan.CareulDeAsi.Audioplayer_1579478415_512f541f0d.PlaylistManager", MODE_PRIVATE);

		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if(editor != null) {
			    editor.putString(key, status.name());
				// commit() writes synchronously on the worker thread. Each status is therefore
				// stored before the broadcast that follows its setStatus call, so receivers
				// calling readStatus see it.
				editor.commit();
			}
		}
	}

	// funcție folosită pentru a transmite un mesaj de eroare sau de anulare a unei operații
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);

	    // setStatus runs just before every call here, so this carries the reason for the error.
	    intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", status.name());		// atașăm statusul fiecărui broadcast

		if(filename != null) {
		    intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
		}

		if(playlistID != null) {
		    intent.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}

		broadcaster.sendBroadcast(intent);
	}

	// IntentService cere un nume pentru thread-ul de lucru
	public PlaylistManager() {
		super("Audioplayer_1579478415_512f541f0d_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// inițializăm acest obiect pe care va apela-l pentru a trimite mesaje broadcast altor activități
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// dacă se face salvarea nu anulăm operația pe fișier
		if(status != PlaylistStatus.SAVING) {
			// While SAVING, the loader keeps running so the file write finishes. Expansion is
			// cancelled regardless.
			if(playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving()))
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;					// comanda o scriem direct setând valoarea câmpului command
		}

		if(playlistExpander != null && (playlistExpander.isExpanding() || playlistExpander.isLoading()))
			playlistExpander.cancel();									// oprim expandarea

		super.onDestroy();
	}

	/*
	 * Gestionare acțiuni primite
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// încărcarea unei playlisturi
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);

			    // citim numele fișierului cu playlist-ul și vechimea maximă acceptată (implicit 24 de ore)
			    String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
			    // The default 86400000 = 24 * 60 * 60 * 1000 ms applies only when the extra is
			    // missing. createLoadIntent always sets 0, which means no limit.
			    long max_age_milliseconds = intent.getLongExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if(filename == null || "".equals(filename)) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, max_age_milliseconds);

					// Checked after loading. A cancel that arrives after the read still reports
					// CANCELLED_LOADING.
					if(cancelled ||
					   (playlistLoader != null && playlistLoader.isCancelled()) ||
					   (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							// trimitem mesajul că a fost încărcată o listă
							Intent intent2 = new Intent();
							intent2.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);

							// Published before the broadcast so receivers calling
							// getLoadedPlaylist see the new playlist.
							loadedPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
						    intent2.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);
						    intent2.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

						    broadcaster.sendBroadcast(intent2);
						}
					} else {
						// trimitem mesajul că lista nu a fost încărcată, împreună cu statusul
						Intent intent2 = new Intent();
						// Reached for STALE, NOT_FOUND and ERROR_LOADING; the STATUS extra tells these
						// cases apart.
						intent2.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
						intent2.addCategory(Intent.CATEGORY_DEFAULT);

						intent2.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.STATUS", status.name());		// atașăm statusul fiecărui broadcast
					    intent2.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME", filename);

					    broadcaster.sendBroadcast(intent2);
					}
				}
			// expandarea playlistei - adăugarea pieselor și a elementelor metainformative
			} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// A snapshot of the static field, so the ID and fields used below stay consistent
				// even if loadedPlaylist is replaced meanwhile.
				Playlist currentPlaylist = loadedPlaylist;

				if(currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);

					return;
				}

				String playlistID = currentPlaylist.id;

				Playlist playlist = null;

				// Each ID stays 0 when its extra is absent.
				int fileResourceID = 0, titleResourceID = 0, descriptionResourceID = 0, trackTypeResourceID = 0;

			    fileResourceID = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILES_RES_ID", fileResourceID);
			    titleResourceID = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TITLES_RES_ID", titleResourceID);
			    descriptionResourceID = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionResourceID);
			    trackTypeResourceID = intent.getIntExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypeResourceID);

			    String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");
			    boolean saveAfterExpanding = false;

			    // An empty filename never enables saving. A null one still reads the flag, and
			    // savePlaylist then reports ERROR_SAVING.
			    if(!"".equals(filename)) {
				    saveAfterExpanding = intent.getBooleanExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", saveAfterExpanding);
			    }

				// A CANCEL received before this point skips expansion entirely.
				if(cancelled) {
		    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);

		    		broadcastError(null, currentPlaylist.id);

		    		return;
				} else {
		    		Resources playlistParameters = getResources();

		    		if(playlistParameters != null) {
					    playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
					    if(playlistExpander != null) {
							// încărcăm cele 4 array-uri din resurse
					    	String[] playlistFiles = playlistParameters.getStringArray(fileResourceID);
					    	String[] playlistTitles = playlistParameters.getStringArray(titleResourceID);
					    	String[] playlistDescriptions = playlistParameters.getStringArray(descriptionResourceID);
					    	String[] trackTypes = playlistParameters.getStringArray(trackTypeResourceID);

					    	playlistExpander.mediaType = currentPlaylist.mediaType;
					    	playlistExpander.description = currentPlaylist.description;
					    	playlistExpander.author = currentPlaylist.author;
					    	playlistExpander.imageUri = currentPlaylist.imageUri;

					    	playlist = playlistExpander.
					    			expand(playlistFiles, playlistTitles, playlistDescriptions, trackTypes).
					    			getPlaylist();				    // crează playlistul în format complet
					    }
		    		}
				}

				// Checked even when expand() returned a playlist, so a late cancel discards the
				// result.
				if(playlistExpander != null && playlistExpander.isCancelled()) {
		    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);

		    		broadcastError(null, playlistID);
				} else {
       				if(playlist != null) {
		        		setStatus(PlaylistStatus.EXPANDED);

		        		AudioService.onPlaylistExpanded(playlist);

    					if(playlist != null) {
    						// trimitem mesajul că lista a fost expandată
    						Intent intent2 = new Intent();
    						intent2.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
    						intent2.addCategory(Intent.CATEGORY_DEFAULT);

    						// The expanded playlist replaces the static one before the broadcast.
    						loadedPlaylist = playlist;
    					    intent2.putExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

    					    broadcaster.sendBroadcast(intent2);
    					}

           				// Saving runs in the same worker job, after the EXPANDED broadcast. The
           				// status then moves on to SAVING and then SAVED or ERROR_SAVING.
           				if(saveAfterExpanding) {
           					savePlaylist(playlist, filename);
           				}
           			} else {
           				setStatus(PlaylistStatus.ERROR_EXPANDING);

           				broadcastError(null, playlistID);
           			}
    			}
    		// operația de salvare a playlistei
			} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);

		    	String filename = intent.getStringExtra("com.MiviVan.CareulDeAsi.PlaylistManager.extra.FILENAME");

		    	// Saves whatever playlist is currently published. With none loaded, the result is
		    	// ERROR_SAVING.
		    	savePlaylist(this.loadedPlaylist, filename);
			// anularea este tratată în onStartCommand
		    }  else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
		    }
		}
	}

	// anularea se tratează aici, înainte ca intent-ul să ajungă la coada lui onHandleIntent
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, possibly while onHandleIntent is still busy with an earlier
		// intent.
		if(intent != null ) {
			// la cancelare efectuăm operatii de curățenie
			if((getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
				cancelled = true;

				// atribuim valoarea de cancel atât lui playlistLoader cât și lui playlistExpander
				if(playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				if(playlistExpander != null)
					playlistExpander.cancel();

				// Stopping the service does not interrupt a running onHandleIntent. That job ends
				// through the cancel flags set above.
				stopSelf();
			}
		}

		// The superclass still queues the CANCEL intent, and onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
