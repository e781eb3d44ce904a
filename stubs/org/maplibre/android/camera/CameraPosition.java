// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

public final class CameraPosition {
  public final LatLng target;
  public final double zoom;
  public final double tilt;
  public final double bearing;

  CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
    this.target = target;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
  }

  public static final class Builder {
    private LatLng target = new LatLng(0, 0);
    private double zoom, tilt, bearing;

    public Builder target(LatLng target) {
      this.target = target;
      return this;
    }

    public Builder zoom(double zoom) {
      this.zoom = zoom;
      return this;
    }

    /**
     * Stored as given, like bearing below; the SDK's builder clamps tilt and wraps bearing into
     * [0, 360).
     */
    public Builder tilt(double tilt) {
      this.tilt = tilt;
      return this;
    }

    public Builder bearing(double bearing) {
      this.bearing = bearing;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom, tilt, bearing);
    }
  }
}
