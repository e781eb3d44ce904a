// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

/** Computes the camera position an update leads to from the map's current one. */
public interface CameraUpdate {
  CameraPosition getCameraPosition(MapLibreMap map);
}
