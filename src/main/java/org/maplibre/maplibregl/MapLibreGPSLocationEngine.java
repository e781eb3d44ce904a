package org.maplibre.maplibregl;

import android.content.Context;
import android.location.LocationListener;
import org.maplibre.android.location.engine.LocationEngineImpl;

/** A location engine over Android's LocationManager GPS provider. */
final class MapLibreGPSLocationEngine implements LocationEngineImpl<LocationListener> {
  MapLibreGPSLocationEngine(Context context) {
    throw new UnsupportedOperationException();
  }
}
