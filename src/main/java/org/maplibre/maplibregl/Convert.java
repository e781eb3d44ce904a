package org.maplibre.maplibregl;

import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;

/** Conversions that need screen units: logical values are scaled by the display density. */
final class Convert {
  private Convert() {}

  static int toPixels(double logical, float density) {
    return (int) Math.round(logical * density);
  }

  static CameraUpdate toBoundsCameraUpdate(MapLibreMap map, LatLngBounds bounds, double left, double top,
      double right, double bottom, float density) {
    throw new UnsupportedOperationException();
  }

  static CameraUpdate scrollBy(MapLibreMap map, double dx, double dy, float density) {
    throw new UnsupportedOperationException();
  }

  static CameraUpdate zoomBy(MapLibreMap map, double amount, double x, double y, float density) {
    throw new UnsupportedOperationException();
  }
}
