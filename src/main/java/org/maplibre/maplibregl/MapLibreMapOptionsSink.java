/*
 * Declares the setters that a map-options target must implement, one for each of the 30 options in
 * PgMapOptions. It holds no state and asks for no call order of its own. Its parameters are plain
 * Android or MapLibre values: ints stand where PgMapOptions holds enums or Long colors, and
 * LatLngBounds and LocationPuckStyle stand where it holds Pg types.
 */
package org.maplibre.maplibregl;

import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.location.engine.LocationEngineRequest;

/** Receives the map options that PigeonConvert.applyMapOptions replays. */
interface MapLibreMapOptionsSink {
  void setLocationEngineProperties(LocationEngineRequest locationEngineRequest);

  void setLocationSource(String source);

  void setCameraTargetBounds(LatLngBounds bounds);

  void setCompassEnabled(boolean compassEnabled);

  void setStyleString(String styleString);

  /**
   * Boxed Floats let either bound be absent, matching the nullable minZoom and maxZoom of
   * PgMinMaxZoomPreference.
   */
  void setMinMaxZoomPreference(Float min, Float max);

  void setRotateGesturesEnabled(boolean rotateGesturesEnabled);

  void setScrollGesturesEnabled(boolean scrollGesturesEnabled);

  void setTiltGesturesEnabled(boolean tiltGesturesEnabled);

  void setPanInertia(int panInertia);

  void setTrackCameraPosition(boolean trackCameraPosition);

  void setZoomGesturesEnabled(boolean zoomGesturesEnabled);

  void setDoubleClickZoomEnabled(boolean doubleClickZoomEnabled);

  void setMyLocationEnabled(boolean myLocationEnabled);

  void setMyLocationTrackingMode(int myLocationTrackingMode);

  void setMyLocationRenderMode(int myLocationRenderMode);

  void setMyLocationStyle(LocationPuckStyle style);

  void setLogoEnabled(boolean logoEnabled);

  /**
   * Takes an int gravity in place of the PgOrnamentPosition that PgMapOptions stores.
   */
  void setLogoViewGravity(int gravity);

  void setLogoViewMargins(int x, int y);

  void setCompassGravity(int gravity);

  void setCompassViewMargins(int x, int y);

  void setAttributionEnabled(boolean attributionEnabled);

  void setAttributionButtonGravity(int gravity);

  void setAttributionButtonMargins(int x, int y);

  /**
   * An int holds the full 32-bit color pattern, so 0xFF0000FF fits here even though the same value
   * as a Long is 4278190335.
   */
  void setAttributionButtonColor(int color);

  void setForegroundLoadColor(int color);

  void setTranslucentTextureSurface(boolean translucentTextureSurface);

  void setFeatureTapsTriggersMapClick(boolean featureTapsTriggersMapClick);

  void setSymbolPlacementTransitionsEnabled(boolean symbolPlacementTransitionsEnabled);
}
