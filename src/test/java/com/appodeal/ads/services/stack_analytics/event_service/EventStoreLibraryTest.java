/*
 * Tests SQLiteEventStore against the Robolectric application. The store opens its database away
 * from the caller's thread; the helpers wait for that. The tests check that events added before
 * opening are held and then written, that loads come newest first within a limit, and how removal
 * by ids reports its result.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStoreLibraryTest {

    static MapEventPayload event(int n) {
        return new MapEventPayload(Map.of("n", n, "tags", List.of("a", "b")));
    }

    static SQLiteEventStore awaitOpen(SQLiteEventStore store) throws InterruptedException {
        // Polls every 10 ms for up to 500 tries, about 5 seconds, before failing.
        for (int i = 0; i < 500 && !store.isOpen(); i++) Thread.sleep(10);
        assertTrue(store.isOpen());
        return store;
    }

    static SQLiteEventStore openStore() throws InterruptedException {
        return awaitOpen(new SQLiteEventStore(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void eventsAddedBeforeOpenAreCountedAndWrittenOnceOpen() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Holds the store's open step until the events are added.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getDatabasePath(String name) {
                try {
                    // The store asks for its database path while opening, so waiting here keeps it
                    // unopened until countDown.
                    gate.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.getDatabasePath(name);
            }
        };
        SQLiteEventStore store = new SQLiteEventStore(context);
        store.addEvent(event(1));
        store.addEvent(event(2));
        // Before opening, count includes the held events but loadEvents finds none, since nothing
        // is in the database yet.
        assertEquals(2, store.count());
        assertTrue(store.loadEvents(10).isEmpty());

        gate.countDown();
        awaitOpen(store);
        assertEquals(2, store.count());
        assertEquals(2, store.loadEvents(10).size());
        // After opening, the held events are in the database and the held list is drained.
        assertTrue(store.pendingEvents.isEmpty());
    }

    @Test
    public void loadsNewestFirstWithinLimitAndRemovesByIds() throws Exception {
        SQLiteEventStore store = openStore();
        for (int n = 1; n <= 3; n++) store.addEvent(event(n));

        // Of events 1 to 3, a limit of 2 gives event 3 and then event 2.
        List<RequestEvent> batch = store.loadEvents(2);
        assertEquals(2, batch.size());
        assertEquals(event(3).getPayload(), batch.get(0).payload.getPayload());
        assertEquals(event(2).getPayload(), batch.get(1).payload.getPayload());

        // An empty id list reports false, and ids already removed report false too, so true here
        // means rows were deleted.
        assertFalse(store.removeEvents(Collections.emptyList()));
        assertTrue(store.removeEvents(List.of(batch.get(0).eventId, batch.get(1).eventId)));
        assertEquals(1, store.count());
        assertFalse(store.removeEvents(List.of(batch.get(0).eventId)));
        assertEquals(event(1).getPayload(), store.loadEvents(10).get(0).payload.getPayload());
    }
}
