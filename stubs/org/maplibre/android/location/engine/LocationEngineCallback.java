// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location.engine;

public interface LocationEngineCallback<T> {
  void onSuccess(T result);
}
