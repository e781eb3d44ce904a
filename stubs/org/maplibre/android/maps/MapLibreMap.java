// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.maps;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.location.LocationComponent;

public final class MapLibreMap {
  private CameraPosition cameraPosition = new CameraPosition.Builder().build();

  private Style style;
  private LocationComponent locationComponent;

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
    style = new Style(builder);
    callback.onStyleLoaded(style);
  }

  public Style getStyle() {
    return style;
  }

  // Members for the style, its layers, sources and queries go below.


  // Members for the location component go below.

  public LocationComponent getLocationComponent() {
    if (locationComponent == null) locationComponent = new LocationComponent(this);
    return locationComponent;
  }
}
