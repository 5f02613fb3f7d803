/*
 * Work is split across two threads: onStartCommand sees every intent first on the main thread,
 * while onHandleIntent takes queued intents one by one on the worker thread. They share
 * cancelledUris, a concurrent set of addresses, which is how a cancel can stop a download whose
 * read loop is already running. Data goes to a .tmp file beside the target and is renamed into
 * place only once it is complete.
 */
package com.MiviVan.CareulDeAsi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads fromUri to toPath, one request at a time on its worker thread, and broadcasts
 * DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED or ERROR. Each broadcast carries the extras of
 * its request. CANCEL is taken in onStartCommand, so it reaches a download that is running.
 */
public class FileDownloader extends IntentService {
    private static final String ACTION_CANCEL = "com.MiviVan.CareulDeAsi.FileDownloader.action.CANCEL";
    private static final String BCAST_DOWNLOADED = "com.MiviVan.CareulDeAsi.FileDownloader.broadcast.DOWNLOADED";
    private static final String BCAST_DOWNLOADING = "com.MiviVan.CareulDeAsi.FileDownloader.broadcast.DOWNLOADING";
    private static final String BCAST_PROGRESS = "com.MiviVan.CareulDeAsi.FileDownloader.broadcast.PROGRESS";
    private static final String BCAST_CANCELLED = "com.MiviVan.CareulDeAsi.FileDownloader.broadcast.CANCELLED";
    private static final String BCAST_ERROR = "com.MiviVan.CareulDeAsi.FileDownloader.broadcast.ERROR";

    private static final String EXTRA_FROM_URI = "com.MiviVan.CareulDeAsi.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.MiviVan.CareulDeAsi.extra.TO_PATH";
    private static final String EXTRA_ACCEPT_HEADER = "com.MiviVan.CareulDeAsi.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.MiviVan.CareulDeAsi.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_PROGRESS_BYTES = "com.MiviVan.CareulDeAsi.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.MiviVan.CareulDeAsi.extra.TOTAL_BYTES";
    private static final String EXTRA_ERROR_MESSAGE = "com.MiviVan.CareulDeAsi.extra.ERROR_MESSAGE";

    /**
     * Written on the main thread and read on the worker thread, so it must be a concurrent set.
     */
    private final Set<String> cancelledUris = ConcurrentHashMap.newKeySet();
    private LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Recorded here because a cancel would otherwise wait in the queue behind the download
            // it is meant to stop.
            cancelledUris.add(intent.getStringExtra(EXTRA_FROM_URI));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The cancel intent itself is queued too; it has already done its work in onStartCommand,
        // so it is skipped here.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        File file = new File(intent.getStringExtra(EXTRA_TO_PATH));
        // The target name is only taken by a finished download; a partial file never sits at
        // toPath.
        File tempFile = new File(file.getPath() + ".tmp");
        try {
            // A cancel that came in before this request reached the worker ends it here, before
            // any connection is made.
            if (cancelledUris.contains(fromUri)) {
                broadcast(BCAST_CANCELLED, intent);
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA_ACCEPT_HEADER));
            // Any status other than 200 becomes an IOException with a message such as "404 Not
            // Found", handled by the ERROR branch below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            // String.valueOf turns a missing content type into "null" rather than throwing;
            // "audio/mpeg; charset=x" gives "audio/mpeg".
            String mimeType = String.valueOf(connection.getContentType()).split(";")[0].trim();
            List<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
            if (unacceptable != null && unacceptable.contains(mimeType)) {
                connection.disconnect();
                broadcast(BCAST_ERROR, intent.putExtra(EXTRA_ERROR_MESSAGE,
                        getString(R.string.unacceptable_mime_type, fromUri, mimeType)));
                return;
            }
            broadcast(BCAST_DOWNLOADING, intent);
            // This is -1 when the server gives no length, and is passed on as is in each PROGRESS
            // broadcast.
            long totalBytes = connection.getContentLengthLong();
            long progressBytes = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[64 * 1024];
                int count;
                while ((count = in.read(buffer)) >= 0) {
                    // Checked before the write, so the chunk just read is dropped once a cancel is
                    // seen.
                    if (cancelledUris.contains(fromUri)) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    progressBytes += count;
                    // A copy of the request is used so the progress extras are not added to the
                    // intent that later broadcasts reuse.
                    broadcast(BCAST_PROGRESS, new Intent(intent)
                            .putExtra(EXTRA_PROGRESS_BYTES, progressBytes)
                            .putExtra(EXTRA_TOTAL_BYTES, totalBytes));
                }
            }
            // Checked again after the loop, since a break leaves the streams closed but the temp
            // file partly written.
            if (cancelledUris.contains(fromUri)) {
                tempFile.delete();
                broadcast(BCAST_CANCELLED, intent);
            } else if (tempFile.renameTo(file)) {
                broadcast(BCAST_DOWNLOADED, intent);
            } else {
                // A failed rename is handled like any download error: the temp file is deleted and
                // ERROR is sent.
                throw new IOException(file.getPath());
            }
        } catch (IOException e) {
            tempFile.delete();
            broadcast(BCAST_ERROR, intent.putExtra(EXTRA_ERROR_MESSAGE,
                    getString(R.string.unable_to_download, fromUri, e.getMessage())));
        } finally {
            // Every path, including the early returns, clears the address here, so a later request
            // for the same address is not cancelled.
            cancelledUris.remove(fromUri);
        }
    }

    private void broadcast(String action, Intent request) {
        // Each broadcast is a fresh intent carrying all of the request's extras, so receivers can
        // match it to its from and to paths.
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        broadcastManager.sendBroadcast(intent);
    }
}
