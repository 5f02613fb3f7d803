package com.MiviVan.CareulDeAsi;

import java.io.File;

/**
 * A loaded track: its file in the audio cache.
 */
public class TrackResult {
    public final File file;

    public TrackResult(File file) {
        this.file = file;
    }
}
