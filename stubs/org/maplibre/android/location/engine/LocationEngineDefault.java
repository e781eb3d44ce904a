// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location.engine;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public final class LocationEngineDefault {
  public static final LocationEngineDefault INSTANCE = new LocationEngineDefault();

  private LocationEngineDefault() {}

  /** The platform's GPS provider. */
  public LocationEngine getDefaultLocationEngine(Context context) {
    LocationManager manager = context.getSystemService(LocationManager.class);
    return new LocationEngineProxy<>(new LocationEngineImpl<LocationListener>() {
      @Override
      public LocationListener createListener(LocationEngineCallback<LocationEngineResult> callback) {
        return location -> callback.onSuccess(LocationEngineResult.create(location));
      }

      @Override
      public void requestLocationUpdates(LocationEngineRequest request, LocationListener listener, Looper looper) {
        // Always uses the GPS provider and ignores the request's priority, which MapLibre's engine
        // uses when it picks a provider.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), request.getDisplacement(), listener, looper);
      }

      @Override
      public void removeLocationUpdates(LocationListener listener) {
        manager.removeUpdates(listener);
      }
    });
  }
}
