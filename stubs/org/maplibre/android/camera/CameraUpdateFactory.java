// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

public final class CameraUpdateFactory {
  private CameraUpdateFactory() {}

  private static CameraPosition.Builder from(CameraPosition c) {
    return new CameraPosition.Builder().target(c.target).zoom(c.zoom).tilt(c.tilt).bearing(c.bearing);
  }

  public static CameraUpdate newCameraPosition(CameraPosition position) {
    return map -> position;
  }

  public static CameraUpdate newLatLng(LatLng latLng) {
    return map -> from(map.getCameraPosition()).target(latLng).build();
  }

  public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
    return map -> from(map.getCameraPosition()).target(latLng).zoom(zoom).build();
  }

  public static CameraUpdate zoomBy(double amount) {
    return map -> from(map.getCameraPosition()).zoom(map.getCameraPosition().zoom + amount).build();
  }

  public static CameraUpdate zoomIn() {
    return zoomBy(1);
  }

  public static CameraUpdate zoomOut() {
    return zoomBy(-1);
  }

  public static CameraUpdate zoomTo(double zoom) {
    return map -> from(map.getCameraPosition()).zoom(zoom).build();
  }

  /**
   * With this stub's builder the bearing is not wrapped into [0, 360) as the SDK does.
   */
  public static CameraUpdate bearingTo(double bearing) {
    return map -> from(map.getCameraPosition()).bearing(bearing).build();
  }

  public static CameraUpdate tiltTo(double tilt) {
    return map -> from(map.getCameraPosition()).tilt(tilt).build();
  }
}
