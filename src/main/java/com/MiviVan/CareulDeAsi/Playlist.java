package com.MiviVan.CareulDeAsi;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist and its tracks. PlaylistLoader keeps it in a file of the app's files, and
 * PlaylistExpander builds its tracks from the arrays of addresses, titles, descriptions and types.
 */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String description;
    public String imageUri;
    public String author;
    public String mediaType;
    public final List<AudioItem> tracks = new ArrayList<>();

    public Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Loads a playlist from, or saves one to, a file in the app's files. lastModified is the
     * file's time. A cancel sets state to CANCELLED from another thread; the loader keeps it.
     */
    public static class PlaylistLoader {
        public enum LoaderState { IDLE, LOADING, LOADED, SAVING, SAVED, FAILED, CANCELLED }

        public volatile LoaderState state = LoaderState.IDLE;
        public long lastModified;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public void load(Context context, String filename) throws IOException {
            setState(LoaderState.LOADING);
            lastModified = context.getFileStreamPath(filename).lastModified();
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename))) {
                Playlist loaded = (Playlist) in.readObject();
                if (!isCancelled()) {
                    playlist = loaded;
                    setState(LoaderState.LOADED);
                }
            } catch (FileNotFoundException e) {
                setState(LoaderState.FAILED);
                throw e;
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                setState(LoaderState.FAILED);
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }

        public void save(Context context, String filename) throws IOException {
            setState(LoaderState.SAVING);
            try (ObjectOutputStream out = new ObjectOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE))) {
                out.writeObject(playlist);
                setState(LoaderState.SAVED);
            } catch (IOException e) {
                setState(LoaderState.FAILED);
                throw e;
            }
        }

        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        private synchronized void setState(LoaderState state) {
            if (this.state != LoaderState.CANCELLED) {
                this.state = state;
            }
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        public boolean isSaving() {
            return state == LoaderState.SAVING;
        }
    }

    /**
     * Builds a copy of a playlist with one track for each entry of the arrays given to expand().
     */
    public static class PlaylistExpander {
        public String description;
        public String imageUri;
        public String author;
        public String mediaType;
        private final String id;
        private final String title;
        private volatile boolean cancelled;
        private volatile boolean expanding;
        private Playlist playlist;

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /**
         * A missing title, description or type is left empty. A cancel stops it between tracks,
         * and then getPlaylist() gives null.
         */
        public PlaylistExpander expand(String[] fileUris, String[] titles, String[] descriptions,
                                       String[] trackTypes) {
            expanding = true;
            Playlist expanded = new Playlist(id, title);
            expanded.description = description;
            expanded.imageUri = imageUri;
            expanded.author = author;
            expanded.mediaType = mediaType;
            for (int i = 0; i < fileUris.length && !cancelled; i++) {
                expanded.tracks.add(new AudioItem(fileUris[i], valueAt(titles, i),
                        valueAt(descriptions, i), valueAt(trackTypes, i)));
            }
            playlist = cancelled ? null : expanded;
            expanding = false;
            return this;
        }

        private static String valueAt(String[] values, int i) {
            return values != null && i < values.length ? values[i] : "";
        }

        public Playlist getPlaylist() {
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * The expander reads its arrays before it starts, so it is never loading on its own.
         */
        public boolean isLoading() {
            return false;
        }

        public boolean isExpanding() {
            return expanding;
        }
    }
}
