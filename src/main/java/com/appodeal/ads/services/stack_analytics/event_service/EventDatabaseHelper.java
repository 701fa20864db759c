/*
 * Opens the SQLite file for stored analytics events at schema version 1 and creates its single
 * events table. There is no migration path: any version change drops the table and recreates it
 * empty, discarding the stored events.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appodeal.ads.services.stack_analytics.StackAnalyticsService;

public final class EventDatabaseHelper extends SQLiteOpenHelper {

    public EventDatabaseHelper(Context context) {
        super(context, "stack_analytics.sqlite", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        execCreateTables(database);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (StackAnalyticsService.Logging.enabled) {
            new StringBuilder().append("Event").append(" [").append("Store").append("] ")
                    .append("Upgrade not implemented, recreate database.");
        }
        database.execSQL(DROP_TABLE_EVENTS);
        execCreateTables(database);
    }

    /**
     * Declaring id as INTEGER PRIMARY KEY makes it the SQLite rowid, so an insert that omits id
     * gets one assigned automatically.
     */
    private static final String CREATE_TABLE_EVENTS =
            "CREATE TABLE IF NOT EXISTS 'events' (id INTEGER PRIMARY KEY, data BLOB)";

    private static final String DROP_TABLE_EVENTS = "DROP TABLE IF EXISTS 'events'";

    private static void execCreateTables(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_EVENTS);
    }
}
