/*
 * Backs one platform map view. The constructor creates the SDK's MapView and asks for the map
 * asynchronously; until onMapReady stores it, calls that use map directly fail with
 * NullPointerException, and mapWaitForMap parks a Result to answer then. onMapReady applies the
 * creation options through PigeonConvert, which calls back into the sink setters here. It then
 * adds camera, click and long-click listeners that report to Dart through flutterApi. Each style
 * load, started by setStyleString, clears interactive layers, reapplies the map language and
 * activates or updates my location. Location settings wait in fields until the component is
 * activated, and screen values cross the channel in logical pixels scaled by density.
 */
package org.maplibre.maplibregl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterAssets;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.platform.PlatformView;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.location.CameraMode;
import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.location.LocationComponentActivationOptions;
import org.maplibre.android.location.LocationComponentOptions;
import org.maplibre.android.location.RenderMode;
import org.maplibre.android.location.engine.LocationEngineRequest;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.net.ConnectivityReceiver;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.ImageSource;
import org.maplibre.android.style.sources.Source;

/** One map view: owns the SDK's MapView and answers the map calls once the map is ready. */
final class MapLibreMapController implements MapCalls, MapLibreMapOptionsSink, PlatformView, OnMapReadyCallback {
  /**
   * Used by animate and ease when Dart sends no duration.
   */
  private static final int DEFAULT_DURATION_MS = 300;
  private final Context context;
  private final PgMapOptions options;
  private final MapLibreMapFlutterApi flutterApi;
  private final FlutterAssets assets;
  private final Runnable clearChannels;
  /**
   * Device pixels per logical pixel, read once in the constructor. For example, 100 logical pixels
   * at density 2.0 are 200 device pixels.
   */
  private final float density;
  private final MapView mapView;
  /**
   * Null until onMapReady; style and location paths check it or run only after a style loads.
   */
  private MapLibreMap map;
  /**
   * The pending mapWaitForMap reply, answered in onMapReady or failed in dispose.
   */
  private Result mapWaiter;
  /**
   * When true, camera move and idle events carry the position and mapUpdate replies with it.
   */
  private boolean trackCameraPosition;

  MapLibreMapController(Context context, PgMapOptions options, MapLibreMapFlutterApi flutterApi, FlutterAssets assets,
      Runnable clearChannels) {
    this.context = context;
    this.options = options;
    this.flutterApi = flutterApi;
    this.assets = assets;
    this.clearChannels = clearChannels;
    density = context.getResources().getDisplayMetrics().density;
    mapView = new MapView(context);
    // This listener runs before MapView's own touch handling, so a feature drag can consume the
    // moves that would otherwise pan the map.
    mapView.setOnTouchListener((view, event) -> onFeatureTouch(event));
    mapView.getMapAsync(this);
  }

  @Override
  public void onMapReady(MapLibreMap map) {
    this.map = map;
    // Options are applied only now, since their setters call into map.
    PigeonConvert.applyMapOptions(options, this, density);
    map.addOnCameraMoveStartedListener(
        reason -> flutterApi.cameraOnMoveStarted(reason == MapLibreMap.OnCameraMoveStartedListener.REASON_API_GESTURE, PigeonReplies.IGNORE));
    map.addOnCameraMoveListener(() -> {
      if (trackCameraPosition) flutterApi.cameraOnMove(camera(), PigeonReplies.IGNORE);
    });
    map.addOnCameraIdleListener(() -> {
      // Idle is always sent, with a position only when tracking, and mapOnIdle follows it.
      flutterApi.cameraOnIdle(trackCameraPosition ? camera() : null, PigeonReplies.IGNORE);
      flutterApi.mapOnIdle(PigeonReplies.IGNORE);
    });
    map.addOnMapClickListener(latLng -> {
      PointF point = map.getProjection().toScreenLocation(latLng);
      // A feature tap is checked first. The map click goes to Dart only when no feature took the
      // tap; returning true tells the SDK the click was handled.
      if (!onFeatureClick(point, latLng)) flutterApi.mapOnMapClick(screenPoint(point), latLng(latLng), PigeonReplies.IGNORE);
      return true;
    });
    map.addOnMapLongClickListener(latLng -> {
      flutterApi.mapOnMapLongClick(screenPoint(map.getProjection().toScreenLocation(latLng)), latLng(latLng), PigeonReplies.IGNORE);
      return true;
    });
    // The waiter is answered, then cleared so that dispose does not also fail it.
    if (mapWaiter != null) mapWaiter.success(null);
    mapWaiter = null;
  }

  private PgCameraPosition camera() {
    CameraPosition camera = map.getCameraPosition();
    // The SDK's bearing, target, tilt and zoom are reordered into PgCameraPosition's constructor
    // order.
    return new PgCameraPosition(camera.bearing, latLng(camera.target), camera.tilt, camera.zoom);
  }

  private static PgLatLng latLng(LatLng latLng) {
    return new PgLatLng(latLng.getLatitude(), latLng.getLongitude());
  }

  private PgScreenPoint screenPoint(PointF point) {
    // Divides by density. For example, 262.5 device pixels at density 2.625 are 100 logical
    // pixels.
    return new PgScreenPoint(point.x / density, point.y / density);
  }

  @Override
  public View getView() {
    return mapView;
  }

  @Override
  public void dispose() {
    // Clears the channels first, then disables the location component, fails any waiter and
    // destroys the MapView.
    clearChannels.run();
    if (locationComponent != null) locationComponent.setLocationComponentEnabled(false);
    // A waiter still pending gets MAP_NOT_READY instead of a reply that would never come.
    if (mapWaiter != null) mapWaiter.error("MAP_NOT_READY", "The map was disposed before it was ready.", null);
    mapWaiter = null;
    mapView.onDestroy();
  }

  @Override
  public boolean isMapReady() {
    return map != null;
  }

  @Override
  public void mapWaitForMap(Result result) {
    // When the map is not ready, this Result replaces any earlier waiter.
    if (map != null) result.success(null);
    else mapWaiter = result;
  }

  @Override
  public void setStyleString(String styleString) {
    Style.Builder builder = new Style.Builder();
    if (styleString.startsWith("{")) builder.fromJson(styleString);
    else if (styleString.contains("://")) builder.fromUri(styleString);
    else builder.fromUri("asset://" + assets.getAssetFilePathByName(styleString));
    // In the load callback, interactive layers and the language go first, then location, then the
    // style-loaded and idle events to Dart.
    map.setStyle(builder, style -> {
      onStyleReady(style);
      onLocationStyleReady(style);
      flutterApi.mapOnStyleLoaded(PigeonReplies.IGNORE);
      flutterApi.mapOnIdle(PigeonReplies.IGNORE);
    });
  }


  // Map calls and options.

  @Override
  public void mapUpdate(PgMapOptions options, Result result) {
    PigeonConvert.applyMapOptions(options, this, density);
    // Replies with the camera position when tracking is on after the update, otherwise null.
    result.success(trackCameraPosition ? camera() : null);
  }

  /** Moves the camera through {@code move}; the reply is true once it is there, false when cancelled. */
  private void moveCamera(PgCameraUpdate cameraUpdate, Result result,
      BiConsumer<CameraUpdate, MapLibreMap.CancelableCallback> move) {
    // Non-finite values are rejected before conversion, so NaN never reaches the SDK, and the
    // Result gets INVALID_ARGUMENT instead.
    String reason = PigeonConvert.nonFiniteReason(cameraUpdate);
    if (reason != null) {
      result.error("INVALID_ARGUMENT", reason, null);
      return;
    }
    // The CancelableCallback answers the Result: true on finish, false on cancel.
    move.accept(PigeonConvert.toCameraUpdate(cameraUpdate, map, density), new MapLibreMap.CancelableCallback() {
      @Override
      public void onCancel() {
        result.success(false);
      }

      @Override
      public void onFinish() {
        result.success(true);
      }
    });
  }

  private static int durationMs(Long duration) {
    // For example, null gives 300 and 1000 gives 1000.
    return duration != null ? duration.intValue() : DEFAULT_DURATION_MS;
  }

  @Override
  public void cameraMove(PgCameraUpdate cameraUpdate, Result result) {
    moveCamera(cameraUpdate, result, map::moveCamera);
  }

  @Override
  public void cameraAnimate(PgCameraUpdate cameraUpdate, Long duration, Result result) {
    moveCamera(cameraUpdate, result, (update, callback) -> map.animateCamera(update, durationMs(duration), callback));
  }

  @Override
  public void cameraEase(PgCameraUpdate cameraUpdate, Long duration, PgCameraAnimationInterpolation interpolation, Result result) {
    moveCamera(cameraUpdate, result, (update, callback) -> map.easeCamera(update, durationMs(duration),
        interpolation != PgCameraAnimationInterpolation.LINEAR, callback));
  }

  @Override
  public void mapQueryCameraPosition(Result result) {
    result.success(camera());
  }

  @Override
  public void mapToLatLng(double x, double y, Result result) {
    // Logical to device pixels before projecting. For example, (400, 300) at density 2.0 becomes
    // (800, 600).
    result.success(latLng(map.getProjection().fromScreenLocation(new PointF((float) (x * density), (float) (y * density)))));
  }

  @Override
  public void mapToScreenLocation(double latitude, double longitude, Result result) {
    result.success(screenPoint(map.getProjection().toScreenLocation(new LatLng(latitude, longitude))));
  }

  /** Latitude, longitude pairs in, x, y pairs out. */
  @Override
  public void mapToScreenLocationBatch(double[] coordinates, Result result) {
    // The output has the input's length; each step reads indexes i and i + 1, so the array must
    // have an even length.
    double[] points = new double[coordinates.length];
    for (int i = 0; i < coordinates.length; i += 2) {
      PointF point = map.getProjection().toScreenLocation(new LatLng(coordinates[i], coordinates[i + 1]));
      points[i] = point.x / density;
      points[i + 1] = point.y / density;
    }
    result.success(points);
  }

  /** Meters per logical pixel. */
  @Override
  public void mapGetMetersPerPixelAtLatitude(double latitude, Result result) {
    // The projection gives metres per device pixel; multiplying by density gives metres per
    // logical pixel. For example, 1.5 m at density 2.0 is 3 m.
    result.success(map.getProjection().getMetersPerPixelAtLatitude(latitude) * density);
  }

  @Override
  public void mapGetVisibleRegion(Result result) {
    LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
    // Replies with the south-west corner, then the north-east corner.
    result.success(new PgLatLngBounds(new PgLatLng(bounds.latitudeSouth, bounds.longitudeWest),
        new PgLatLng(bounds.latitudeNorth, bounds.longitudeEast)));
  }

  /** Moves the camera to show the bounds, with the padding on each side. */
  @Override
  public void mapSetCameraBounds(double west, double south, double east, double north, long padding, Result result) {
    LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(south, west)).include(new LatLng(north, east)).build();
    // The bounds camera is applied at once with no callback, so the reply does not wait for it.
    map.moveCamera(Convert.toBoundsCameraUpdate(map, bounds, padding, padding, padding, padding, density), null);
    result.success(null);
  }

  /** The stand-in has no animation for insets, so animated ones apply at once too. */
  @Override
  public void mapUpdateContentInsets(PgEdgeInsets insets, boolean animated, Result result) {
    // Each inset is rounded to device pixels, as in Convert.toPixels.
    map.setPadding(Convert.toPixels(insets.getLeft(), density), Convert.toPixels(insets.getTop(), density),
        Convert.toPixels(insets.getRight(), density), Convert.toPixels(insets.getBottom(), density));
    result.success(null);
  }

  @Override
  public void mapSetMaximumFps(long fps, Result result) {
    // Narrowing the long to int keeps only its low 32 bits.
    mapView.setMaximumFps((int) fps);
    result.success(null);
  }

  @Override
  public void mapPause(Result result) {
    mapView.onPause();
    result.success(null);
  }

  @Override
  public void mapResume(Result result) {
    mapView.onResume();
    result.success(null);
  }

  @Override
  public void setCameraTargetBounds(LatLngBounds bounds) {
    map.setLatLngBoundsForCameraTarget(bounds);
  }

  @Override
  public void setMinMaxZoomPreference(Float min, Float max) {
    // A null minimum becomes 0 and a null maximum becomes 25.5.
    map.setMinZoomPreference(min != null ? min : 0);
    map.setMaxZoomPreference(max != null ? max : 25.5);
  }

  @Override
  public void setTrackCameraPosition(boolean trackCameraPosition) {
    this.trackCameraPosition = trackCameraPosition;
  }

  @Override
  public void setCompassEnabled(boolean compassEnabled) {
    map.getUiSettings().setCompassEnabled(compassEnabled);
  }

  @Override
  public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
    map.getUiSettings().setRotateGesturesEnabled(rotateGesturesEnabled);
  }

  @Override
  public void setScrollGesturesEnabled(boolean scrollGesturesEnabled) {
    map.getUiSettings().setScrollGesturesEnabled(scrollGesturesEnabled);
  }

  @Override
  public void setTiltGesturesEnabled(boolean tiltGesturesEnabled) {
    map.getUiSettings().setTiltGesturesEnabled(tiltGesturesEnabled);
  }

  @Override
  public void setZoomGesturesEnabled(boolean zoomGesturesEnabled) {
    map.getUiSettings().setZoomGesturesEnabled(zoomGesturesEnabled);
  }

  @Override
  public void setDoubleClickZoomEnabled(boolean doubleClickZoomEnabled) {
    map.getUiSettings().setDoubleTapGesturesEnabled(doubleClickZoomEnabled);
  }

  @Override
  public void setPanInertia(int panInertia) {
    // Any inertia other than NONE turns on fling animation.
    map.getUiSettings().setFlingVelocityAnimationEnabled(panInertia != PgPanInertia.NONE.getRaw());
  }

  /** An ornament's position as a gravity: 0 top left, 1 top right, 2 bottom left, 3 bottom right. */
  private static int gravity(int position) {
    // Worked example: position 3 is not below 2, so BOTTOM; 3 % 2 is 1, so END.
    return (position < 2 ? Gravity.TOP : Gravity.BOTTOM) | (position % 2 == 0 ? Gravity.START : Gravity.END);
  }

  @Override
  public void setLogoEnabled(boolean logoEnabled) {
    map.getUiSettings().setLogoEnabled(logoEnabled);
  }

  @Override
  public void setLogoViewGravity(int gravity) {
    map.getUiSettings().setLogoGravity(gravity(gravity));
  }

  /** x and y are the margins from the sides the gravity names; both sides get them, as only those count. */
  @Override
  public void setLogoViewMargins(int x, int y) {
    map.getUiSettings().setLogoMargins(x, y, x, y);
  }

  @Override
  public void setCompassGravity(int gravity) {
    map.getUiSettings().setCompassGravity(gravity(gravity));
  }

  @Override
  public void setCompassViewMargins(int x, int y) {
    map.getUiSettings().setCompassMargins(x, y, x, y);
  }

  @Override
  public void setAttributionEnabled(boolean attributionEnabled) {
    map.getUiSettings().setAttributionEnabled(attributionEnabled);
  }

  @Override
  public void setAttributionButtonGravity(int gravity) {
    map.getUiSettings().setAttributionGravity(gravity(gravity));
  }

  @Override
  public void setAttributionButtonMargins(int x, int y) {
    map.getUiSettings().setAttributionMargins(x, y, x, y);
  }

  @Override
  public void setAttributionButtonColor(int color) {
    map.getUiSettings().setAttributionTintColor(color);
  }

  /** The colour shown where the map has not drawn yet. */
  @Override
  public void setForegroundLoadColor(int color) {
    // Sets the view's background, which shows through until the map has drawn.
    mapView.setBackgroundColor(color);
  }

  /** The stand-in's view has no surface to make translucent. */
  @Override
  public void setTranslucentTextureSurface(boolean translucentTextureSurface) {}


  // Style calls.

  private static final Gson GSON = new Gson();
  /**
   * Matches "name" only at the start of a word: "name" and "name:en" match, while "surname" does
   * not.
   */
  private static final Pattern NAME = Pattern.compile("\\bname");
  /**
   * Layers whose features take taps and drags. The set is cleared when a style loads and loses an
   * id when that layer is removed.
   */
  private final Set<String> interactiveLayerIds = new HashSet<>();
  private boolean featureTapsTriggersMapClick;
  private boolean telemetryEnabled;
  private String language;
  /**
   * The feature id and layer id hit by the last down event, or null when it hit nothing.
   */
  private String[] dragged;
  private PointF dragStart;
  /**
   * dragOrigin is where the drag began. dragLast is the previous position, from which each delta
   * is taken.
   */
  private LatLng dragOrigin, dragLast;
  private boolean dragging;

  static Expression toFilterExpression(JsonElement filter) {
    // The filter must be a JSON array; getAsJsonArray throws otherwise.
    return new Expression(filter.getAsJsonArray());
  }

  /** Called on a map click before the map click event; true when a feature took the tap. */
  private boolean onFeatureClick(PointF point, LatLng latLng) {
    String[] hit = featureAt(point);
    if (hit != null) flutterApi.featureOnTap(new PgFeatureTap(hit[0], hit[1], screenPoint(point), latLng(latLng)), PigeonReplies.IGNORE);
    // True only when a feature was hit and feature taps are not set to trigger map clicks as well.
    return hit != null && !featureTapsTriggersMapClick;
  }

  /** Called for each touch on the view before the map's own gestures; true consumes it. */
  private boolean onFeatureTouch(MotionEvent event) {
    PointF point = new PointF(event.getX(), event.getY());
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        dragged = featureAt(point);
        dragStart = point;
        dragging = false;
        // A down is never consumed, so the map still sees it for its own gestures and clicks.
        return false;
      case MotionEvent.ACTION_MOVE:
        // A move is ignored until the down hit a feature and the finger has gone at least the
        // touch slop. Once dragging, every move counts. For example, with a slop of 8 px, a 5 px
        // move is not consumed.
        if (dragged == null || !dragging
            && Math.hypot(point.x - dragStart.x, point.y - dragStart.y) < ViewConfiguration.get(context).getScaledTouchSlop()) {
          return false;
        }
        // Origin and last both come from the down point, so the first delta covers the whole
        // movement made before the drag started.
        if (!dragging) dragOrigin = dragLast = map.getProjection().fromScreenLocation(dragStart);
        // The first consumed move sends "start" and later ones send "drag".
        drag(dragging ? "drag" : "start", point);
        dragging = true;
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // An up without a drag is not consumed, so a tap still reaches the map as a click.
        if (!dragging) return false;
        drag("end", point);
        dragging = false;
        return true;
      default:
        return false;
    }
  }

  private void drag(String eventType, PointF point) {
    LatLng at = map.getProjection().fromScreenLocation(point);
    // The delta is the current position minus the last one. For example, a latitude going from
    // 48.0 to 48.1 gives a latitude delta of about 0.1.
    flutterApi.featureOnDrag(new PgFeatureDrag(dragged[0], dragged[1], eventType, screenPoint(point), latLng(dragOrigin), latLng(at),
        new PgLatLng(at.getLatitude() - dragLast.getLatitude(), at.getLongitude() - dragLast.getLongitude())), PigeonReplies.IGNORE);
    dragLast = at;
  }

  /** The id of the top feature at a point of the view, and of its interactive layer. */
  private String[] featureAt(PointF point) {
    // No hit before the map or its style exists, so early touches never start a drag.
    if (map == null || map.getStyle() == null) return null;
    List<Layer> layers = map.getStyle().getLayers();
    // The walk starts from the end of the layer list, so a hit in a later layer wins over an
    // earlier one.
    for (int i = layers.size() - 1; i >= 0; i--) {
      String layerId = layers.get(i).getId();
      if (!interactiveLayerIds.contains(layerId)) continue;
      // A zero-size box at the point. A hit feature without an id reports an empty id.
      List<JsonObject> hits = map.queryRenderedFeatures(new RectF(point.x, point.y, point.x, point.y), null, layerId);
      if (!hits.isEmpty()) return new String[] {hits.get(0).has("id") ? hits.get(0).get("id").getAsString() : "", layerId};
    }
    return null;
  }

  /** Called when a style finishes loading, before the style loaded event. */
  private void onStyleReady(Style style) {
    interactiveLayerIds.clear();
    // A new style has its own symbol layers, so a language set earlier is applied again.
    if (language != null) applyLanguage();
  }

  private Style style() {
    Style style = map.getStyle();
    // Style calls throw IllegalStateException until a style has loaded.
    if (style == null) throw new IllegalStateException("The style has not loaded yet.");
    return style;
  }

  private Layer layer(String layerId) {
    Layer layer = style().getLayer(layerId);
    if (layer == null) throw new IllegalArgumentException("No layer with id " + layerId);
    return layer;
  }

  private Source source(String sourceId) {
    Source source = style().getSource(sourceId);
    if (source == null) throw new IllegalArgumentException("No source with id " + sourceId);
    return source;
  }

  private GeoJsonSource geoJsonSource(String sourceId) {
    Source source = source(sourceId);
    if (!(source instanceof GeoJsonSource)) throw new IllegalArgumentException("Not a GeoJSON source: " + sourceId);
    return (GeoJsonSource) source;
  }

  /** A style value from the channel: a string holding JSON is parsed, any other string is kept as text. */
  private static JsonElement json(Object value) {
    // Non-strings are converted by Gson; for example, 6L becomes the number 6 and a Map becomes a
    // JSON object.
    if (!(value instanceof String)) return GSON.toJsonTree(value);
    try {
      // Text that parseFilterJson rejects with IllegalStateException is kept as a string. So "red"
      // stays text while "[\"get\",\"x\"]" becomes an array.
      return PigeonConvert.parseFilterJson((String) value);
    } catch (IllegalStateException e) {
      return new JsonPrimitive((String) value);
    }
  }

  private static List<String> strings(List<JsonObject> features) {
    List<String> out = new ArrayList<>();
    for (JsonObject feature : features) out.add(feature.toString());
    return out;
  }

  private static Bitmap bitmap(byte[] bytes, long length) {
    // Only the first length bytes are decoded; an undecodable image throws
    // IllegalArgumentException.
    Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, (int) length);
    if (image == null) throw new IllegalArgumentException("The bytes are not an image.");
    return image;
  }

  @Override
  public boolean rejectDuplicateLayerId(String layerId, Result result) {
    // On false the Result is still unanswered, so the caller may go on and answer it.
    if (style().getLayer(layerId) == null) return false;
    result.error("DUPLICATE_LAYER", "A layer with id " + layerId + " already exists.", null);
    return true;
  }

  @Override
  public boolean rejectDuplicateSourceId(String sourceId, Result result) {
    if (style().getSource(sourceId) == null) return false;
    result.error("DUPLICATE_SOURCE", "A source with id " + sourceId + " already exists.", null);
    return true;
  }

  @Override
  public void setFeatureTapsTriggersMapClick(boolean featureTapsTriggersMapClick) {
    this.featureTapsTriggersMapClick = featureTapsTriggersMapClick;
  }

  /** The stand-in places no symbols, so there is no placement to animate. */
  @Override
  public void setSymbolPlacementTransitionsEnabled(boolean symbolPlacementTransitionsEnabled) {}

  private static JsonObject layerJson(String type, String layerId, String sourceId, String sourceLayer) {
    JsonObject json = new JsonObject();
    json.addProperty("id", layerId);
    json.addProperty("type", type);
    if (sourceId != null) json.addProperty("source", sourceId);
    if (sourceLayer != null) json.addProperty("source-layer", sourceLayer);
    return json;
  }

  /** The one path of every layer add: the filter is checked before the layer joins the style. */
  private void addLayer(JsonObject json, String belowLayerId, Double minzoom, Double maxzoom, String filter,
      boolean enableInteraction, Map<String, Object> properties, Result result) {
    // The filter, zooms and properties are set before the layer is added. An invalid filter or
    // property therefore throws while the style is unchanged.
    Layer layer = new Layer(json);
    if (filter != null) layer.setFilter(PigeonConvert.toQueryFilter(filter));
    if (minzoom != null) layer.setMinZoom(minzoom.floatValue());
    if (maxzoom != null) layer.setMaxZoom(maxzoom.floatValue());
    if (properties != null) properties.forEach((name, value) -> layer.setProperty(name, json(value)));
    if (belowLayerId == null) style().addLayer(layer);
    else style().addLayerBelow(layer, belowLayerId);
    // The layer becomes interactive only after it has joined the style.
    if (enableInteraction) interactiveLayerIds.add(layer.getId());
    result.success(null);
  }

  @Override
  public void backgroundLayerAdd(String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result) {
    // Background layers have no source, filter or interaction.
    addLayer(layerJson("background", layerId, null, null), belowLayerId, minzoom, maxzoom, null, false, properties, result);
  }

  @Override
  public void circleLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result) {
    addLayer(layerJson("circle", layerId, sourceId, sourceLayer), belowLayerId, minzoom, maxzoom, filter, enableInteraction, properties, result);
  }

  @Override
  public void colorReliefLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result) {
    addLayer(layerJson("color-relief", layerId, sourceId, null), belowLayerId, minzoom, maxzoom, null, false, properties, result);
  }

  @Override
  public void fillExtrusionLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result) {
    addLayer(layerJson("fill-extrusion", layerId, sourceId, sourceLayer), belowLayerId, minzoom, maxzoom, filter, enableInteraction, properties, result);
  }

  @Override
  public void fillLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result) {
    addLayer(layerJson("fill", layerId, sourceId, sourceLayer), belowLayerId, minzoom, maxzoom, filter, enableInteraction, properties, result);
  }

  @Override
  public void heatmapLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, Map<String, Object> properties, Result result) {
    addLayer(layerJson("heatmap", layerId, sourceId, sourceLayer), belowLayerId, minzoom, maxzoom, filter, false, properties, result);
  }

  @Override
  public void hillshadeLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result) {
    addLayer(layerJson("hillshade", layerId, sourceId, null), belowLayerId, minzoom, maxzoom, null, false, properties, result);
  }

  @Override
  public void lineLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result) {
    addLayer(layerJson("line", layerId, sourceId, sourceLayer), belowLayerId, minzoom, maxzoom, filter, enableInteraction, properties, result);
  }

  @Override
  public void rasterLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result) {
    addLayer(layerJson("raster", layerId, sourceId, null), belowLayerId, minzoom, maxzoom, null, false, properties, result);
  }

  @Override
  public void symbolLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result) {
    addLayer(layerJson("symbol", layerId, sourceId, sourceLayer), belowLayerId, minzoom, maxzoom, filter, enableInteraction, properties, result);
  }

  @Override
  public void styleAddLayer(String layerId, String layerJson, Double minzoom, Double maxzoom, Result result) {
    styleAddLayerBelow(layerId, layerJson, null, minzoom, maxzoom, result);
  }

  @Override
  public void styleAddLayerBelow(String layerId, String layerJson, String belowLayerId, Double minzoom, Double maxzoom, Result result) {
    JsonObject json = JsonParser.parseString(layerJson).getAsJsonObject();
    // The given layerId replaces any id the JSON had.
    json.addProperty("id", layerId);
    addLayer(json, belowLayerId, minzoom, maxzoom, null, false, null, result);
  }

  @Override
  public void layerGetVisibility(String layerId, Result result) {
    JsonElement visibility = layer(layerId).getProperties().get("visibility");
    // A missing visibility counts as visible; only "none" hides.
    result.success(visibility == null || !visibility.getAsString().equals("none"));
  }

  @Override
  public void layerSetProperties(String layerId, Map<String, Object> properties, Result result) {
    Layer layer = layer(layerId);
    properties.forEach((name, value) -> layer.setProperty(name, json(value)));
    result.success(null);
  }

  @Override
  public void layerSetVisibility(String layerId, boolean visible, Result result) {
    layer(layerId).setProperty("visibility", new JsonPrimitive(visible ? "visible" : "none"));
    result.success(null);
  }

  @Override
  public void layerSetVisibilityBatch(List<String> layerIds, boolean visible, Result result) {
    // Missing ids are collected, not thrown. For example, ["a", "x"] with no layer "x" replies
    // ["x"] and still changes "a".
    List<String> missing = new ArrayList<>();
    for (String layerId : layerIds) {
      Layer layer = style().getLayer(layerId);
      if (layer == null) missing.add(layerId);
      else layer.setProperty("visibility", new JsonPrimitive(visible ? "visible" : "none"));
    }
    result.success(missing);
  }

  @Override
  public void layerSetZoomRange(String layerId, double minzoom, double maxzoom, Result result) {
    Layer layer = layer(layerId);
    layer.setMinZoom((float) minzoom);
    layer.setMaxZoom((float) maxzoom);
    result.success(null);
  }

  @Override
  public void styleSetFilter(String layerId, String filter, Result result) {
    layer(layerId).setFilter(PigeonConvert.toQueryFilter(filter));
    result.success(null);
  }

  @Override
  public void styleGetFilter(String layerId, Result result) {
    Expression filter = layer(layerId).getFilter();
    result.success(filter == null ? null : filter.toJson().toString());
  }

  /** False when the map has no such layer. */
  @Override
  public void mapSetLayerFilter(String layerId, String filter, Result result) {
    // The filter is parsed before the lookup, so an invalid filter throws even when the layer is
    // missing.
    Expression expression = PigeonConvert.toQueryFilter(filter);
    Layer layer = style().getLayer(layerId);
    if (layer != null) layer.setFilter(expression);
    result.success(layer != null);
  }

  @Override
  public void styleSetStyle(String style, Result result) {
    setStyleString(style);
    result.success(null);
  }

  @Override
  public void mapGetStyle(Result result) {
    result.success(style().getJson());
  }

  @Override
  public void styleGetLayerIds(Result result) {
    List<String> ids = new ArrayList<>();
    for (Layer layer : style().getLayers()) ids.add(layer.getId());
    result.success(ids);
  }

  @Override
  public void styleGetSourceIds(Result result) {
    List<String> ids = new ArrayList<>();
    for (Source source : style().getSources()) ids.add(source.getId());
    result.success(ids);
  }

  @Override
  public void styleGetLayerProperties(String layerId, Result result) {
    result.success(layer(layerId).getProperties().toString());
  }

  @Override
  public void styleGetSourceProperties(String sourceId, Result result) {
    result.success(source(sourceId).toJson().toString());
  }

  /** Without a layer to go below, the layer moves to the top; below itself, it stays. */
  @Override
  public void styleMoveLayer(String layerId, String belowLayerId, Result result) {
    Layer layer = layer(layerId);
    // Looking up belowLayerId first makes a missing one throw while the layer is still in place.
    if (belowLayerId != null) layer(belowLayerId);
    // Moving a layer below itself changes nothing.
    if (!layerId.equals(belowLayerId)) {
      style().removeLayer(layer);
      if (belowLayerId == null) style().addLayer(layer);
      else style().addLayerBelow(layer, belowLayerId);
    }
    result.success(null);
  }

  @Override
  public void styleRemoveLayer(String layerId, Result result) {
    style().removeLayer(layer(layerId));
    // Dropping the id keeps a later layer with the same id from being interactive unless it asks
    // to be.
    interactiveLayerIds.remove(layerId);
    result.success(null);
  }

  @Override
  public void styleRemoveSource(String sourceId, Result result) {
    style().removeSource(source(sourceId));
    result.success(null);
  }

  @Override
  public void styleSetLight(Map<String, Object> properties, Result result) {
    // Each property is added to the light object, replacing one with the same name.
    properties.forEach((name, value) -> style().getLight().add(name, json(value)));
    result.success(null);
  }

  @Override
  public void styleSetGlobalStateProperty(String name, String value, Result result) {
    style().setStyleGlobalStateProperty(name, json(value));
    result.success(null);
  }

  @Override
  public void styleGetGlobalState(Result result) {
    result.success(style().getStyleGlobalState().toString());
  }

  @Override
  public void sourceAddGeoJson(String sourceId, String geoJson, Result result) {
    style().addSource(new GeoJsonSource(sourceId, geoJson));
    result.success(null);
  }

  @Override
  public void sourceSetGeoJson(String sourceId, String geoJson, Result result) {
    geoJsonSource(sourceId).setGeoJson(geoJson);
    result.success(null);
  }

  /** A feature with no id, or with an id the source does not have yet, is added. */
  @Override
  public void sourceSetFeature(String sourceId, String geoJsonFeature, Result result) {
    JsonObject feature = JsonParser.parseString(geoJsonFeature).getAsJsonObject();
    JsonArray features = geoJsonSource(sourceId).getFeatures();
    // Without an id, the search starts at the end, so the feature is appended. With an id, it is
    // matched by JSON equality of the ids.
    int i = feature.has("id") ? 0 : features.size();
    while (i < features.size() && !Objects.equals(features.get(i).getAsJsonObject().get("id"), feature.get("id"))) i++;
    // A match is replaced in place; otherwise the feature is appended to the features array.
    if (i < features.size()) features.set(i, feature);
    else features.add(feature);
    result.success(null);
  }

  /** False when the map has no GeoJSON source with that id. */
  @Override
  public void mapEditGeoJsonSource(String sourceId, String geoJson, Result result) {
    Source source = style().getSource(sourceId);
    // A missing source or one of another type changes nothing and replies false.
    if (source instanceof GeoJsonSource) ((GeoJsonSource) source).setGeoJson(geoJson);
    result.success(source instanceof GeoJsonSource);
  }

  @Override
  public void mapEditGeoJsonUrl(String sourceId, String url, Result result) {
    Source source = style().getSource(sourceId);
    if (source instanceof GeoJsonSource) ((GeoJsonSource) source).setUrl(url);
    result.success(source instanceof GeoJsonSource);
  }

  @Override
  public void styleAddSource(String sourceId, Map<String, Object> properties, Result result) {
    JsonObject json = new JsonObject();
    properties.forEach((name, value) -> json.add(name, json(value)));
    style().addSource(Source.fromJson(sourceId, json));
    result.success(null);
  }

  @Override
  public void styleAddImage(String name, byte[] bytes, long length, boolean sdf, Double pixelRatio, Result result) {
    Bitmap image = bitmap(bytes, length);
    // DENSITY_DEFAULT is 160, so a pixelRatio of 2.0 gives a density of 320.
    if (pixelRatio != null) image.setDensity((int) (DisplayMetrics.DENSITY_DEFAULT * pixelRatio));
    style().addImage(name, image, sdf);
    result.success(null);
  }

  @Override
  public void styleAddImageSource(String imageSourceId, byte[] bytes, long length, PgLatLngQuad coordinates, Result result) {
    // The quad is checked before the bytes are decoded or anything is added.
    if (!finite(coordinates, result)) return;
    style().addSource(new ImageSource(imageSourceId, PigeonConvert.toLatLngQuad(coordinates), bitmap(bytes, length)));
    result.success(null);
  }

  @Override
  public void styleUpdateImageSource(String imageSourceId, byte[] bytes, Long length, PgLatLngQuad coordinates, Result result) {
    Source source = source(imageSourceId);
    if (!(source instanceof ImageSource)) throw new IllegalArgumentException("Not an image source: " + imageSourceId);
    // Coordinates are checked before the image is touched, so a bad quad changes nothing.
    if (coordinates != null && !finite(coordinates, result)) return;
    // A null length decodes the whole array.
    if (bytes != null) ((ImageSource) source).setImage(bitmap(bytes, length != null ? length : bytes.length));
    if (coordinates != null) ((ImageSource) source).setCoordinates(PigeonConvert.toLatLngQuad(coordinates));
    result.success(null);
  }

  /** Answers INVALID_ARGUMENT, as camera updates do, when a corner is not finite. */
  private static boolean finite(PgLatLngQuad quad, Result result) {
    if (PigeonConvert.isFinite(quad)) return true;
    result.error("INVALID_ARGUMENT", PigeonConvert.LAT_LNG_NOT_FINITE, null);
    return false;
  }

  @Override
  public void sourceSetFeatureState(String sourceId, String featureId, Map<String, Object> state, String sourceLayer, Result result) {
    JsonObject current = source(sourceId).featureState(sourceLayer, featureId);
    // Given keys are written through Gson, replacing equal keys; other keys stay.
    state.forEach((key, value) -> current.add(key, GSON.toJsonTree(value)));
    result.success(null);
  }

  @Override
  public void sourceGetFeatureState(String sourceId, String featureId, String sourceLayer, Result result) {
    result.success(source(sourceId).featureState(sourceLayer, featureId).toString());
  }

  /** Without a key, the whole state goes. */
  @Override
  public void sourceRemoveFeatureState(String sourceId, String featureId, String sourceLayer, String stateKey, Result result) {
    JsonObject current = source(sourceId).featureState(sourceLayer, featureId);
    // Clearing the key set empties the state object.
    if (stateKey == null) current.keySet().clear();
    else current.remove(stateKey);
    result.success(null);
  }

  @Override
  public void sourceGetClusterChildren(String sourceId, long clusterId, Result result) {
    result.success(strings(geoJsonSource(sourceId).getClusterChildren(clusterId)));
  }

  @Override
  public void sourceGetClusterLeaves(String sourceId, long clusterId, long limit, long offset, Result result) {
    List<JsonObject> leaves = geoJsonSource(sourceId).getClusterLeaves(clusterId);
    // Paging example: 10 leaves with offset 8 and limit 5 give indexes 8 to 10, so 2 leaves. An
    // offset of 20 starts at 10 and gives none.
    int from = (int) Math.min(offset, leaves.size());
    result.success(strings(leaves.subList(from, (int) Math.min(from + limit, leaves.size()))));
  }

  @Override
  public void sourceGetClusterExpansionZoom(String sourceId, long clusterId, Result result) {
    // Widened to long for the channel.
    result.success((long) geoJsonSource(sourceId).getClusterExpansionZoom(clusterId));
  }

  @Override
  public void mapQueryRenderedFeaturesAtPoint(double x, double y, List<String> layerIds, String filter, Result result) {
    // A point query is a rectangle with no size.
    mapQueryRenderedFeaturesInRect(x, y, x, y, layerIds, filter, result);
  }

  @Override
  public void mapQueryRenderedFeaturesInRect(double left, double top, double right, double bottom, List<String> layerIds, String filter, Result result) {
    Expression expression = PigeonConvert.toQueryFilter(filter);
    // The box is scaled to device pixels. A null layerIds is sent as an empty array.
    RectF box = new RectF((float) left * density, (float) top * density, (float) right * density, (float) bottom * density);
    result.success(strings(map.queryRenderedFeatures(box, expression, layerIds == null ? new String[0] : layerIds.toArray(new String[0]))));
  }

  @Override
  public void mapQuerySourceFeatures(String sourceId, String sourceLayer, String filter, Result result) {
    result.success(strings(source(sourceId).querySourceFeatures(PigeonConvert.toQueryFilter(filter))));
  }

  /** Symbol layers that show a name show it in the language, or the plain name where it has none. */
  private void applyLanguage() {
    for (Layer layer : style().getLayers()) {
      if (layer.getType().equals("symbol") && layer.getProperties().has("text-field")
          && NAME.matcher(layer.getProperties().get("text-field").toString()).find()) {
        layer.setProperty("text-field", json("[\"coalesce\",[\"get\",\"name:" + language + "\"],[\"get\",\"name\"]]"));
      }
    }
  }

  @Override
  public void mapSetMapLanguage(String language, Result result) {
    this.language = language;
    applyLanguage();
    result.success(null);
  }

  @Override
  public void mapMatchMapLanguageWithDeviceDefault(Result result) {
    // The default locale's language code, such as "en".
    mapSetMapLanguage(Locale.getDefault().getLanguage(), result);
  }

  @Override
  public void mapSetTelemetryEnabled(boolean enabled, Result result) {
    // The value is only kept in a field and reported back by the getter.
    telemetryEnabled = enabled;
    result.success(null);
  }

  @Override
  public void mapGetTelemetryEnabled(Result result) {
    result.success(telemetryEnabled);
  }

  /** A PNG of the asked size in pixels, or of the view's size. */
  @Override
  public void mapTakeSnapshot(Long width, Long height, Result result) {
    // Null sizes take the view's current size in pixels. PNG is lossless, so the quality value 100
    // has no effect.
    Bitmap snapshot = map.snapshot(width != null ? width.intValue() : mapView.getWidth(), height != null ? height.intValue() : mapView.getHeight());
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    snapshot.compress(Bitmap.CompressFormat.PNG, 100, png);
    result.success(png.toByteArray());
  }

  @Override
  public void mapClearAmbientCache(Result result) {
    OfflineManagerUtils.clearAmbientCache(result, context);
  }

  @Override
  public void mapForceOnlineMode(Result result) {
    ConnectivityReceiver.instance(context).setConnected(true);
    result.success(null);
  }

  @Override
  public void mapGetCustomHeaders(Result result) {
    result.success(MapLibreHttpRequestUtil.getCustomHeaders());
  }

  @Override
  public void mapInvalidateAmbientCache(Result result) {
    OfflineManagerUtils.invalidateAmbientCache(result, context);
  }

  @Override
  public void mapSetCustomHeaders(Map<String, String> headers, List<String> urlFilter, Result result) {
    MapLibreHttpRequestUtil.setCustomHeaders(headers, urlFilter);
    result.success(null);
  }


  // Location calls.

  private static final List<Integer> CAMERA_MODES =
      Arrays.asList(CameraMode.NONE, CameraMode.TRACKING, CameraMode.TRACKING_COMPASS, CameraMode.TRACKING_GPS);
  /**
   * Indexed by the render mode's raw value, from 0 to 2.
   */
  private static final int[] RENDER_MODES = {RenderMode.NORMAL, RenderMode.COMPASS, RenderMode.GPS};
  private final LocationEngineFactory locationEngineFactory = new LocationEngineFactory();
  private LocationEngineRequest locationEngineRequest;
  private LocationPuckStyle myLocationStyle = LocationPuckStyle.DEFAULT;
  private boolean myLocationEnabled;
  private boolean manualLocationSource;
  private int myLocationTrackingMode;
  private int myLocationRenderMode;
  /**
   * Null until the first style loads; updateMyLocation does nothing before then.
   */
  private Style locationStyle;
  /** The map's location component once activated, on the first style loaded with my location enabled. */
  private LocationComponent locationComponent;

  /** Called when a style finishes loading; a missing permission is only logged here, as no call waits. */
  private void onLocationStyleReady(Style style) {
    locationStyle = style;
    try {
      updateMyLocation();
    } catch (SecurityException e) {
      // Only logged, so the style still finishes loading and its events are sent.
      Log.w("MapLibreMapController", e.getMessage());
    }
  }

  private void updateMyLocation() {
    // Before any style, the settings are only stored and take effect on the first load.
    if (locationStyle == null) return;
    // The permission is needed only for an enabled, non-manual source.
    if (myLocationEnabled && !manualLocationSource
        && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      throw new SecurityException("my location needs the ACCESS_FINE_LOCATION permission");
    }
    if (locationComponent == null) {
      // The component is activated on the first enable. Afterwards it stays, and later calls only
      // toggle enabled and set the camera mode.
      if (!myLocationEnabled) return;
      locationComponent = map.getLocationComponent();
      locationComponent.activateLocationComponent(
          LocationComponentActivationOptions.builder(context, locationStyle).locationComponentOptions(puckOptions()).build());
      locationComponent.addOnLocationUpdateListener(this::onUserLocation);
      locationComponent.addOnCameraTrackingChangedListener(new LocationComponent.OnCameraTrackingChangedListener() {
        @Override
        public void onCameraTrackingDismissed() {
          flutterApi.mapOnCameraTrackingDismissed(PigeonReplies.IGNORE);
        }

        @Override
        public void onCameraTrackingChanged(int currentMode) {
          // The SDK's mode is turned back into the index that PgMyLocationTrackingMode values use.
          myLocationTrackingMode = CAMERA_MODES.indexOf(currentMode);
          flutterApi.mapOnCameraTrackingChanged(PgMyLocationTrackingMode.values()[myLocationTrackingMode], PigeonReplies.IGNORE);
        }
      });
      // At activation, the engine and render mode come from the stored fields.
      updateLocationEngine();
      locationComponent.setRenderMode(RENDER_MODES[myLocationRenderMode]);
    }
    locationComponent.setLocationComponentEnabled(myLocationEnabled);
    locationComponent.setCameraMode(CAMERA_MODES.get(myLocationTrackingMode));
  }

  private LocationComponentOptions puckOptions() {
    LocationComponentOptions.Builder builder = LocationComponentOptions.builder(context);
    myLocationStyle.applyTo(builder);
    return builder.build();
  }

  private void updateLocationEngine() {
    if (locationComponent == null) return;
    // With a manual source the engine is removed, so positions come only from forceLocationUpdate.
    if (manualLocationSource) locationComponent.setLocationEngine(null);
    else locationEngineFactory.initLocationComponent(context, locationComponent, locationEngineRequest);
  }

  private void onUserLocation(Location l) {
    // Fields the Location lacks are sent as null. The time is sent as the Location's milliseconds.
    flutterApi.mapOnUserLocationUpdated(new PgUserLocation(new PgLatLng(l.getLatitude(), l.getLongitude()),
        l.hasAltitude() ? l.getAltitude() : null, l.hasBearing() ? (double) l.getBearing() : null,
        l.hasSpeed() ? (double) l.getSpeed() : null, l.hasAccuracy() ? (double) l.getAccuracy() : null,
        l.hasVerticalAccuracy() ? (double) l.getVerticalAccuracyMeters() : null, l.getTime()), null, PigeonReplies.IGNORE);
  }

  /** Activates my location first if the permission came since, and answers an error while it is missing. */
  @Override
  public void locationComponentGetLastLocation(Result result) {
    // Unlike the style path, a SecurityException here leaves this call, so this call does not
    // reply with success.
    updateMyLocation();
    Location l = locationComponent == null ? null : locationComponent.getLastKnownLocation();
    result.success(l == null ? null : new PgLatLng(l.getLatitude(), l.getLongitude()));
  }

  @Override
  public void locationComponentSetManualLocation(PgManualLocationUpdate update, Result result) {
    // Needs an activated and enabled component; otherwise it throws IllegalStateException.
    if (locationComponent == null || !myLocationEnabled) throw new IllegalStateException("my location is not enabled");
    Location l = new Location("manual");
    l.setLatitude(update.getPosition().getLatitude());
    l.setLongitude(update.getPosition().getLongitude());
    if (update.getAltitude() != null) l.setAltitude(update.getAltitude());
    if (update.getBearing() != null) l.setBearing(update.getBearing().floatValue());
    if (update.getSpeed() != null) l.setSpeed(update.getSpeed().floatValue());
    if (update.getHorizontalAccuracy() != null) l.setAccuracy(update.getHorizontalAccuracy().floatValue());
    if (update.getVerticalAccuracy() != null) l.setVerticalAccuracyMeters(update.getVerticalAccuracy().floatValue());
    // A null timestamp becomes the current time in milliseconds.
    l.setTime(update.getTimestamp() != null ? update.getTimestamp() : System.currentTimeMillis());
    locationComponent.forceLocationUpdate(l);
    result.success(null);
  }

  /** Answers whether the camera tracks, so that the zoom applied. */
  @Override
  public void locationComponentSetTrackingCameraOptions(double zoom, Long animationDuration, Result result) {
    // Mode 0 means no tracking, so no zoom is applied.
    boolean tracking = locationComponent != null && myLocationTrackingMode != 0;
    // A null duration zooms with a duration of 0 ms.
    if (tracking) locationComponent.zoomWhileTracking(zoom, animationDuration != null ? animationDuration : 0);
    result.success(tracking);
  }

  @Override
  public void mapUpdateMyLocationTrackingMode(PgMyLocationTrackingMode mode, Result result) {
    // The raw value indexes CAMERA_MODES.
    setMyLocationTrackingMode(mode.getRaw());
    result.success(null);
  }

  @Override
  public void setLocationEngineProperties(LocationEngineRequest locationEngineRequest) {
    this.locationEngineRequest = locationEngineRequest;
    updateLocationEngine();
  }

  @Override
  public void setLocationSource(String source) {
    // Only exactly "manual" selects manual; any other value, null included, uses a location
    // engine.
    manualLocationSource = "manual".equals(source);
    updateLocationEngine();
  }

  /** Without the location permission this throws, so the call that enables answers an error. */
  @Override
  public void setMyLocationEnabled(boolean myLocationEnabled) {
    this.myLocationEnabled = myLocationEnabled;
    updateMyLocation();
  }

  @Override
  public void setMyLocationTrackingMode(int myLocationTrackingMode) {
    this.myLocationTrackingMode = myLocationTrackingMode;
    // Stored even before activation, so activation applies it.
    if (locationComponent != null) locationComponent.setCameraMode(CAMERA_MODES.get(myLocationTrackingMode));
  }

  @Override
  public void setMyLocationRenderMode(int myLocationRenderMode) {
    this.myLocationRenderMode = myLocationRenderMode;
    // Like the tracking mode, the render mode is stored first and applied at activation if no
    // component exists yet.
    if (locationComponent != null) locationComponent.setRenderMode(RENDER_MODES[myLocationRenderMode]);
  }

  @Override
  public void setMyLocationStyle(LocationPuckStyle style) {
    myLocationStyle = style;
    // A new puck style reaches an active component at once; otherwise it is used at activation.
    if (locationComponent != null) locationComponent.applyStyle(puckOptions());
  }
}
