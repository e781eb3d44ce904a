// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.offline;

import org.maplibre.android.geometry.LatLngBounds;

/** A region as the tiles of a style over bounds, from one zoom level to another. */
public final class OfflineTilePyramidRegionDefinition {
  private static final double MAX_LATITUDE = 85.05112878;

  private final String styleURL;
  private final LatLngBounds bounds;
  private final double minZoom;
  private final double maxZoom;
  private final double pixelRatio;

  public OfflineTilePyramidRegionDefinition(
      String styleURL, LatLngBounds bounds, double minZoom, double maxZoom, double pixelRatio) {
    this.styleURL = styleURL;
    this.bounds = bounds;
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
    this.pixelRatio = pixelRatio;
  }

  public String getStyleURL() {
    return styleURL;
  }

  public LatLngBounds getBounds() {
    return bounds;
  }

  public double getMinZoom() {
    return minZoom;
  }

  public double getMaxZoom() {
    return maxZoom;
  }

  public double getPixelRatio() {
    return pixelRatio;
  }

  /** The slippy-map tiles the bounds touch at each whole zoom level in range. */
  long tileCount() {
    long count = 0;
    for (int z = (int) minZoom; z <= (int) maxZoom; z++) {
      long columns = tile((bounds.longitudeEast + 180) / 360, z) - tile((bounds.longitudeWest + 180) / 360, z) + 1;
      count += columns * (tile(y(bounds.latitudeSouth), z) - tile(y(bounds.latitudeNorth), z) + 1);
    }
    return count;
  }

  private static double y(double latitude) {
    double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
    return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
  }

  private static long tile(double fraction, int zoom) {
    long n = 1L << zoom;
    return Math.min(n - 1, Math.max(0, (long) Math.floor(fraction * n)));
  }
}
