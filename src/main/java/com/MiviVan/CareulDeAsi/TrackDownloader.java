package com.MiviVan.CareulDeAsi;

public class TrackDownloader {
    public interface DownloadListener {
        void onResult(TrackResult trackResult);

        void onFailure(String message, int code);
    }
}
