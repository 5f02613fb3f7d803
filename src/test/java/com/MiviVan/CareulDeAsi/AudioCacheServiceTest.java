/*
 * Exercises AudioCacheService through the binding that Host sets up, against a local TrackServer
 * that serves a temporary folder. Outcomes are seen through local broadcasts whose action suffix
 * the receiver records in broadcasts. Because Host.bind registers the service as the running
 * instance, intents addressed to it reach that same object. Host.serve then runs each service the
 * calls started until none is left. Cache-switch tests use registerCache(name, null) to drop the
 * in-memory copy, so the following switch or merge has to read the saved file.
 */
package com.MiviVan.CareulDeAsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * AudioCacheService as the program starts it: bound, with the services it starts run by the host.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The receiver strips this prefix, so broadcasts holds short names such as "DOWNLOADED".
     */
    private static final String BROADCAST = "com.MiviVan.CareulDeAsi.AudioCache.broadcast.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction().substring(BROADCAST.length()));
        }
    };
    private AudioCacheService service;
    private TrackServer server;
    private String track;

    @Before
    public void setUp() throws Exception {
        // The track is 100000 zero bytes, and the first test checks that exact length on the
        // cached file.
        Files.write(folder.newFile("track.mp3").toPath(), new byte[100000]);
        Files.write(folder.newFile("page.html").toPath(), "<html></html>".getBytes());
        // Port 0 lets the system pick a free port; getPort reads back the one chosen.
        server = new TrackServer(folder.getRoot(), 0);
        track = "http://127.0.0.1:" + server.getPort() + "/track.mp3";
        // The cache path is derived from the URL key, not from the temporary folder, so a file
        // left over from an earlier run is removed before it can make the first download look
        // cached.
        new File(new AudioCacheMap(1, null).createItemPath(track)).delete();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "LOADED"}) {
            filter.addAction(BROADCAST + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Bound last, so the receiver is already registered before the service can broadcast
        // anything.
        service = Host.bind(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives a test: what registered with it goes.
        service.onDestroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.close();
    }

    @Test
    public void aDownloadEndsDownloadedWithItsFileAndTheSameKeyAgainIsAlreadyInCache() throws Exception {
        // download returns true once the request is accepted; the outcome shows only after serve
        // runs the started work.
        assertTrue(service.download(track, false, false, null));
        Host.serve();
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getCacheItem(track).state);
        assertEquals(100000, new File(service.getItemPath(track)).length());
        assertTrue(broadcasts.contains("DOWNLOADED"));

        // The same key again must be answered from the cache rather than downloaded a second time.
        assertTrue(service.download(track, false, false, null));
        Host.serve();
        assertTrue(broadcasts.contains("ALREADY_IN_CACHE"));
        // Once nothing is left to download, the service has left the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aTextHtmlAnswerEndsInError() throws Exception {
        String page = "http://127.0.0.1:" + server.getPort() + "/page.html";
        service.download(page, false, false, null);
        Host.serve();
        assertEquals(CacheItem.CacheState.ERROR, service.getCacheItem(page).state);
        assertEquals("ERROR", broadcasts.get(broadcasts.size() - 1));
        // A rejected answer leaves no file at the item's path.
        assertFalse(new File(service.getItemPath(page)).exists());
    }

    @Test
    public void aCancelEndsCancelled() throws Exception {
        // The latch holds back the second half of the body until after the cancel, so the download
        // is mid-stream when the cancel arrives.
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Declares 200000 bytes but sends only 100000 at first, so the client keeps waiting
            // for the rest.
            exchange.sendResponseHeaders(200, 200000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[100000]);
                out.flush();
                cancelled.await();
                out.write(new byte[100000]);
            } catch (Exception e) {
                // The downloader may close the connection first.
            }
        });
        slow.start();
        try {
            String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.mp3";
            service.download(url, false, false, null);
            // The request that download started is run on its own thread, since the slow server
            // would block the test thread that Host.serve uses.
            Intent request = shadowOf(app).getNextStartedService();
            FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
            Thread download = new Thread(() -> downloader.onHandleIntent(request));
            download.start();
            // Polls until the item shows DOWNLOADING, so the cancel below hits an active transfer.
            Host.await(() -> service.getCacheItem(url).state == CacheItem.CacheState.DOWNLOADING);

            service.cancelDownload(url);
            // The cancel is recorded as another start; passing it to onStartCommand while
            // onHandleIntent runs on the other thread copies how the system delivers it.
            downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
            // Releases the server so the open response can finish or fail.
            cancelled.countDown();
            // Capped at 5 s so a stuck download cannot hang the test.
            download.join(5000);
            Host.idle();
            assertEquals(CacheItem.CacheState.CANCELLED, service.getCacheItem(url).state);
            // A cancel also removes the partly written temporary file.
            assertFalse(new File(service.getItemTempPath(url)).exists());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void deleteRemovesTheFileAndResetsTheItem() throws Exception {
        service.download(track, false, false, null);
        Host.serve();
        File file = new File(service.getItemPath(track));

        assertTrue(service.deleteCache(track));
        // Deletion finishes off the test thread, so the test polls the looper until DELETED
        // arrives.
        Host.await(() -> broadcasts.contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(service.isCached(track));
        assertEquals(CacheItem.CacheState.READY, service.getCacheItem(track).state);
    }

    @Test
    public void switchCacheSavesTheOldMapAndASwitchBackLoadsIt() throws Exception {
        service.switchCache("switch_one");
        Host.serve();
        service.download(track, false, false, null);
        Host.serve();

        service.switchCache("switch_two");
        Host.serve();
        // Switching away saves the old map under its own name in the app's files.
        assertTrue(app.getFileStreamPath("switch_one").exists());
        assertFalse(service.isCached(track));

        // Dropping the in-memory entry forces the switch back to read the file, which the LOADED
        // broadcast confirms.
        AudioCacheService.registerCache("switch_one", null);
        service.switchCache("switch_one");
        Host.serve();
        assertTrue(broadcasts.contains("LOADED"));
        assertTrue(service.isCached(track));
    }

    @Test
    public void theFirstSwitchKeepsTheItemsGatheredBeforeIt() throws Exception {
        service.download(track, false, false, null);
        Host.serve();

        // Checked both before and after the started work runs, so the items must survive each
        // stage of the first switch.
        service.switchCache("first_switch");
        assertTrue(service.isCached(track));
        Host.serve();
        assertTrue(service.isCached(track));
    }

    @Test
    public void loadCacheFileMergesAnotherCacheFileAndDeletesIt() throws Exception {
        service.switchCache("merge_other");
        Host.serve();
        service.download(track, false, false, null);
        Host.serve();
        service.switchCache("merge_main");
        Host.serve();
        // Unregistered so loadCacheFile must read merge_other from disk.
        AudioCacheService.registerCache("merge_other", null);
        assertFalse(service.isCached(track));

        service.loadCacheFile("merge_other");
        Host.serve();
        assertTrue(service.isCached(track));
        assertNull(AudioCacheService.getRegisteredCache("merge_other"));
        // The file is deleted off the test thread, so the test waits for it to go.
        Host.await(() -> !app.getFileStreamPath("merge_other").exists());
        assertFalse(app.getFileStreamPath("merge_other").exists());
    }

    @Test
    public void aDownloadTaggedWithAnotherCacheFileIsRecordedThereByTheUpdater() throws Exception {
        service.switchCache("tagged_a");
        Host.serve();
        service.download(track, false, false, null);
        // No serve runs between the download and this switch, so the download's work happens while
        // tagged_b is current; its result still lands in tagged_a's registered map.
        service.switchCache("tagged_b");
        Host.serve();

        assertFalse(service.isCached(track));
        assertTrue(AudioCacheService.getRegisteredCache("tagged_a").isCached(track));
        AudioCacheService.registerCache("tagged_a", null);
        service.switchCache("tagged_a");
        Host.serve();
        assertTrue(service.isCached(track));
        assertTrue(broadcasts.contains("DOWNLOADED"));
    }

    @Test
    public void withNoConnectionDownloadReturnsFalse() {
        // A null active network stands for no connection; download then refuses at once and leaves
        // the foreground.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(service.download(track, false, false, null));
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
