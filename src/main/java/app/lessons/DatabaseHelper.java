/*
 * Gives access to an SQLCipher database that ships in the assets. create copies the asset file to
 * the database path once, when nothing is there yet, and then opens it; the helper only holds the
 * opened database and hands it out.
 */
package app.lessons;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database bundled in the assets, copying it into the app's database folder on first use.
 */
public class DatabaseHelper {
    private final SQLiteDatabase database;

    private DatabaseHelper(SQLiteDatabase database) {
        this.database = database;
    }

    public static DatabaseHelper create(Context context, String name) {
        File file = context.getDatabasePath(name);
        // Copying only when the file is missing keeps a database already written on the device
        // across launches.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(name);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                // Removing the half-written file makes the next call copy again instead of opening
                // it.
                file.delete();
                throw new IllegalStateException("Can't copy the database " + name, e);
            }
        }
        // the bundled database has no key
        return new DatabaseHelper(SQLiteDatabase.openOrCreateDatabase(file, "", null));
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
