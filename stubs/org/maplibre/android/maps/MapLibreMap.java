// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;

/** Keeps the camera and its limits; a transition jumps to its end after its duration on the main looper. */
public final class MapLibreMap {
  private final MapView view;
  private final Projection projection;
  private final UiSettings uiSettings = new UiSettings();
  private final List<OnCameraMoveStartedListener> moveStartedListeners = new ArrayList<>();
  private final List<OnCameraMoveListener> moveListeners = new ArrayList<>();
  private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
  private final List<OnMapClickListener> clickListeners = new ArrayList<>();
  private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
  final int[] padding = new int[4];
  private CameraPosition cameraPosition = new CameraPosition.Builder().build();
  private double minZoom, maxZoom = 25.5;
  private LatLngBounds bounds;
  private Runnable transition;
  private CancelableCallback transitionCallback;

  private Style style;
  private LocationComponent locationComponent;

  MapLibreMap(MapView view) {
    this.view = view;
    projection = new Projection(this, view);
  }

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  public Projection getProjection() {
    return projection;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setMinZoomPreference(double zoom) {
    minZoom = zoom;
  }

  public void setMaxZoomPreference(double zoom) {
    maxZoom = zoom;
  }

  public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
    this.bounds = bounds;
  }

  public void setPadding(int left, int top, int right, int bottom) {
    padding[0] = left;
    padding[1] = top;
    padding[2] = right;
    padding[3] = bottom;
  }

  /** The camera that shows the bounds inside the view less the padding (left, top, right, bottom). */
  public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
    PointF sw = projection.toScreenLocation(new LatLng(bounds.latitudeSouth, bounds.longitudeWest));
    PointF ne = projection.toScreenLocation(new LatLng(bounds.latitudeNorth, bounds.longitudeEast));
    float width = view.getWidth() - padding[0] - padding[2], height = view.getHeight() - padding[1] - padding[3];
    double scale = Math.min(width / (ne.x - sw.x), height / (sw.y - ne.y));
    PointF center = projection.toScreenLocation(cameraPosition.target);
    PointF target = new PointF((float) ((sw.x + ne.x) / 2 + (center.x - padding[0] - width / 2) / scale),
        (float) ((sw.y + ne.y) / 2 + (center.y - padding[1] - height / 2) / scale));
    return new CameraPosition.Builder().target(projection.fromScreenLocation(target))
        .zoom(cameraPosition.zoom + Math.log(scale) / Math.log(2)).tilt(cameraPosition.tilt).bearing(cameraPosition.bearing).build();
  }

  public void moveCamera(CameraUpdate update, CancelableCallback callback) {
    transition(update, 0, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
  }

  public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
    transition(update, durationMs, OnCameraMoveStartedListener.REASON_API_ANIMATION, callback);
  }

  /** Nothing is drawn between start and end, so the easing curve changes nothing here. */
  public void easeCamera(CameraUpdate update, int durationMs, boolean easingInterpolator, CancelableCallback callback) {
    transition(update, durationMs, OnCameraMoveStartedListener.REASON_API_ANIMATION, callback);
  }

  private void transition(CameraUpdate update, int durationMs, int reason, CancelableCallback callback) {
    cancelTransition();
    started(reason);
    CameraPosition end = update.getCameraPosition(this);
    transitionCallback = callback;
    transition = () -> {
      transition = null;
      transitionCallback = null;
      move(end);
      idle();
      if (callback != null) callback.onFinish();
    };
    if (durationMs > 0) view.handler.postDelayed(transition, durationMs);
    else transition.run();
  }

  void cancelTransition() {
    if (transition == null) return;
    view.handler.removeCallbacks(transition);
    CancelableCallback callback = transitionCallback;
    transition = null;
    transitionCallback = null;
    if (callback != null) callback.onCancel();
  }

  private static double clamp(double value, double min, double max) {
    return Math.max(min, Math.min(max, value));
  }

  private void started(int reason) {
    for (OnCameraMoveStartedListener listener : moveStartedListeners) listener.onCameraMoveStarted(reason);
  }

  private void move(CameraPosition position) {
    LatLng target = position.target;
    if (bounds != null) {
      target = new LatLng(clamp(target.getLatitude(), bounds.latitudeSouth, bounds.latitudeNorth),
          clamp(target.getLongitude(), bounds.longitudeWest, bounds.longitudeEast));
    }
    cameraPosition = new CameraPosition.Builder().target(target).zoom(clamp(position.zoom, minZoom, maxZoom))
        .tilt(position.tilt).bearing(position.bearing).build();
    for (OnCameraMoveListener listener : moveListeners) listener.onCameraMove();
  }

  private void idle() {
    for (OnCameraIdleListener listener : idleListeners) listener.onCameraIdle();
  }

  void startGesture() {
    cancelTransition();
    started(OnCameraMoveStartedListener.REASON_API_GESTURE);
  }

  void drag(float dx, float dy) {
    PointF point = projection.toScreenLocation(cameraPosition.target);
    point.offset(dx, dy);
    move(CameraUpdateFactory.newLatLng(projection.fromScreenLocation(point)).getCameraPosition(this));
  }

  void endGesture() {
    idle();
  }

  void click(PointF point, boolean longPress) {
    LatLng latLng = projection.fromScreenLocation(point);
    if (longPress) {
      for (OnMapLongClickListener listener : longClickListeners) if (listener.onMapLongClick(latLng)) return;
    } else {
      for (OnMapClickListener listener : clickListeners) if (listener.onMapClick(latLng)) return;
    }
  }

  public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
    moveStartedListeners.add(listener);
  }

  public void addOnCameraMoveListener(OnCameraMoveListener listener) {
    moveListeners.add(listener);
  }

  public void addOnCameraIdleListener(OnCameraIdleListener listener) {
    idleListeners.add(listener);
  }

  public void addOnMapClickListener(OnMapClickListener listener) {
    clickListeners.add(listener);
  }

  public void addOnMapLongClickListener(OnMapLongClickListener listener) {
    longClickListeners.add(listener);
  }

  public interface OnCameraMoveStartedListener {
    int REASON_API_GESTURE = 1;
    int REASON_DEVELOPER_ANIMATION = 2;
    int REASON_API_ANIMATION = 3;

    void onCameraMoveStarted(int reason);
  }

  public interface OnCameraMoveListener {
    void onCameraMove();
  }

  public interface OnCameraIdleListener {
    void onCameraIdle();
  }

  public interface OnMapClickListener {
    boolean onMapClick(LatLng point);
  }

  public interface OnMapLongClickListener {
    boolean onMapLongClick(LatLng point);
  }

  public interface CancelableCallback {
    void onCancel();

    void onFinish();
  }

  /** Loads on the main looper, as the map becomes ready. */
  public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
    Style next = new Style(builder);
    view.handler.post(() -> {
      style = next;
      callback.onStyleLoaded(next);
    });
  }

  public Style getStyle() {
    return style;
  }

  // Members for the style, its layers, sources and queries go below.

  /** How far from its geometry (in px) a feature is still hit, as points and lines are drawn with a size. */
  private static final float HIT_SLOP = 8;

  /** Features of GeoJSON sources drawn by the layers (all when none are named, top layer first) within box; none without a style. */
  public List<JsonObject> queryRenderedFeatures(RectF box, Expression filter, String... layerIds) {
    List<JsonObject> hits = new ArrayList<>();
    List<Layer> layers = style == null ? new ArrayList<>() : style.getLayers();
    Collections.reverse(layers);
    double zoom = cameraPosition.zoom;
    for (Layer layer : layers) {
      JsonObject json = layer.toJson();
      JsonElement visibility = layer.getProperties().get("visibility");
      Source source = style.getSource(layer.getSourceId());
      // Only GeoJSON sources are searched; MapLibre also returns features from vector tile
      // sources.
      if (layerIds.length > 0 && !Arrays.asList(layerIds).contains(layer.getId()) || !(source instanceof GeoJsonSource)
          || visibility != null && visibility.getAsString().equals("none")
          || json.has("minzoom") && zoom < json.get("minzoom").getAsDouble()
          || json.has("maxzoom") && zoom >= json.get("maxzoom").getAsDouble()) continue;
      for (JsonObject feature : ((GeoJsonSource) source).renderedFeatures((int) zoom)) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        bounds(feature.getAsJsonObject("geometry").get("coordinates"), b);
        // A hit is tested against the feature's screen bounding box widened by HIT_SLOP, not
        // against its drawn shape as in MapLibre. So a point inside a polygon's box but outside
        // the polygon still counts.
        if (b[0] - HIT_SLOP <= box.right && box.left <= b[2] + HIT_SLOP && b[1] - HIT_SLOP <= box.bottom && box.top <= b[3] + HIT_SLOP
            && (layer.getFilter() == null || layer.getFilter().matches(feature)) && (filter == null || filter.matches(feature))) {
          hits.add(feature);
        }
      }
    }
    return hits;
  }

  private void bounds(JsonElement coordinates, float[] b) {
    JsonArray c = coordinates.getAsJsonArray();
    if (c.get(0).isJsonArray()) {
      for (JsonElement e : c) bounds(e, b);
      return;
    }
    PointF p = projection.toScreenLocation(new LatLng(c.get(1).getAsDouble(), c.get(0).getAsDouble()));
    b[0] = Math.min(b[0], p.x);
    b[1] = Math.min(b[1], p.y);
    b[2] = Math.max(b[2], p.x);
    b[3] = Math.max(b[3], p.y);
  }

  /** Nothing is drawn, so the snapshot is blank. */
  public Bitmap snapshot(int width, int height) {
    // MapLibre hands its snapshot to a callback; this stub returns one at once, at the size asked
    // for.
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
  }


  // Members for the location component go below.

  public LocationComponent getLocationComponent() {
    if (locationComponent == null) locationComponent = new LocationComponent(this);
    return locationComponent;
  }
}
