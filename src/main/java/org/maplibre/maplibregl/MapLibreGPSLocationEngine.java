/*
 * Adapts LocationManager's GPS provider to the SDK's LocationEngineImpl. The listener that
 * createListener returns is the handle later passed to both request and remove.
 */
package org.maplibre.maplibregl;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import org.maplibre.android.location.engine.LocationEngineCallback;
import org.maplibre.android.location.engine.LocationEngineImpl;
import org.maplibre.android.location.engine.LocationEngineRequest;
import org.maplibre.android.location.engine.LocationEngineResult;

/** A location engine over Android's LocationManager GPS provider. */
final class MapLibreGPSLocationEngine implements LocationEngineImpl<LocationListener> {
  private final LocationManager manager;

  MapLibreGPSLocationEngine(Context context) {
    manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public LocationListener createListener(LocationEngineCallback<LocationEngineResult> callback) {
    // Each fix goes to the callback as a result holding that one location.
    return location -> callback.onSuccess(LocationEngineResult.create(location));
  }

  @Override
  public void requestLocationUpdates(LocationEngineRequest request, LocationListener listener, Looper looper) {
    // The interval is the minimum time between updates in milliseconds and the displacement the
    // minimum distance in metres. Updates arrive on the given looper.
    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), request.getDisplacement(), listener, looper);
  }

  @Override
  public void removeLocationUpdates(LocationListener listener) {
    manager.removeUpdates(listener);
  }
}
