// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location;

import org.maplibre.android.location.engine.LocationEngine;
import org.maplibre.android.location.engine.LocationEngineRequest;

import org.maplibre.android.maps.MapLibreMap;

public final class LocationComponent {
  private final MapLibreMap map;

  public LocationComponent(MapLibreMap map) {
    this.map = map;
  }

  public void setLocationEngine(LocationEngine engine) {
    throw new UnsupportedOperationException();
  }

  public void setLocationEngineRequest(LocationEngineRequest request) {
    throw new UnsupportedOperationException();
  }
}
