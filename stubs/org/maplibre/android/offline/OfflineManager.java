// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import org.maplibre.android.net.ConnectivityReceiver;
import org.maplibre.android.storage.FileSource;

/**
 * Offline regions and the ambient cache, kept in the SDK's database. A download stores one tile
 * per step on the main looper while the region is active and the device is connected.
 */
public final class OfflineManager {
  private static final long STEP_MILLIS = 100;
  private static final Gson GSON = new Gson();
  private static OfflineManager instance;

  private final Context context;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Map<Long, OfflineRegion.Observer> observers = new HashMap<>();
  private final Set<Long> downloading = new HashSet<>();
  private long tileCountLimit = Long.MAX_VALUE;
  private long maximumAmbientCacheSize = 50L << 20;

  private OfflineManager(Context context) {
    this.context = context;
  }

  public static synchronized OfflineManager getInstance(Context context) {
    Context app = context.getApplicationContext();
    // A new instance replaces the old one when the application context differs, starting with no
    // observers or downloads; MapLibre keeps a single instance for the process.
    if (instance == null || instance.context != app) instance = new OfflineManager(app);
    return instance;
  }

  public void listOfflineRegions(Callback<OfflineRegion[]> callback) {
    answer(callback, () -> {
      try (SQLiteDatabase db = FileSource.openDatabase(context)) {
        return regions(db);
      }
    });
  }

  public void createOfflineRegion(
      OfflineTilePyramidRegionDefinition definition, byte[] metadata, Callback<OfflineRegion> callback) {
    answer(callback, () -> {
      try (SQLiteDatabase db = FileSource.openDatabase(context)) {
        ContentValues values = new ContentValues();
        values.put("definition", GSON.toJson(definition));
        values.put("metadata", metadata);
        return new OfflineRegion(this, db.insertOrThrow("regions", null, values), definition, metadata);
      }
    });
  }

  /** Copies the regions of another offline database into this one and answers the copies. */
  public void mergeOfflineRegions(String path, Callback<OfflineRegion[]> callback) {
    answer(callback, () -> {
      // Only region rows are copied here, with their stored-tile counts but not their state;
      // MapLibre also copies the other database's tiles and resources.
      try (SQLiteDatabase side = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
          SQLiteDatabase db = FileSource.openDatabase(context);
          Cursor c = side.rawQuery("SELECT definition, metadata, completed FROM regions", null)) {
        List<Long> ids = new ArrayList<>();
        while (c.moveToNext()) {
          ContentValues values = new ContentValues();
          DatabaseUtils.cursorRowToContentValues(c, values);
          ids.add(db.insertOrThrow("regions", null, values));
        }
        return Arrays.stream(regions(db)).filter(r -> ids.contains(r.getID())).toArray(OfflineRegion[]::new);
      }
    });
  }

  public void setOfflineTileCountLimit(long limit) {
    tileCountLimit = limit;
  }

  public void setMaximumAmbientCacheSize(long size, Callback<Void> callback) {
    maximumAmbientCacheSize = size;
    answer(callback, this::trimAmbientCache);
  }

  public void clearAmbientCache(Callback<Void> callback) {
    answer(callback, () -> execute("DELETE FROM ambient"));
  }

  /** Marks the cached resources expired, so they are the first to go when the cache is trimmed. */
  public void invalidateAmbientCache(Callback<Void> callback) {
    answer(callback, () -> execute("UPDATE ambient SET expired = 1"));
  }

  public void resetDatabase(Callback<Void> callback) {
    observers.clear();
    answer(callback, () -> {
      SQLiteDatabase.deleteDatabase(FileSource.databaseFile(context));
      return null;
    });
  }

  void setObserver(long id, OfflineRegion.Observer observer) {
    observers.put(id, observer);
  }

  void setDownloadState(long id, int state) {
    execute("UPDATE regions SET state = ? WHERE id = ?", state, id);
    if (state == OfflineRegion.STATE_ACTIVE && downloading.add(id)) handler.post(() -> step(id));
  }

  void getStatus(long id, Callback<OfflineRegionStatus> callback) {
    answer(callback, () -> status(id));
  }

  /** Deletes the region; its stored tiles stay behind in the ambient cache. */
  void delete(long id, Callback<Void> callback) {
    observers.remove(id);
    answer(callback, () -> {
      execute("INSERT INTO ambient (size) SELECT completed * ? FROM regions WHERE id = ?", OfflineRegionStatus.TILE_SIZE, id);
      execute("DELETE FROM regions WHERE id = ?", id);
      return trimAmbientCache();
    });
  }

  void updateMetadata(OfflineRegion region, byte[] metadata, Callback<byte[]> callback) {
    answer(callback, () -> {
      execute("UPDATE regions SET metadata = ? WHERE id = ?", metadata, region.getID());
      region.metadata = metadata;
      return metadata;
    });
  }

  private void step(long id) {
    OfflineRegionStatus status = status(id);
    OfflineRegion.Observer observer = observers.get(id);
    if (status == null || status.getDownloadState() != OfflineRegion.STATE_ACTIVE) {
      downloading.remove(id);
    } else if (status.isComplete()) {
      downloading.remove(id);
      if (observer != null) observer.onStatusChanged(status);
    } else if (status.getRequiredTileCount() > tileCountLimit) {
      downloading.remove(id);
      execute("UPDATE regions SET state = ? WHERE id = ?", OfflineRegion.STATE_INACTIVE, id);
      if (observer != null) observer.tileCountLimitExceeded(tileCountLimit);
    } else {
      if (ConnectivityReceiver.instance(context).isConnected()) {
        execute("UPDATE regions SET completed = completed + 1 WHERE id = ?", id);
        if (observer != null) observer.onStatusChanged(status(id));
      }
      handler.postDelayed(() -> step(id), STEP_MILLIS);
    }
  }

  private OfflineRegionStatus status(long id) {
    try (SQLiteDatabase db = FileSource.openDatabase(context);
        Cursor c = db.rawQuery("SELECT definition, state, completed FROM regions WHERE id = ?", new String[] {Long.toString(id)})) {
      return c.moveToFirst()
          ? new OfflineRegionStatus(c.getInt(1), c.getLong(2), definition(c.getString(0)).tileCount())
          : null;
    }
  }

  private OfflineRegion[] regions(SQLiteDatabase db) {
    try (Cursor c = db.rawQuery("SELECT id, definition, metadata FROM regions ORDER BY id", null)) {
      OfflineRegion[] regions = new OfflineRegion[c.getCount()];
      while (c.moveToNext()) {
        regions[c.getPosition()] = new OfflineRegion(this, c.getLong(0), definition(c.getString(1)), c.getBlob(2));
      }
      return regions;
    }
  }

  private static OfflineTilePyramidRegionDefinition definition(String json) {
    return GSON.fromJson(json, OfflineTilePyramidRegionDefinition.class);
  }

  private Void execute(String sql, Object... args) {
    try (SQLiteDatabase db = FileSource.openDatabase(context)) {
      db.execSQL(sql, args);
    }
    return null;
  }

  /** Evicts ambient entries, expired and oldest first, until the rest fit the maximum size. */
  private Void trimAmbientCache() {
    return execute("DELETE FROM ambient WHERE id IN (SELECT id FROM (SELECT id, SUM(size) OVER"
        + " (ORDER BY expired, id DESC) AS kept FROM ambient) WHERE kept > ?)", maximumAmbientCacheSize);
  }

  /**
   * This stub answers before returning, on the caller's thread, and only SQLException becomes
   * onError; MapLibre does the work off the main thread and posts the answer to it later.
   */
  private static <T> void answer(Callback<T> callback, Supplier<T> op) {
    T value;
    try {
      value = op.get();
    } catch (SQLException e) {
      callback.onError(e.getMessage());
      return;
    }
    callback.onSuccess(value);
  }

  public interface Callback<T> {
    void onSuccess(T value);

    void onError(String error);
  }
}
