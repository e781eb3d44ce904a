// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location;

public final class CameraMode {
  public static final int NONE = 10;
  public static final int TRACKING = 11;
  public static final int TRACKING_COMPASS = 12;
  public static final int TRACKING_GPS = 13;

  private CameraMode() {}
}
