/*
 * The per-map operations a host API dispatcher forwards to one map view, implemented by
 * MapLibreMapController. isMapReady and the two reject methods return booleans the caller can
 * check before forwarding. The void methods answer through their Result. In the controller, screen
 * coordinates, sizes and paddings are logical pixels that it scales by the display density.
 */
package org.maplibre.maplibregl;

import io.flutter.plugin.common.MethodChannel.Result;
import java.util.List;
import java.util.Map;

/** The map calls MapHostApi forwards; each answers through the Result it is given. */
interface MapCalls {
  boolean isMapReady();

  /**
   * True means the Result has already received a DUPLICATE_LAYER error. False leaves it unanswered
   * for the caller to go on.
   */
  boolean rejectDuplicateLayerId(String layerId, Result result);

  /**
   * As for layers, true means a DUPLICATE_SOURCE error was already sent.
   */
  boolean rejectDuplicateSourceId(String sourceId, Result result);

  void backgroundLayerAdd(String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result);

  /**
   * In the controller a null duration means 300 ms. The reply is true once the camera arrives and
   * false when cancelled.
   */
  void cameraAnimate(PgCameraUpdate cameraUpdate, Long duration, Result result);

  /**
   * In the controller any interpolation other than LINEAR, including null, eases.
   */
  void cameraEase(PgCameraUpdate cameraUpdate, Long duration, PgCameraAnimationInterpolation interpolation, Result result);

  void cameraMove(PgCameraUpdate cameraUpdate, Result result);

  /**
   * The filter is JSON expression text. enableInteraction makes the layer's features take taps and
   * drags.
   */
  void circleLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result);

  void colorReliefLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result);

  void fillExtrusionLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result);

  void fillLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result);

  /**
   * Heatmap layers take no enableInteraction; the controller always adds them without it.
   */
  void heatmapLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, Map<String, Object> properties, Result result);

  void hillshadeLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result);

  void layerGetVisibility(String layerId, Result result);

  void layerSetProperties(String layerId, Map<String, Object> properties, Result result);

  void layerSetVisibility(String layerId, boolean visible, Result result);

  /**
   * Replies with the ids that had no layer; the others still change.
   */
  void layerSetVisibilityBatch(List<String> layerIds, boolean visible, Result result);

  void layerSetZoomRange(String layerId, double minzoom, double maxzoom, Result result);

  void lineLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result);

  void locationComponentGetLastLocation(Result result);

  void locationComponentSetManualLocation(PgManualLocationUpdate update, Result result);

  void locationComponentSetTrackingCameraOptions(double zoom, Long animationDuration, Result result);

  void mapClearAmbientCache(Result result);

  void mapEditGeoJsonSource(String sourceId, String geoJson, Result result);

  void mapEditGeoJsonUrl(String sourceId, String url, Result result);

  void mapForceOnlineMode(Result result);

  void mapGetCustomHeaders(Result result);

  /**
   * Replies in metres per logical pixel.
   */
  void mapGetMetersPerPixelAtLatitude(double latitude, Result result);

  void mapGetStyle(Result result);

  void mapGetTelemetryEnabled(Result result);

  void mapGetVisibleRegion(Result result);

  void mapInvalidateAmbientCache(Result result);

  void mapMatchMapLanguageWithDeviceDefault(Result result);

  void mapPause(Result result);

  void mapQueryCameraPosition(Result result);

  /**
   * Queries a zero-size box at the point, with the same filter rules as the rectangle query.
   */
  void mapQueryRenderedFeaturesAtPoint(double x, double y, List<String> layerIds, String filter, Result result);

  void mapQueryRenderedFeaturesInRect(double left, double top, double right, double bottom, List<String> layerIds, String filter, Result result);

  void mapQuerySourceFeatures(String sourceId, String sourceLayer, String filter, Result result);

  void mapResume(Result result);

  /**
   * The padding applies on all four sides, in logical pixels.
   */
  void mapSetCameraBounds(double west, double south, double east, double north, long padding, Result result);

  void mapSetCustomHeaders(Map<String, String> headers, List<String> urlFilter, Result result);

  void mapSetLayerFilter(String layerId, String filter, Result result);

  void mapSetMapLanguage(String language, Result result);

  void mapSetMaximumFps(long fps, Result result);

  void mapSetTelemetryEnabled(boolean enabled, Result result);

  /**
   * A null width or height takes the view's size in pixels.
   */
  void mapTakeSnapshot(Long width, Long height, Result result);

  void mapToLatLng(double x, double y, Result result);

  void mapToScreenLocation(double latitude, double longitude, Result result);

  /**
   * The array holds latitude, longitude pairs and the reply holds x, y pairs in the same order.
   */
  void mapToScreenLocationBatch(double[] coordinates, Result result);

  void mapUpdate(PgMapOptions options, Result result);

  void mapUpdateContentInsets(PgEdgeInsets insets, boolean animated, Result result);

  void mapUpdateMyLocationTrackingMode(PgMyLocationTrackingMode mode, Result result);

  /**
   * Replies once the map is ready, at once if it already is.
   */
  void mapWaitForMap(Result result);

  void rasterLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom, Map<String, Object> properties, Result result);

  void sourceAddGeoJson(String sourceId, String geoJson, Result result);

  void sourceGetClusterChildren(String sourceId, long clusterId, Result result);

  void sourceGetClusterExpansionZoom(String sourceId, long clusterId, Result result);

  /**
   * limit and offset page through the leaves; an offset past the end gives an empty list.
   */
  void sourceGetClusterLeaves(String sourceId, long clusterId, long limit, long offset, Result result);

  void sourceGetFeatureState(String sourceId, String featureId, String sourceLayer, Result result);

  /**
   * A null stateKey removes the whole state of the feature.
   */
  void sourceRemoveFeatureState(String sourceId, String featureId, String sourceLayer, String stateKey, Result result);

  /**
   * Replaces the feature that has the same id, or appends it.
   */
  void sourceSetFeature(String sourceId, String geoJsonFeature, Result result);

  void sourceSetFeatureState(String sourceId, String featureId, Map<String, Object> state, String sourceLayer, Result result);

  void sourceSetGeoJson(String sourceId, String geoJson, Result result);

  /**
   * Only the first length bytes are decoded. pixelRatio, when set, sets the bitmap's density.
   */
  void styleAddImage(String name, byte[] bytes, long length, boolean sdf, Double pixelRatio, Result result);

  void styleAddImageSource(String imageSourceId, byte[] bytes, long length, PgLatLngQuad coordinates, Result result);

  void styleAddLayer(String layerId, String layerJson, Double minzoom, Double maxzoom, Result result);

  void styleAddLayerBelow(String layerId, String layerJson, String belowLayerId, Double minzoom, Double maxzoom, Result result);

  void styleAddSource(String sourceId, Map<String, Object> properties, Result result);

  void styleGetFilter(String layerId, Result result);

  void styleGetGlobalState(Result result);

  void styleGetLayerIds(Result result);

  void styleGetLayerProperties(String layerId, Result result);

  void styleGetSourceIds(Result result);

  void styleGetSourceProperties(String sourceId, Result result);

  /**
   * A null belowLayerId moves the layer to the top.
   */
  void styleMoveLayer(String layerId, String belowLayerId, Result result);

  void styleRemoveLayer(String layerId, Result result);

  void styleRemoveSource(String sourceId, Result result);

  void styleSetFilter(String layerId, String filter, Result result);

  void styleSetGlobalStateProperty(String name, String value, Result result);

  void styleSetLight(Map<String, Object> properties, Result result);

  void styleSetStyle(String style, Result result);

  /**
   * A null bytes or coordinates argument leaves that part of the source as it is.
   */
  void styleUpdateImageSource(String imageSourceId, byte[] bytes, Long length, PgLatLngQuad coordinates, Result result);

  void symbolLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, boolean enableInteraction, Map<String, Object> properties, Result result);
}
