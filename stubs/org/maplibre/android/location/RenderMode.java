// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location;

public final class RenderMode {
  public static final int NORMAL = 20;
  public static final int COMPASS = 21;
  public static final int GPS = 22;

  private RenderMode() {}
}
