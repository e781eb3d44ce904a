/*
 * Adapts Play services' fused location provider to the SDK's LocationEngineImpl. createListener
 * wraps the SDK callback in a LocationCallback, and that same object is what request and remove
 * hand to the client. Removal therefore needs the instance that was registered. checkApiCompatible
 * lets a caller test beforehand whether the loaded client type is the interface form this code is
 * compiled against.
 */
package org.maplibre.maplibregl;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import org.maplibre.android.location.engine.LocationEngineCallback;
import org.maplibre.android.location.engine.LocationEngineImpl;
import org.maplibre.android.location.engine.LocationEngineRequest;
import org.maplibre.android.location.engine.LocationEngineResult;

/** A location engine over Play services' fused location provider. */
final class GMSLocationEngine implements LocationEngineImpl<LocationCallback> {
  /** Play services' priorities, indexed by LocationEngineRequest's. */
  private static final int[] PRIORITIES = {Priority.PRIORITY_HIGH_ACCURACY,
      Priority.PRIORITY_BALANCED_POWER_ACCURACY, Priority.PRIORITY_LOW_POWER, Priority.PRIORITY_PASSIVE};

  private final FusedLocationProviderClient client;

  GMSLocationEngine(Context context) {
    client = LocationServices.getFusedLocationProviderClient(context);
  }

  /** 21.0.0 made the client an interface (and added LocationRequest.Builder): calls on an older class fail to link. */
  static void checkApiCompatible() {
    // A reflective check: it needs no call on the client, so it runs even where such a call would
    // fail to link.
    if (!FusedLocationProviderClient.class.isInterface()) {
      throw new IncompatibleClassChangeError("FusedLocationProviderClient is a class before play-services-location 21.0.0");
    }
  }

  @Override
  public LocationCallback createListener(LocationEngineCallback<LocationEngineResult> callback) {
    return new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult result) {
        // Only the last location of each batch reaches the callback.
        callback.onSuccess(LocationEngineResult.create(result.getLastLocation()));
      }
    };
  }

  @Override
  public void requestLocationUpdates(LocationEngineRequest request, LocationCallback listener, Looper looper) {
    // The request's priority indexes PRIORITIES, so a priority outside 0 to 3 throws
    // ArrayIndexOutOfBoundsException. The interval and the displacement become the builder's
    // interval and minimum update distance.
    client.requestLocationUpdates(new LocationRequest.Builder(PRIORITIES[request.getPriority()], request.getInterval())
        .setMinUpdateDistanceMeters(request.getDisplacement()).build(), listener, looper);
  }

  @Override
  public void removeLocationUpdates(LocationCallback listener) {
    client.removeLocationUpdates(listener);
  }
}
