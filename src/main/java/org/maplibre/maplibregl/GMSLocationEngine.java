package org.maplibre.maplibregl;

import android.content.Context;
import com.google.android.gms.location.LocationCallback;
import org.maplibre.android.location.engine.LocationEngineImpl;

/** A location engine over Play services' fused location provider. */
final class GMSLocationEngine implements LocationEngineImpl<LocationCallback> {
  GMSLocationEngine(Context context) {
    throw new UnsupportedOperationException();
  }

  static void checkApiCompatible() {
    throw new UnsupportedOperationException();
  }
}
