package com.MiviVan.CareulDeAsi;

/**
 * The tags read from a downloaded track.
 */
public class TrackInfo {
    public String artist;
    public String album;
    public String genre;
}
