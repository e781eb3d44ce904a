// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.maps;

import android.graphics.PointF;
import android.view.View;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.VisibleRegion;

/** Web Mercator from the camera: a 512 px world at zoom 0, the target at the padded view's centre; bearing and tilt are ignored. */
public final class Projection {
  private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137;
  private final MapLibreMap map;
  private final View view;

  Projection(MapLibreMap map, View view) {
    this.map = map;
    this.view = view;
  }

  /**
   * Unlike the SDK, which scales by the screen's pixel ratio, the world here is 512 view pixels
   * times 2^zoom at any density (zoom 1 gives 1024), so positions and meters per pixel ignore
   * density.
   */
  private double world() {
    return 512 * Math.pow(2, map.getCameraPosition().zoom);
  }

  private static double x(double longitude) {
    return (longitude + 180) / 360;
  }

  private static double y(double latitude) {
    double sin = Math.sin(Math.toRadians(latitude));
    return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
  }

  private PointF center() {
    int[] p = map.padding;
    return new PointF(p[0] + (view.getWidth() - p[0] - p[2]) / 2f, p[1] + (view.getHeight() - p[1] - p[3]) / 2f);
  }

  public PointF toScreenLocation(LatLng latLng) {
    LatLng target = map.getCameraPosition().target;
    PointF c = center();
    return new PointF((float) (c.x + (x(latLng.getLongitude()) - x(target.getLongitude())) * world()),
        (float) (c.y + (y(latLng.getLatitude()) - y(target.getLatitude())) * world()));
  }

  public LatLng fromScreenLocation(PointF point) {
    CameraPosition camera = map.getCameraPosition();
    PointF c = center();
    double mx = x(camera.target.getLongitude()) + (point.x - c.x) / world();
    double my = y(camera.target.getLatitude()) + (point.y - c.y) / world();
    return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
  }

  public VisibleRegion getVisibleRegion() {
    return new VisibleRegion(new LatLngBounds.Builder()
        .include(fromScreenLocation(new PointF(0, 0)))
        .include(fromScreenLocation(new PointF(view.getWidth(), view.getHeight())))
        .build());
  }

  public double getMetersPerPixelAtLatitude(double latitude) {
    return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE / world();
  }
}
