// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location.engine;

import android.os.Looper;

/** A platform's engine; its listener type T carries the updates to one callback. */
public interface LocationEngineImpl<T> {
  T createListener(LocationEngineCallback<LocationEngineResult> callback);

  void requestLocationUpdates(LocationEngineRequest request, T listener, Looper looper);

  void removeLocationUpdates(T listener);
}
