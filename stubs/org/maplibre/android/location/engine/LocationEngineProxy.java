// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location.engine;

import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public final class LocationEngineProxy<T> implements LocationEngine {
  private final LocationEngineImpl<T> engine;
  private final Map<LocationEngineCallback<LocationEngineResult>, T> listeners = new HashMap<>();

  public LocationEngineProxy(LocationEngineImpl<T> engine) {
    this.engine = engine;
  }

  @Override
  public void requestLocationUpdates(LocationEngineRequest request, LocationEngineCallback<LocationEngineResult> callback, Looper looper) {
    engine.requestLocationUpdates(request, listeners.computeIfAbsent(callback, engine::createListener), looper);
  }

  @Override
  public void removeLocationUpdates(LocationEngineCallback<LocationEngineResult> callback) {
    T listener = listeners.remove(callback);
    if (listener != null) engine.removeLocationUpdates(listener);
  }
}
