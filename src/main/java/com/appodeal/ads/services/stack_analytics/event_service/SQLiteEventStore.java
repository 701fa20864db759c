/*
 * A background task launched by the constructor on the IO dispatcher creates the helper and opens
 * a write-ahead-logged connection; until it finishes, database is null and isOpen is false. Once
 * open, count, addEvent and loadEvents first flush buffered payloads into the table. Payload maps
 * are stored as Java-serialized BLOBs, read back newest first through getAll and ObjectStreams,
 * and removeEvents deletes rows by id.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.appodeal.ads.services.stack_analytics.StackAnalyticsService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlinx.coroutines.Dispatchers;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;

/**
 * Stores event payloads in an SQLite database. Events added before the database
 * is open are kept in memory and written once it is open.
 */
public final class SQLiteEventStore implements EventStore {

    /**
     * Null until the background open completes; operations check isOpen before using it.
     */
    public SQLiteDatabase database;
    public EventDatabaseHelper databaseHelper;
    /**
     * Payloads added before the database opened; both adding to it and the flush loop hold the
     * store's monitor.
     */
    public final ArrayList<EventPayload> pendingEvents;

    /**
     * Column order matters: getAll reads index 0 as the id and index 1 as the data blob.
     */
    public final String[] columns;

    public SQLiteEventStore(Context context) {
        pendingEvents = new ArrayList<>();
        columns = new String[]{"id", "data"};

        // Two-argument suspend block (scope, continuation) run by the launch below; it has no
        // suspension points.
        @DebugMetadata(c = "com.appodeal.ads.services.stack_analytics.event_service.SQLiteEventStore$1", f = "SQLiteEventStore.kt", l = {}, m = "invokeSuspend")
        final class OpenDatabaseCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

            OpenDatabaseCoroutine(Continuation<? super OpenDatabaseCoroutine> continuation) {
                super(2, (Continuation) continuation);
            }

            @Override
            public final Object invokeSuspend(Object result) {
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(result);
                // The helper must be set before openDatabase, which reads store.databaseHelper and
                // leaves database null without it.
                databaseHelper = new EventDatabaseHelper(context);
                openDatabase(SQLiteEventStore.this);
                return Unit.INSTANCE;
            }

            @Override
            public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
                return (Continuation<Unit>) (Continuation) new OpenDatabaseCoroutine((Continuation) continuation);
            }

            @Override
            public final Object invoke(Object scope, Object continuation) {
                return ((OpenDatabaseCoroutine) (Object) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            }
        }
        // Fire-and-forget launch in a fresh scope on the IO dispatcher: the constructor returns
        // before the database is open, and no reference to the scope or job is kept.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenDatabaseCoroutine(null));
    }

    @Override
    public final long count() {
        // When open, buffered payloads are inserted first so the row count includes them; before
        // that, only the buffer size is reported.
        if (isOpen()) {
            flushPending();
            return DatabaseUtils.queryNumEntries(database, "events");
        } else {
            return pendingEvents.size();
        }
    }

    @Override
    public final void addEvent(EventPayload payload) {
        if (!isOpen()) {
            synchronized (this) {
                pendingEvents.add(payload);
            }
        } else {
            // Flushing before inserting keeps arrival order, so earlier buffered events receive
            // lower ids than this one.
            flushPending();
            insertEvent(payload);
        }
    }

    public final void flushPending() {
        // The size check outside the lock is only a shortcut; insertion and clear run together
        // under the monitor, so a payload buffered concurrently cannot be cleared without being
        // inserted. Payloads whose insert fails are cleared as well.
        if (isOpen() && pendingEvents.size() > 0) {
            synchronized (this) {
                for (EventPayload payload : pendingEvents) {
                    insertEvent(payload);
                }
                pendingEvents.clear();
            }
        }
    }

    @Override
    public final List<RequestEvent> loadEvents(long limit) {
        if (!isOpen()) {
            return CollectionsKt.emptyList();
        }
        flushPending();
        ArrayList<RequestEvent> requests = new ArrayList<>();
        // This text is passed as query's orderBy argument, so limit 5 becomes ORDER BY id DESC
        // LIMIT 5: the five highest ids, newest first. In SQLite a negative limit means no limit.
        String limitString = ID_COLUMN + " DESC LIMIT " + limit;
        for (Map<String, Object> row : getAll(limitString)) {
            Long id = (Long) row.get("id");
            if (id == null) {
                if (StackAnalyticsService.Logging.enabled) {
                    new StringBuilder().append("Event").append(" [").append("SQLiteEventStore").append("] ")
                            .append("getRequestEvents - unable to get ID of an event extracted from the database.");
                }
            } else {
                Object data = row.get("data");
                // getAll stores the decoded map here; a blob that failed to decode arrives as an
                // empty map, so that row still yields a RequestEvent with an empty payload.
                Map<String, Object> dataMap = data instanceof Map ? (Map<String, Object>) data : null;
                if (dataMap != null) {
                    RequestEvent requestEvent = new RequestEvent(id, new MapEventPayload(dataMap));
                    requests.add(requestEvent);
                }
            }
        }
        return requests;
    }

    @Override
    public final boolean removeEvents(List<Long> ids) {
        // An empty list returns false before any clause is built, which would otherwise read id in
        // ().
        if (ids.isEmpty()) {
            return false;
        }
        // Stays -1 when the database is closed, so the method returns false.
        int count = -1;
        if (isOpen()) {
            SQLiteDatabase db = database;
            if (db != null) {
                count = db.delete(
                        "events",
                        ID_COLUMN + " in (" + CollectionsKt.joinToString(ids, ",", "", "", -1, "...", null) + ")",
                        null
                );
            }
        }
        String message = "remove - counts: " + count;
        if (StackAnalyticsService.Logging.enabled) {
            new StringBuilder().append("Event").append(" [").append("SQLiteEventStore").append("] ")
                    .append(message);
        }
        // True only if each listed id removed a row; duplicates such as [3, 3] delete one row, so
        // 1 != 2 and the result is false.
        return count == ids.size();
    }

    /**
     * Writes one payload map as a Java-serialized blob and returns true when SQLite assigned a row
     * id.
     */
    public final boolean insertEvent(EventPayload eventPayload) {
        long id;
        if (isOpen()) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            ObjectOutputStream objectOutputStream = null;
            byte[] bytes;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                // The map and its values must be Serializable; otherwise the exception is caught
                // and an empty blob is stored, which later loads back as an empty map.
                objectOutputStream.writeObject(eventPayload.getPayload());
                objectOutputStream.flush();
                bytes = byteArrayOutputStream.toByteArray();
                if (bytes == null) {
                    bytes = new byte[0];
                }
            } catch (Throwable t) {
                bytes = new byte[0];
            } finally {
                ObjectStreams.closeQuietly(objectOutputStream != null ? objectOutputStream : byteArrayOutputStream);
            }
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("data", bytes);
            SQLiteDatabase db = database;
            // SQLiteDatabase.insert returns -1 on failure, the same value used when there is no
            // connection.
            id = db != null ? db.insert("events", null, contentValues) : -1L;
        } else {
            id = -1L;
        }
        String message = "insert - id: " + id;
        if (StackAnalyticsService.Logging.enabled) {
            new StringBuilder().append("Event").append(" [").append("SQLiteEventStore").append("] ")
                    .append(message);
        }
        return id >= 0L;
    }

    /**
     * Reads rows in the order given by the limit text, each as a map with a Long under id and a
     * decoded map under data.
     */
    private List<Map<String, Object>> getAll(String limit) {
        ArrayList<Map<String, Object>> rows = new ArrayList<>();
        try {
            if (isOpen()) {
                SQLiteDatabase db = database;
                if (db != null) {
                    Cursor cursor = db.query("events", columns, null, null, null, null, limit);
                    if (cursor != null) {
                        try {
                            // On an empty result, moveToFirst leaves the cursor after the last
                            // row, so the loop does not run.
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                HashMap<String, Object> row = new HashMap<>();
                                row.put("id", cursor.getLong(0));
                                row.put("data", ObjectStreams.deserialize(cursor.getBlob(1)));
                                cursor.moveToNext();
                                rows.add(row);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // rows read before the failure are still returned
        }
        return rows;
    }

    /**
     * Does nothing if already open. getWritableDatabase creates the file and runs onCreate or
     * onUpgrade on first use; write-ahead logging lets reads proceed while a write is in progress.
     */
    public static final void openDatabase(SQLiteEventStore store) {
        if (!store.isOpen()) {
            EventDatabaseHelper helper = store.databaseHelper;
            SQLiteDatabase writableDatabase;
            if (helper != null && (writableDatabase = helper.getWritableDatabase()) != null) {
                writableDatabase.enableWriteAheadLogging();
                String message = "create - database: " + writableDatabase.getPath();
                if (StackAnalyticsService.Logging.enabled) {
                    new StringBuilder().append("Event").append(" [").append("SQLiteEventStore").append("] ")
                            .append(message);
                }
            } else {
                writableDatabase = null;
            }
            // A missing helper leaves database null, so isOpen stays false and added events keep
            // buffering.
            store.database = writableDatabase;
        }
    }

    public final boolean isOpen() {
        SQLiteDatabase db = database;
        return db != null && db.isOpen();
    }

    private static final String ID_COLUMN = "id";
}
