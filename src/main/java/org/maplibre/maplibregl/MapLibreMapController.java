package org.maplibre.maplibregl;

import android.content.Context;
import android.view.View;
import com.google.gson.JsonElement;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.platform.PlatformView;
import java.util.List;
import java.util.Map;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.location.engine.LocationEngineRequest;
import org.maplibre.android.style.expressions.Expression;

/** One map view: owns the SDK's MapView and answers the map calls once the map is ready. */
final class MapLibreMapController implements MapCalls, MapLibreMapOptionsSink, PlatformView {
  private final Context context;
  private final MapLibreMapFlutterApi flutterApi;
  private final Runnable clearChannels;

  MapLibreMapController(Context context, PgMapOptions options, MapLibreMapFlutterApi flutterApi, Runnable clearChannels) {
    this.context = context;
    this.flutterApi = flutterApi;
    this.clearChannels = clearChannels;
  }

  static Expression toFilterExpression(JsonElement filter) {
    throw new UnsupportedOperationException();
  }

  @Override
  public View getView() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void dispose() {
    clearChannels.run();
  }

  @Override
  public boolean isMapReady() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean rejectDuplicateLayerId(String layerId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean rejectDuplicateSourceId(String sourceId, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setLocationEngineProperties(LocationEngineRequest locationEngineRequest) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setLocationSource(String source) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setCameraTargetBounds(LatLngBounds bounds) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setCompassEnabled(boolean compassEnabled) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setStyleString(String styleString) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setMinMaxZoomPreference(Float min, Float max) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setScrollGesturesEnabled(boolean scrollGesturesEnabled) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setTiltGesturesEnabled(boolean tiltGesturesEnabled) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setPanInertia(int panInertia) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setTrackCameraPosition(boolean trackCameraPosition) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setZoomGesturesEnabled(boolean zoomGesturesEnabled) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setDoubleClickZoomEnabled(boolean doubleClickZoomEnabled) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setMyLocationEnabled(boolean myLocationEnabled) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setMyLocationTrackingMode(int myLocationTrackingMode) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setMyLocationRenderMode(int myLocationRenderMode) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setMyLocationStyle(LocationPuckStyle style) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setLogoEnabled(boolean logoEnabled) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setLogoViewGravity(int gravity) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setLogoViewMargins(int x, int y) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setCompassGravity(int gravity) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setCompassViewMargins(int x, int y) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setAttributionEnabled(boolean attributionEnabled) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setAttributionButtonGravity(int gravity) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setAttributionButtonMargins(int x, int y) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setAttributionButtonColor(int color) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setForegroundLoadColor(int color) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setTranslucentTextureSurface(boolean translucentTextureSurface) {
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
  public void locationComponentGetLastLocation(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void locationComponentSetManualLocation(PgManualLocationUpdate update, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void locationComponentSetTrackingCameraOptions(double zoom, Long animationDuration, Result result) {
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
  public void mapGetMetersPerPixelAtLatitude(double latitude, Result result) {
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
  public void mapGetVisibleRegion(Result result) {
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
  public void mapPause(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapQueryCameraPosition(Result result) {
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
  public void mapResume(Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapSetCameraBounds(double west, double south, double east, double north, long padding, Result result) {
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
  public void mapSetMaximumFps(long fps, Result result) {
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
  public void mapUpdateMyLocationTrackingMode(PgMyLocationTrackingMode mode, Result result) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void mapWaitForMap(Result result) {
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
}
