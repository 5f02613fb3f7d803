package com.MiviVan.CareulDeAsi;

/**
 * The audio service's side of the playlist managers: they tell it which playlist was loaded or
 * expanded, and it keeps that playlist as the one it plays from.
 */
public class AudioService {
    static volatile Playlist playlist;

    public static void onPlaylistLoaded(Playlist playlist) {
        AudioService.playlist = playlist;
    }

    public static void onPlaylistExpanded(Playlist playlist) {
        AudioService.playlist = playlist;
    }
}
