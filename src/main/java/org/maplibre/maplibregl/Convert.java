/*
 * Turns logical-pixel values from Dart into device pixels and into SDK camera updates. Scroll and
 * zoom read the current camera target and project it to a screen point. They shift that point in
 * device pixels, then project back to a position for the new camera.
 */
package org.maplibre.maplibregl;

import android.graphics.PointF;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.Projection;

/** Conversions that need screen units: logical values are scaled by the display density. */
final class Convert {
  private Convert() {}

  static int toPixels(double logical, float density) {
    // Rounds to the nearest pixel. For example, 10 logical pixels at density 2.625 give 26.25,
    // which becomes 26.
    return (int) Math.round(logical * density);
  }

  static CameraUpdate toBoundsCameraUpdate(MapLibreMap map, LatLngBounds bounds, double left, double top,
      double right, double bottom, float density) {
    // The padding array is left, top, right, bottom. The camera is computed from the map as it is
    // at this call, so it fits the bounds for the current view size.
    return CameraUpdateFactory.newCameraPosition(map.getCameraForLatLngBounds(bounds, new int[] {
        toPixels(left, density), toPixels(top, density), toPixels(right, density), toPixels(bottom, density)}));
  }

  /** Moves the target by dx, dy on the screen. */
  static CameraUpdate scrollBy(MapLibreMap map, double dx, double dy, float density) {
    Projection projection = map.getProjection();
    PointF target = projection.toScreenLocation(map.getCameraPosition().target);
    target.offset((float) (dx * density), (float) (dy * density));
    return CameraUpdateFactory.newLatLng(projection.fromScreenLocation(target));
  }

  /** Zooms so that the place under the focus point x, y stays there. */
  static CameraUpdate zoomBy(MapLibreMap map, double amount, double x, double y, float density) {
    Projection projection = map.getProjection();
    PointF target = projection.toScreenLocation(map.getCameraPosition().target);
    double scale = Math.pow(2, amount), fx = x * density, fy = y * density;
    // The new target keeps the focus fixed on screen. For example, with the focus at 100, the
    // target at 300 and amount 1, the scale is 2 and the new target is 100 + 200 / 2 = 200.
    target.set((float) (fx + (target.x - fx) / scale), (float) (fy + (target.y - fy) / scale));
    return CameraUpdateFactory.newLatLngZoom(projection.fromScreenLocation(target), map.getCameraPosition().zoom + amount);
  }
}
