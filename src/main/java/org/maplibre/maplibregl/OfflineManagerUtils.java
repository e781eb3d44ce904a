/*
 * Carries out the plug-in's global offline calls on MapLibre's OfflineManager and answers each
 * through a MethodChannel.Result. Calls on one region go through withRegion, which lists every
 * stored region, runs the action on the region whose id matches and otherwise answers
 * REGION_NOT_FOUND. Manager callbacks come from then, which turns a database error into
 * OFFLINE_DATABASE_ERROR, and from reply, which maps the success value to the answer. Regions and
 * statuses go back as JSON strings, and metadata is stored as the UTF-8 bytes of its JSON so it
 * can be parsed back into the same tree.
 */
package org.maplibre.maplibregl;

import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.flutter.plugin.common.MethodChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineRegion;
import org.maplibre.android.offline.OfflineRegionStatus;
import org.maplibre.android.offline.OfflineTilePyramidRegionDefinition;

/** The global API's offline calls on the SDK's offline manager; regions and statuses go back as JSON. */
final class OfflineManagerUtils {
  private static final Gson GSON = new Gson();

  private OfflineManagerUtils() {}

  /**
   * Answers a JSON array with one object per stored region, in the order the manager lists them.
   */
  static void regionsList(MethodChannel.Result result, Context context) {
    OfflineManager.getInstance(context).listOfflineRegions(reply(result, OfflineManagerUtils::regionsJson));
  }

  static void getRegionStatus(MethodChannel.Result result, Context context, long id) {
    withRegion(result, context, id, region -> region.getStatus(reply(result, OfflineManagerUtils::statusJson)));
  }

  /**
   * The definition is checked before the manager is touched, so a bad one answers INVALID_ARGUMENT
   * and stores nothing. Once the region exists, events.start attaches the observer and activates
   * the download before the region's JSON is answered.
   */
  static void downloadRegion(MethodChannel.Result result, Context context, Map<String, ?> definition,
      Map<String, ?> metadata, OfflineDownloadEvents events) {
    OfflineTilePyramidRegionDefinition region;
    try {
      region = definition(definition);
    } catch (RuntimeException e) {
      result.error("INVALID_ARGUMENT", "Bad region definition " + definition + ": " + e, null);
      return;
    }
    OfflineManager.getInstance(context).createOfflineRegion(region, bytes(metadata), reply(result, created -> {
      events.start(created);
      return regionJson(created).toString();
    }));
  }

  static void pauseRegion(MethodChannel.Result result, Context context, long id) {
    setDownloadState(result, context, id, OfflineRegion.STATE_INACTIVE);
  }

  static void resumeRegion(MethodChannel.Result result, Context context, long id) {
    setDownloadState(result, context, id, OfflineRegion.STATE_ACTIVE);
  }

  static void deleteRegion(MethodChannel.Result result, Context context, long id) {
    // Delete and the cache calls below have nothing to return, so they answer null once the
    // callback reports success.
    withRegion(result, context, id, region -> region.delete(reply(result, done -> null)));
  }

  static void updateRegionMetadata(MethodChannel.Result result, Context context, long id, Map<String, ?> metadata) {
    // The answer is the region's JSON built after the new metadata is stored, so Dart gets the
    // updated metadata back.
    withRegion(result, context, id,
        region -> region.updateMetadata(bytes(metadata), reply(result, stored -> regionJson(region).toString())));
  }

  static void mergeRegions(MethodChannel.Result result, Context context, String path) {
    OfflineManager.getInstance(context).mergeOfflineRegions(path, reply(result, OfflineManagerUtils::regionsJson));
  }

  static void setMaximumAmbientCacheSize(MethodChannel.Result result, Context context, long bytes) {
    OfflineManager.getInstance(context).setMaximumAmbientCacheSize(bytes, reply(result, done -> null));
  }

  static void setOfflineTileCountLimit(MethodChannel.Result result, Context context, long limit) {
    // This setter takes no callback, so the call is answered at once; regions created afterwards
    // are held to the new limit.
    OfflineManager.getInstance(context).setOfflineTileCountLimit(limit);
    result.success(null);
  }

  static void clearAmbientCache(MethodChannel.Result result, Context context) {
    OfflineManager.getInstance(context).clearAmbientCache(reply(result, done -> null));
  }

  static void invalidateAmbientCache(MethodChannel.Result result, Context context) {
    OfflineManager.getInstance(context).invalidateAmbientCache(reply(result, done -> null));
  }

  static void resetOfflineDatabase(MethodChannel.Result result, Context context) {
    OfflineManager.getInstance(context).resetDatabase(reply(result, done -> null));
  }

  /**
   * Answers null as soon as the state is set; it does not wait for any tile to be fetched or for
   * the download to stop.
   */
  private static void setDownloadState(MethodChannel.Result result, Context context, long id, int state) {
    withRegion(result, context, id, region -> {
      region.setDownloadState(state);
      result.success(null);
    });
  }

  /**
   * Lists all regions on each call and scans them in order; the first region with a matching id
   * gets the action, which must answer the result itself. A listing failure is answered by then's
   * error path, so the result gets one answer whether listing fails, no id matches or the action
   * runs.
   */
  private static void withRegion(MethodChannel.Result result, Context context, long id, Consumer<OfflineRegion> action) {
    OfflineManager.getInstance(context).listOfflineRegions(then(result, regions -> {
      for (OfflineRegion region : regions) {
        if (region.getID() == id) {
          action.accept(region);
          return;
        }
      }
      result.error("REGION_NOT_FOUND", "No offline region has the id " + id, null);
    }));
  }

  /**
   * The function's return value becomes the success answer; callbacks with nothing to report pass
   * done -> null.
   */
  private static <T> OfflineManager.Callback<T> reply(MethodChannel.Result result, Function<T, Object> answer) {
    return then(result, value -> result.success(answer.apply(value)));
  }

  /**
   * Success hands the value to next, which is responsible for answering; failure answers
   * OFFLINE_DATABASE_ERROR with the manager's message.
   */
  private static <T> OfflineManager.Callback<T> then(MethodChannel.Result result, Consumer<T> next) {
    return new OfflineManager.Callback<T>() {
      @Override
      public void onSuccess(T value) {
        next.accept(value);
      }

      @Override
      public void onError(String error) {
        result.error("OFFLINE_DATABASE_ERROR", error, null);
      }
    };
  }

  /** Reads {bounds: [[south, west], [north, east]], minZoom, maxZoom, styleURL, pixelRatio}. */
  @SuppressWarnings("unchecked")
  private static OfflineTilePyramidRegionDefinition definition(Map<String, ?> map) {
    // A missing bounds key makes the get below throw NullPointerException, which downloadRegion
    // turns into INVALID_ARGUMENT. For bounds [[0, 0], [10, 10]] the corners are southwest (0, 0)
    // and northeast (10, 10).
    List<List<Number>> bounds = (List<List<Number>>) map.get("bounds");
    LatLng southwest = new LatLng(bounds.get(0).get(0).doubleValue(), bounds.get(0).get(1).doubleValue());
    LatLng northeast = new LatLng(bounds.get(1).get(0).doubleValue(), bounds.get(1).get(1).doubleValue());
    double minZoom = ((Number) map.get("minZoom")).doubleValue();
    double maxZoom = ((Number) map.get("maxZoom")).doubleValue();
    // Corners must be ordered, so bounds whose west edge lies east of the east edge are refused,
    // and zooms must satisfy 0 <= minZoom <= maxZoom <= 25.5; bounds [[10, 10], [0, 0]] fail on
    // latitude 10 > 0.
    if (southwest.getLatitude() > northeast.getLatitude() || southwest.getLongitude() > northeast.getLongitude()
        || minZoom < 0 || minZoom > maxZoom || maxZoom > 25.5) {
      throw new IllegalArgumentException("bounds or zoom range out of order");
    }
    // A missing styleURL throws with the message styleURL, and a missing pixelRatio throws
    // NullPointerException; downloadRegion catches both.
    return new OfflineTilePyramidRegionDefinition((String) Objects.requireNonNull(map.get("styleURL"), "styleURL"),
        new LatLngBounds.Builder().include(southwest).include(northeast).build(), minZoom, maxZoom,
        ((Number) map.get("pixelRatio")).doubleValue());
  }

  private static byte[] bytes(Map<String, ?> metadata) {
    return GSON.toJson(metadata).getBytes(StandardCharsets.UTF_8);
  }

  private static String regionsJson(OfflineRegion[] regions) {
    JsonArray json = new JsonArray();
    for (OfflineRegion region : regions) json.add(regionJson(region));
    return json.toString();
  }

  private static JsonObject regionJson(OfflineRegion region) {
    // Writes the definition in the same shape definition() reads, so a definition sent to
    // downloadRegion comes back with equal values.
    OfflineTilePyramidRegionDefinition definition = region.getDefinition();
    LatLngBounds b = definition.getBounds();
    JsonObject def = new JsonObject();
    def.add("bounds", GSON.toJsonTree(new double[][] {{b.latitudeSouth, b.longitudeWest}, {b.latitudeNorth, b.longitudeEast}}));
    def.addProperty("minZoom", definition.getMinZoom());
    def.addProperty("maxZoom", definition.getMaxZoom());
    def.addProperty("styleURL", definition.getStyleURL());
    def.addProperty("pixelRatio", definition.getPixelRatio());
    JsonObject json = new JsonObject();
    json.addProperty("id", region.getID());
    json.add("definition", def);
    // Parsing the stored bytes gives Dart a JSON object rather than a quoted string.
    json.add("metadata", JsonParser.parseString(new String(region.getMetadata(), StandardCharsets.UTF_8)));
    return json;
  }

  private static String statusJson(OfflineRegionStatus status) {
    JsonObject json = new JsonObject();
    // downloadState is the SDK's integer state constant, and completedTileSize counts the bytes of
    // the stored tiles.
    json.addProperty("downloadState", status.getDownloadState());
    json.addProperty("completedTileCount", status.getCompletedTileCount());
    json.addProperty("requiredTileCount", status.getRequiredTileCount());
    json.addProperty("completedTileSize", status.getCompletedTileSize());
    return json.toString();
  }
}
