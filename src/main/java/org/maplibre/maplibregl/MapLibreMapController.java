package org.maplibre.maplibregl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import com.google.gson.JsonElement;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterAssets;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.platform.PlatformView;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.location.CameraMode;
import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.location.LocationComponentActivationOptions;
import org.maplibre.android.location.LocationComponentOptions;
import org.maplibre.android.location.RenderMode;
import org.maplibre.android.location.engine.LocationEngineRequest;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;

/** One map view: owns the SDK's MapView and answers the map calls once the map is ready. */
final class MapLibreMapController implements MapCalls, MapLibreMapOptionsSink, PlatformView, OnMapReadyCallback {
  private static final Function1<Object, Unit> IGNORE = reply -> Unit.INSTANCE;
  private final Context context;
  private final PgMapOptions options;
  private final MapLibreMapFlutterApi flutterApi;
  private final FlutterAssets assets;
  private final Runnable clearChannels;
  private final float density;
  private final MapView mapView;
  private MapLibreMap map;
  private Result mapWaiter;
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
    mapView.setOnTouchListener((view, event) -> onFeatureTouch(event));
    mapView.getMapAsync(this);
  }

  @Override
  public void onMapReady(MapLibreMap map) {
    this.map = map;
    PigeonConvert.applyMapOptions(options, this, density);
    map.addOnCameraMoveStartedListener(
        reason -> flutterApi.cameraOnMoveStarted(reason == MapLibreMap.OnCameraMoveStartedListener.REASON_API_GESTURE, IGNORE));
    map.addOnCameraMoveListener(() -> {
      if (trackCameraPosition) flutterApi.cameraOnMove(camera(), IGNORE);
    });
    map.addOnCameraIdleListener(() -> {
      flutterApi.cameraOnIdle(trackCameraPosition ? camera() : null, IGNORE);
      flutterApi.mapOnIdle(IGNORE);
    });
    map.addOnMapClickListener(latLng -> {
      PointF point = map.getProjection().toScreenLocation(latLng);
      if (!onFeatureClick(point, latLng)) flutterApi.mapOnMapClick(screenPoint(point), latLng(latLng), IGNORE);
      return true;
    });
    map.addOnMapLongClickListener(latLng -> {
      flutterApi.mapOnMapLongClick(screenPoint(map.getProjection().toScreenLocation(latLng)), latLng(latLng), IGNORE);
      return true;
    });
    if (mapWaiter != null) mapWaiter.success(null);
    mapWaiter = null;
  }

  private PgCameraPosition camera() {
    CameraPosition camera = map.getCameraPosition();
    return new PgCameraPosition(camera.bearing, latLng(camera.target), camera.tilt, camera.zoom);
  }

  private static PgLatLng latLng(LatLng latLng) {
    return new PgLatLng(latLng.getLatitude(), latLng.getLongitude());
  }

  private PgScreenPoint screenPoint(PointF point) {
    return new PgScreenPoint(point.x / density, point.y / density);
  }

  @Override
  public View getView() {
    return mapView;
  }

  @Override
  public void dispose() {
    clearChannels.run();
    mapView.onDestroy();
  }

  @Override
  public boolean isMapReady() {
    return map != null;
  }

  @Override
  public void mapWaitForMap(Result result) {
    if (map != null) result.success(null);
    else mapWaiter = result;
  }

  @Override
  public void setStyleString(String styleString) {
    Style.Builder builder = new Style.Builder();
    if (styleString.startsWith("{")) builder.fromJson(styleString);
    else if (styleString.contains("://")) builder.fromUri(styleString);
    else builder.fromUri("asset://" + assets.getAssetFilePathByName(styleString));
    map.setStyle(builder, style -> {
      onStyleReady(style);
      onLocationStyleReady(style);
      flutterApi.mapOnStyleLoaded(IGNORE);
      flutterApi.mapOnIdle(IGNORE);
    });
  }


  // Map calls and options (issue 4).

  @Override
  public void cameraAnimate(PgCameraUpdate cameraUpdate, Long duration, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void cameraEase(PgCameraUpdate cameraUpdate, Long duration, PgCameraAnimationInterpolation interpolation, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void cameraMove(PgCameraUpdate cameraUpdate, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapGetMetersPerPixelAtLatitude(double latitude, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapGetVisibleRegion(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapQueryCameraPosition(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapSetCameraBounds(double west, double south, double east, double north, long padding, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapSetMaximumFps(long fps, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapToLatLng(double x, double y, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapToScreenLocation(double latitude, double longitude, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapToScreenLocationBatch(double[] coordinates, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapUpdate(PgMapOptions options, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapUpdateContentInsets(PgEdgeInsets insets, boolean animated, Result result) {
    throw new UnsupportedOperationException();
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
    map.getUiSettings().setFlingVelocityAnimationEnabled(panInertia != PgPanInertia.NONE.getRaw());
  }

  /** An ornament's position as a gravity: 0 top left, 1 top right, 2 bottom left, 3 bottom right. */
  private static int gravity(int position) {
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
    mapView.setBackgroundColor(color);
  }

  /** The stand-in's view has no surface to make translucent. */
  @Override
  public void setTranslucentTextureSurface(boolean translucentTextureSurface) {}


  // Style calls (issue 5).

  static Expression toFilterExpression(JsonElement filter) {
    throw new UnsupportedOperationException();
  }

  /** Called on a map click before the map click event; true when a feature took the tap. */
  private boolean onFeatureClick(PointF point, LatLng latLng) {
    return false;
  }

  /** Called for each touch on the view before the map's own gestures; true consumes it. */
  private boolean onFeatureTouch(MotionEvent event) {
    return false;
  }

  /** Called when a style finishes loading, before the style loaded event. */
  private void onStyleReady(Style style) {}

  @Override
  public boolean rejectDuplicateLayerId(String layerId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean rejectDuplicateSourceId(String sourceId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setFeatureTapsTriggersMapClick(boolean featureTapsTriggersMapClick) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setSymbolPlacementTransitionsEnabled(boolean symbolPlacementTransitionsEnabled) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void backgroundLayerAdd(String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void circleLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void colorReliefLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void fillExtrusionLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void fillLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void heatmapLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void hillshadeLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void layerGetVisibility(String layerId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void layerSetProperties(String layerId, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void layerSetVisibility(String layerId, boolean visible, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void layerSetVisibilityBatch(List<String> layerIds, boolean visible, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void layerSetZoomRange(String layerId, double minzoom, double maxzoom, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void lineLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapClearAmbientCache(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapEditGeoJsonSource(String sourceId, String geoJson, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapEditGeoJsonUrl(String sourceId, String url, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapForceOnlineMode(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapGetCustomHeaders(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapGetStyle(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapGetTelemetryEnabled(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapInvalidateAmbientCache(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapMatchMapLanguageWithDeviceDefault(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapQueryRenderedFeaturesAtPoint(double x, double y, List<String> layerIds, String filter, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapQueryRenderedFeaturesInRect(double left, double top, double right, double bottom, List<String> layerIds, String filter, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapQuerySourceFeatures(String sourceId, String sourceLayer, String filter, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapSetCustomHeaders(Map<String, String> headers, List<String> urlFilter, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapSetLayerFilter(String layerId, String filter, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapSetMapLanguage(String language, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapSetTelemetryEnabled(boolean enabled, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapTakeSnapshot(Long width, Long height, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void rasterLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void sourceAddGeoJson(String sourceId, String geoJson, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void sourceGetClusterChildren(String sourceId, long clusterId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void sourceGetClusterExpansionZoom(String sourceId, long clusterId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void sourceGetClusterLeaves(String sourceId, long clusterId, long limit, long offset, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void sourceGetFeatureState(String sourceId, String featureId, String sourceLayer, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void sourceRemoveFeatureState(String sourceId, String featureId, String sourceLayer, String stateKey, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void sourceSetFeature(String sourceId, String geoJsonFeature, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void sourceSetFeatureState(String sourceId, String featureId, Map<String, Object> state, String sourceLayer, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void sourceSetGeoJson(String sourceId, String geoJson, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleAddImage(String name, byte[] bytes, long length, boolean sdf, Double pixelRatio, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleAddImageSource(String imageSourceId, byte[] bytes, long length, PgLatLngQuad coordinates, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleAddLayer(String layerId, String layerJson, Double minzoom, Double maxzoom, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleAddLayerBelow(String layerId, String layerJson, String belowLayerId, Double minzoom, Double maxzoom, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleAddSource(String sourceId, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleGetFilter(String layerId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleGetGlobalState(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleGetLayerIds(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleGetLayerProperties(String layerId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleGetSourceIds(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleGetSourceProperties(String sourceId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleMoveLayer(String layerId, String belowLayerId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleRemoveLayer(String layerId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleRemoveSource(String sourceId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleSetFilter(String layerId, String filter, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleSetGlobalStateProperty(String name, String value, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleSetLight(Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleSetStyle(String style, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void styleUpdateImageSource(String imageSourceId, byte[] bytes, Long length, PgLatLngQuad coordinates, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void symbolLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result) {
    throw new UnsupportedOperationException();
  }


  // Location calls (issue 6).

  private static final List<Integer> CAMERA_MODES =
      Arrays.asList(CameraMode.NONE, CameraMode.TRACKING, CameraMode.TRACKING_COMPASS, CameraMode.TRACKING_GPS);
  private static final int[] RENDER_MODES = {RenderMode.NORMAL, RenderMode.COMPASS, RenderMode.GPS};
  private final LocationEngineFactory locationEngineFactory = new LocationEngineFactory();
  private LocationEngineRequest locationEngineRequest;
  private LocationPuckStyle myLocationStyle = LocationPuckStyle.DEFAULT;
  private boolean myLocationEnabled;
  private boolean manualLocationSource;
  private int myLocationTrackingMode;
  private int myLocationRenderMode;
  private Style locationStyle;
  /** The map's location component once activated, on the first style loaded with my location enabled. */
  private LocationComponent locationComponent;

  /** Called when a style finishes loading; a missing permission is only logged here, as no call waits. */
  private void onLocationStyleReady(Style style) {
    locationStyle = style;
    try {
      updateMyLocation();
    } catch (SecurityException e) {
      Log.w("MapLibreMapController", e.getMessage());
    }
  }

  private void updateMyLocation() {
    if (locationStyle == null) return;
    if (myLocationEnabled && !manualLocationSource
        && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      throw new SecurityException("my location needs the ACCESS_FINE_LOCATION permission");
    }
    if (locationComponent == null) {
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
          myLocationTrackingMode = CAMERA_MODES.indexOf(currentMode);
          flutterApi.mapOnCameraTrackingChanged(PgMyLocationTrackingMode.values()[myLocationTrackingMode], PigeonReplies.IGNORE);
        }
      });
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
    if (manualLocationSource) locationComponent.setLocationEngine(null);
    else locationEngineFactory.initLocationComponent(context, locationComponent, locationEngineRequest);
  }

  private void onUserLocation(Location l) {
    flutterApi.mapOnUserLocationUpdated(new PgUserLocation(new PgLatLng(l.getLatitude(), l.getLongitude()),
        l.hasAltitude() ? l.getAltitude() : null, l.hasBearing() ? (double) l.getBearing() : null,
        l.hasSpeed() ? (double) l.getSpeed() : null, l.hasAccuracy() ? (double) l.getAccuracy() : null,
        l.hasVerticalAccuracy() ? (double) l.getVerticalAccuracyMeters() : null, l.getTime()), null, PigeonReplies.IGNORE);
  }

  /** Activates my location first if the permission came since, and answers an error while it is missing. */
  @Override
  public void locationComponentGetLastLocation(Result result) {
    updateMyLocation();
    Location l = locationComponent == null ? null : locationComponent.getLastKnownLocation();
    result.success(l == null ? null : new PgLatLng(l.getLatitude(), l.getLongitude()));
  }

  @Override
  public void locationComponentSetManualLocation(PgManualLocationUpdate update, Result result) {
    if (locationComponent == null) throw new IllegalStateException("my location is not enabled");
    Location l = new Location("manual");
    l.setLatitude(update.getPosition().getLatitude());
    l.setLongitude(update.getPosition().getLongitude());
    if (update.getAltitude() != null) l.setAltitude(update.getAltitude());
    if (update.getBearing() != null) l.setBearing(update.getBearing().floatValue());
    if (update.getSpeed() != null) l.setSpeed(update.getSpeed().floatValue());
    if (update.getHorizontalAccuracy() != null) l.setAccuracy(update.getHorizontalAccuracy().floatValue());
    if (update.getVerticalAccuracy() != null) l.setVerticalAccuracyMeters(update.getVerticalAccuracy().floatValue());
    l.setTime(update.getTimestamp() != null ? update.getTimestamp() : System.currentTimeMillis());
    locationComponent.forceLocationUpdate(l);
    result.success(null);
  }

  /** Answers whether the camera tracks, so that the zoom applied. */
  @Override
  public void locationComponentSetTrackingCameraOptions(double zoom, Long animationDuration, Result result) {
    boolean tracking = locationComponent != null && myLocationTrackingMode != 0;
    if (tracking) locationComponent.zoomWhileTracking(zoom, animationDuration != null ? animationDuration : 0);
    result.success(tracking);
  }

  @Override
  public void mapUpdateMyLocationTrackingMode(PgMyLocationTrackingMode mode, Result result) {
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
    if (locationComponent != null) locationComponent.setCameraMode(CAMERA_MODES.get(myLocationTrackingMode));
  }

  @Override
  public void setMyLocationRenderMode(int myLocationRenderMode) {
    this.myLocationRenderMode = myLocationRenderMode;
    if (locationComponent != null) locationComponent.setRenderMode(RENDER_MODES[myLocationRenderMode]);
  }

  @Override
  public void setMyLocationStyle(LocationPuckStyle style) {
    myLocationStyle = style;
    if (locationComponent != null) locationComponent.applyStyle(puckOptions());
  }
}
