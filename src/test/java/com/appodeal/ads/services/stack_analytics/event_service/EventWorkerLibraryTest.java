/*
 * Runs EventWorker against a local HTTP server that records how many events each request carried.
 * Each worker gets a batch size and a delay and runs its coroutines on the Unconfined dispatcher.
 * The tests check that a full batch goes at once, that a partial batch goes only after resume and
 * its delay, that resume during a send lets the next batch go, and that nothing is sent offline.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.appodeal.ads.services.stack_analytics.DataProvider;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventWorkerLibraryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /** Sizes of the event arrays the server received. */
    private final BlockingQueue<Integer> sent = new LinkedBlockingQueue<>();
    /** When set, the server holds its answer until the test counts it down. */
    private volatile CountDownLatch answer;
    private HttpServer server;
    private SQLiteEventStore store;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; worker reads it back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The body is read as a JSON array; anything else records -1, so a test sees a
                // malformed request as a wrong size.
                sent.add(new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).length());
            } catch (JSONException e) {
                sent.add(-1);
            }
            // Copied to a local first, because the test may set the field to null while this
            // server thread is checking it.
            CountDownLatch hold = answer;
            if (hold != null) {
                try {
                    hold.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        store = EventStoreLibraryTest.openStore();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private EventWorker worker(long batchSize, long delayMillis) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
        return new EventWorker(app, store, new DataProvider(app), url, batchSize, delayMillis,
                CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()));
    }

    private void awaitEmptyStore() throws InterruptedException {
        // Up to 500 polls of 10 ms wait for the worker to delete what it sent.
        for (int i = 0; i < 500 && store.count() > 0; i++) Thread.sleep(10);
        assertEquals(0, store.count());
    }

    @Test
    public void fullBatchIsSentAndRemoved() throws Exception {
        EventWorker worker = worker(2, 60_000);
        worker.add(EventStoreLibraryTest.event(1));
        worker.add(EventStoreLibraryTest.event(2));
        // With a batch size of 2, the second add sends at once even though the delay is a minute.
        assertEquals(Integer.valueOf(2), sent.poll(5, TimeUnit.SECONDS));
        awaitEmptyStore();
    }

    @Test
    public void partialBatchWaitsForResumeAndItsDelay() throws Exception {
        EventWorker worker = worker(5, 300);
        worker.add(EventStoreLibraryTest.event(1));
        // One event of five is not a full batch, so nothing goes within 500 ms.
        assertNull(sent.poll(500, TimeUnit.MILLISECONDS));
        worker.resume();
        // Right after resume nothing is sent yet; the 300 ms delay must pass first.
        assertTrue(sent.isEmpty());
        assertEquals(Integer.valueOf(1), sent.poll(5, TimeUnit.SECONDS));
        awaitEmptyStore();
    }

    @Test
    public void resumeDuringASendLetsTheNextBatchGo() throws Exception {
        answer = new CountDownLatch(1);
        EventWorker worker = worker(3, 60_000);
        for (int i = 1; i <= 3; i++) worker.add(EventStoreLibraryTest.event(i));
        assertEquals(Integer.valueOf(3), sent.poll(5, TimeUnit.SECONDS));
        // resume comes while the server is still holding the first request open.
        worker.resume();
        answer.countDown();
        answer = null;
        Integer next = null;
        // Events are added one at a time until a request arrives; it must carry exactly 3, a full
        // batch.
        for (int i = 4; i < 50 && next == null; i++) {
            worker.add(EventStoreLibraryTest.event(i));
            next = sent.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(Integer.valueOf(3), next);
        for (int i = 0; i < 500 && store.count() >= 3; i++) Thread.sleep(10);
        assertTrue(store.count() < 3);
    }

    @Test
    public void offlineNothingIsSent() throws Exception {
        // With no active network the worker must not send, even with batch size 1 and no delay,
        // and the event stays stored.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        worker(1, 0).add(EventStoreLibraryTest.event(1));
        assertNull(sent.poll(500, TimeUnit.MILLISECONDS));
        assertEquals(1, store.count());
    }
}
