// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;

/** The SDK's storage: regions and the ambient cache live in one SQLite file in the files folder. */
public final class FileSource {
  private FileSource() {}

  public static File databaseFile(Context context) {
    return new File(context.getFilesDir(), "mbgl-offline.db");
  }

  public static SQLiteDatabase openDatabase(Context context) {
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databaseFile(context), null);
    db.execSQL("CREATE TABLE IF NOT EXISTS regions (id INTEGER PRIMARY KEY AUTOINCREMENT, definition TEXT NOT NULL,"
        + " metadata BLOB, state INTEGER NOT NULL DEFAULT 0, completed INTEGER NOT NULL DEFAULT 0)");
    db.execSQL("CREATE TABLE IF NOT EXISTS ambient (id INTEGER PRIMARY KEY AUTOINCREMENT, size INTEGER NOT NULL, expired INTEGER NOT NULL DEFAULT 0)");
    return db;
  }
}
