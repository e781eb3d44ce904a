// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android;

import android.content.Context;

public final class MapLibre {
  private static MapLibre instance;
  private final Context context;

  private MapLibre(Context context) {
    this.context = context.getApplicationContext();
  }

  public static synchronized MapLibre getInstance(Context context) {
    if (instance == null) instance = new MapLibre(context);
    return instance;
  }

  public static Context getApplicationContext() {
    return instance.context;
  }
}
