// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location.engine;

import android.os.Looper;

public interface LocationEngine {
  void requestLocationUpdates(LocationEngineRequest request, LocationEngineCallback<LocationEngineResult> callback, Looper looper);

  void removeLocationUpdates(LocationEngineCallback<LocationEngineResult> callback);
}
