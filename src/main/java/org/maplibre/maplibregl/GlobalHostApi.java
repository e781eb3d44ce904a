/*
 * Bridges the Pigeon global host API to MapLibre's offline storage, HTTP settings and connectivity
 * state on Android. Most callback methods go through string or unit, which wrap the Pigeon
 * callback as a MethodChannel.Result and pass it to answer. answer initialises MapLibre first and
 * turns any runtime exception into a channel error. The synchronous methods call ensureMapLibre
 * themselves and let their failures propagate to the caller. Each offline download gets a supplier
 * that reads the attached flag, which detach clears.
 */
package org.maplibre.maplibregl;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class GlobalHostApi implements MapLibreGlobalHostApi {
  private static final String TAG = "GlobalHostApi";

  private static final String DATABASE_NAME = "mbgl-offline.db";

  private static final int BUFFER_SIZE = 2048;

  public static final GlobalHostApi.Companion Companion = new GlobalHostApi.Companion(null);

  private final Context context;

  private final FlutterPlugin.FlutterAssets flutterAssets;

  private final MapLibreOfflineDownloadFlutterApi downloadEvents;

  /**
   * Volatile so that a detach is seen by the supplier that downloads read, whatever thread they
   * run on.
   */
  private volatile boolean attached;

  public GlobalHostApi(FlutterPlugin.FlutterPluginBinding binding) {
    this.context = binding.getApplicationContext();
    this.flutterAssets = binding.getFlutterAssets();
    // requireNonNull makes construction fail at once if the binding has no messenger, instead of
    // when the first download event is sent.
    this.downloadEvents = new MapLibreOfflineDownloadFlutterApi(Objects.requireNonNull(binding.getBinaryMessenger()), null, 2, null);
    this.attached = true;
  }

  /**
   * Detach from the engine; running downloads see it through their attached check.
   */
  public final void detach() {
    this.attached = false;
  }

  /**
   * Makes sure MapLibre is initialised before it is used.
   */
  private void ensureMapLibre() {
    MapLibreUtils.getMapLibre(this.context);
  }

  /**
   * Answers a Pigeon method that returns a string.
   */
  private void string(Function1 unsafeResult, Function1 body) {
    this.answer(PigeonMethodResult.Companion.string(unsafeResult), body);
  }

  /**
   * Like {@link #string}, for Pigeon methods with no return value.
   */
  private void unit(Function1 unsafeResult, Function1 body) {
    this.answer(PigeonMethodResult.Companion.unit(unsafeResult), body);
  }

  /**
   * Runs {@code op} with {@code result}, reporting a runtime failure as an error.
   */
  private void answer(MethodChannel.Result result, Function1 op){
    // ensureMapLibre sits inside the try, so a failure to initialise MapLibre is also reported
    // through result rather than thrown to the channel caller.
    try {
      this.ensureMapLibre();
      op.invoke(result);
    } catch (RuntimeException e) {
      // Only RuntimeException is caught here; the error code is always "error", with the exception
      // message and the full stack trace as details.
      result.error("error", e.getMessage(), Log.getStackTraceString(e));
    }
  }

  /**
   * Builds a failed {@link kotlin.Result} carrying Pigeon's {@code INVALID_ARGUMENT} error.
   */
  private Object invalidArgument(String message) {
    // The error carries no details; for example, setMaximumAmbientCacheSize(-1) produces the
    // message "bytes must be >= 0 (got -1)".
    PigeonError error = new PigeonError("INVALID_ARGUMENT", message, null);
    return PigeonResults.failure(error);
  }

  @Override
  public void setHttpHeaders(Map<String, String> headers, Function1 callback) {
    unit(callback, result -> {
      MapLibreHttpRequestUtil.setHttpHeaders(headers, (MethodChannel.Result) result);
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void setOfflineMaxConcurrentRequests(
      Long requests,
      Long connections,
      Function1 callback) {
    unit(callback, result -> {
      MapLibreHttpRequestUtil.setMaxConcurrentRequests(requests, connections, (MethodChannel.Result) result);
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void getListOfRegions(Function1 callback) {
    string(callback,
        result -> {
          OfflineManagerUtils.regionsList((MethodChannel.Result) result, context);
          return kotlin.Unit.INSTANCE;
        });
  }

  @Override
  public void getOfflineRegionStatus(long id, Function1 callback) {
    string(callback,
        result -> {
          OfflineManagerUtils.getRegionStatus((MethodChannel.Result) result, context, id);
          return kotlin.Unit.INSTANCE;
        });
  }

  @Override
  public void downloadOfflineRegion(
      long id,
      Map<String, ? extends Object> regionDefinition,
      Map<String, ? extends Object> metadata,
      Function1 callback) {
    string(callback, result -> {
      OfflineManagerUtils.downloadRegion(
          (MethodChannel.Result) result,
          this.context,
          regionDefinition,
          metadata,
          new OfflineDownloadEvents(this.downloadEvents, id, () -> this.attached));
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void pauseOfflineRegionDownload(long id, Function1 callback) {
    unit(callback, result -> {
      OfflineManagerUtils.pauseRegion((MethodChannel.Result) result, this.context, id);
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void resumeOfflineRegionDownload(long id, Function1 callback) {
    unit(callback, result -> {
      OfflineManagerUtils.resumeRegion((MethodChannel.Result) result, this.context, id);
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void deleteOfflineRegion(long id, Function1 callback) {
    unit(callback, result -> {
      OfflineManagerUtils.deleteRegion((MethodChannel.Result) result, this.context, id);
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void updateOfflineRegionMetadata(
      long id,
      Map<String, ? extends Object> metadata,
      Function1 callback) {
    string(callback,
        result -> {
          OfflineManagerUtils.updateRegionMetadata((MethodChannel.Result) result, this.context, id, metadata);
          return kotlin.Unit.INSTANCE;
        });
  }

  @Override
  public void mergeOfflineRegions(String path, Function1 callback) {
    string(callback,
        result -> {
          OfflineManagerUtils.mergeRegions((MethodChannel.Result) result, this.context, path);
          return kotlin.Unit.INSTANCE;
        });
  }

  @Override
  public void setMaximumAmbientCacheSize(long bytes, Function1 callback) {
    // Negative sizes are rejected before MapLibre is initialised: the callback receives the
    // failure directly and answer never runs. Zero is accepted and passed through.
    if (bytes < 0) {
      callback.invoke(this.invalidArgument("bytes must be >= 0 (got " + bytes + ")"));
      return;
    }
    unit(callback, result -> {
      OfflineManagerUtils.setMaximumAmbientCacheSize((MethodChannel.Result) result, this.context, bytes);
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void setOfflineTileCountLimit(long limit, Function1 callback) {
    // Same check as setMaximumAmbientCacheSize: a negative limit fails at once, and zero passes
    // through.
    if (limit < 0) {
      callback.invoke(this.invalidArgument("limit must be >= 0 (got " + limit + ")"));
      return;
    }
    unit(callback, result -> {
      OfflineManagerUtils.setOfflineTileCountLimit((MethodChannel.Result) result, this.context, limit);
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public String getOfflineDatabasePath() {
    // Not routed through answer, so an initialisation failure throws to the caller; the path is
    // the same file that installOfflineMapTiles replaces.
    this.ensureMapLibre();
    return new File(this.context.getFilesDir(), DATABASE_NAME).getAbsolutePath();
  }

  @Override
  public void clearAmbientCache(Function1 callback) {
    unit(callback, result -> {
      OfflineManagerUtils.clearAmbientCache((MethodChannel.Result) result, this.context);
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void setOffline(boolean offline) {
    this.ensureMapLibre();
    // Going offline passes FALSE to the receiver; going online passes null rather than TRUE.
    org.maplibre.android.net.ConnectivityReceiver.instance(this.context).setConnected(offline ? Boolean.FALSE : null);
  }

  @Override
  public void resetOfflineDatabase(Function1 callback) {
    unit(callback, result -> {
      OfflineManagerUtils.resetOfflineDatabase((MethodChannel.Result) result, this.context);
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void installOfflineMapTiles(String path) throws IOException {
    this.ensureMapLibre();
    final InputStream assetInputStream;
    try {
      // Only FileNotFoundException becomes INVALID_ARGUMENT, and it is thrown before any file is
      // written; other IOExceptions from opening the source propagate unwrapped.
      assetInputStream = this.openTilesDbFile(path);
    } catch (FileNotFoundException e) {
      throw new PigeonError("INVALID_ARGUMENT", "No offline tiles database at " + path, null);
    }
    // The copy goes to a temporary file that then replaces the database, so a copy that fails
    // midway, or one read from the database itself, leaves the database as it was.
    final File output = new File(this.context.getFilesDir(), DATABASE_NAME);
    final File copy = new File(this.context.getFilesDir(), DATABASE_NAME + ".tmp");
    // The input is declared first among the resources, so it is still closed when the temporary
    // file cannot be created.
    try (InputStream input = assetInputStream;
         FileOutputStream outputStream = new FileOutputStream(copy)) {
      final byte[] buffer = new byte[BUFFER_SIZE];
      int size = input.read(buffer);
      // read returns -1 at the end of the stream, which ends the loop; each chunk written is at
      // most BUFFER_SIZE bytes.
      while (size >= 0) {
        outputStream.write(buffer, 0, size);
        size = input.read(buffer);
      }
      // Closed before the move so that every byte is written to the temporary file before it
      // replaces the database; the resource block's later close has no further effect.
      outputStream.close();
      // REPLACE_EXISTING lets the move overwrite a database that is already there.
      java.nio.file.Files.move(copy.toPath(), output.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      // A failure while copying or moving is logged and rethrown as OFFLINE_DATABASE_ERROR,
      // carrying the IOException message.
      Log.e(TAG, "Could not install the offline tiles from " + path, e);
      throw new PigeonError(
          "OFFLINE_DATABASE_ERROR",
          "Could not install the offline tiles from " + path + ": " + e.getMessage(),
          null);
    }
  }

  @Override
  public void preWarm() {
    // Does nothing but initialise MapLibre ahead of its first use.
    this.ensureMapLibre();
  }

  /**
   * Opens the offline-tiles database at the given path.
   *
   * <p>An absolute path is read as a file; anything else is resolved as a Flutter asset.
   *
   * @throws FileNotFoundException when the file or asset does not exist
   */
  private InputStream openTilesDbFile(String path) throws IOException {
    // A leading "/" selects the file system. Any other path is looked up through flutterAssets.
    return StringsKt.startsWith(path, "/", false)
        ? new FileInputStream(new File(path))
        : context.getAssets().open(this.flutterAssets.getAssetFilePathByName(path));
  }

  /**
   * Holds no state; the public constructor ignores its marker argument and delegates to the
   * private one, and Companion is the single instance, built with null.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
