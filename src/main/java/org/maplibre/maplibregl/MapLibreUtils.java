/*
 * Static helper that returns the MapLibre singleton obtained for a given Android context.
 */
package org.maplibre.maplibregl;

import android.content.Context;
import org.maplibre.android.MapLibre;

final class MapLibreUtils {
  private MapLibreUtils() {}

  static MapLibre getMapLibre(Context context) {
    return MapLibre.getInstance(context);
  }
}
