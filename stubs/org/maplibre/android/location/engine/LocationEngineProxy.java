// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location.engine;

public final class LocationEngineProxy<T> implements LocationEngine {
  private final LocationEngineImpl<T> engine;

  public LocationEngineProxy(LocationEngineImpl<T> engine) {
    this.engine = engine;
  }
}
