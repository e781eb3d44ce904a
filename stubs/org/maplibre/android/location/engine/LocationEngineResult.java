// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location.engine;

import android.location.Location;

public final class LocationEngineResult {
  private final Location location;

  private LocationEngineResult(Location location) {
    this.location = location;
  }

  public static LocationEngineResult create(Location location) {
    return new LocationEngineResult(location);
  }

  public Location getLastLocation() {
    return location;
  }
}
