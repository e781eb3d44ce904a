/*
 * Supplies a Google Play services fused location engine, or returns null whenever that engine
 * cannot be used so the caller can fall back. A LinkageError from the API check or from building
 * the engine marks the class unusable. After that, every call returns null without touching Play
 * services. Other exceptions are logged and fail only that one call.
 */
package org.maplibre.maplibregl;

import android.content.Context;
import android.util.Log;

import org.maplibre.android.location.engine.LocationEngine;
import org.maplibre.android.location.engine.LocationEngineProxy;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GmsLocationSupport implements FusedLocationEngineProvider {

  @Deprecated
  public static final String TAG = "MapLibreGmsLocation";

  private static final GmsLocationSupport.Companion Companion = new GmsLocationSupport.Companion(null);

  /**
   * Set once a LinkageError is seen and never reset.
   */
  private volatile boolean unusable;

  private final boolean isApiCompatible() {
    try {
      GMSLocationEngine.checkApiCompatible();
      return true;
    } catch (LinkageError e) {
      this.onIncompatibleVersion(e);
      return false;
    }
  }

  private final void onIncompatibleVersion(LinkageError e) {
    this.unusable = true;
    Log.w(
        TAG,
        "incompatible play-services-location version, the plugin needs 21.0.0 or later; using the platform engine", e);
  }

  @Override
  public LocationEngine createFusedLocationEngine(Context context) {
    if (this.unusable) {
      return null;
    } else {
      try {
        // Any availability code other than SUCCESS returns null so the caller falls back to another
        // engine.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) != ConnectionResult.SUCCESS) {
          return null;
        } else {
          GMSLocationEngine engine = new GMSLocationEngine(context);
          // The compatibility check runs after the engine is built; if it fails, it sets unusable
          // and null is returned.
          return isApiCompatible() ? new LocationEngineProxy<>(engine) : null;
        }
      } catch (LinkageError e) {
        onIncompatibleVersion(e);
      } catch (Exception e) {
        Log.w(TAG, "Google Play Services location unavailable, using the platform engine", e);
      }

      return null;
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
