/*
 * Callback that receives the tags read from a downloaded track.
 */
package com.MiviVan.CareulDeAsi;

public interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
