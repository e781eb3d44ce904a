// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location.engine;

import android.content.Context;

public final class LocationEngineDefault {
  public static final LocationEngineDefault INSTANCE = new LocationEngineDefault();

  private LocationEngineDefault() {}

  public LocationEngine getDefaultLocationEngine(Context context) {
    throw new UnsupportedOperationException();
  }
}
