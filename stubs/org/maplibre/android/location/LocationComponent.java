// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location;

import android.location.Location;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.location.engine.LocationEngine;
import org.maplibre.android.location.engine.LocationEngineCallback;
import org.maplibre.android.location.engine.LocationEngineRequest;
import org.maplibre.android.location.engine.LocationEngineResult;
import org.maplibre.android.maps.MapLibreMap;

/**
 * Keeps the last location from its engine (or a forced one) and the modes it is told; draws nothing. In a
 * tracking mode the camera follows the location until a gesture moves it.
 */
public final class LocationComponent {
  private final MapLibreMap map;
  private final List<OnLocationUpdateListener> locationListeners = new ArrayList<>();
  private final List<OnCameraTrackingChangedListener> trackingListeners = new ArrayList<>();
  private final LocationEngineCallback<LocationEngineResult> callback = result -> forceLocationUpdate(result.getLastLocation());
  private LocationEngine engine;
  private LocationEngineRequest request = new LocationEngineRequest.Builder(1000).build();
  private LocationComponentOptions options;
  private boolean enabled;
  private Location lastLocation;
  private int cameraMode = CameraMode.NONE;
  private int renderMode = RenderMode.NORMAL;
  /** The zoom of a tracking zoom still running, which a location update moving the camera keeps. */
  private Double trackingZoom;

  public LocationComponent(MapLibreMap map) {
    this.map = map;
    map.addOnCameraMoveStartedListener(reason -> {
      if (reason != MapLibreMap.OnCameraMoveStartedListener.REASON_API_GESTURE || cameraMode == CameraMode.NONE) return;
      for (OnCameraTrackingChangedListener listener : trackingListeners) listener.onCameraTrackingDismissed();
      setCameraMode(CameraMode.NONE);
    });
  }

  /**
   * MapLibre also installs its default location engine here unless told not to; this stub only
   * keeps the options, so no updates arrive until setLocationEngine is called.
   */
  public void activateLocationComponent(LocationComponentActivationOptions activation) {
    options = activation.options;
  }

  public void applyStyle(LocationComponentOptions options) {
    this.options = options;
  }

  public void setLocationComponentEnabled(boolean enabled) {
    // MapLibre throws when the component was never activated; this stub enables without that
    // check.
    if (this.enabled != enabled) listen(this.enabled = enabled);
  }

  public void setLocationEngine(LocationEngine engine) {
    listen(false);
    this.engine = engine;
    listen(enabled);
  }

  public void setLocationEngineRequest(LocationEngineRequest request) {
    this.request = request;
    listen(enabled);
  }

  private void listen(boolean on) {
    if (engine == null) return;
    if (on) engine.requestLocationUpdates(request, callback, Looper.getMainLooper());
    else engine.removeLocationUpdates(callback);
  }

  public void forceLocationUpdate(Location location) {
    lastLocation = location;
    for (OnLocationUpdateListener listener : locationListeners) listener.onLocationUpdate(location);
    follow();
  }

  public Location getLastKnownLocation() {
    return lastLocation;
  }

  public void setCameraMode(int mode) {
    if (cameraMode == mode) return;
    cameraMode = mode;
    for (OnCameraTrackingChangedListener listener : trackingListeners) listener.onCameraTrackingChanged(mode);
    follow();
  }

  private void follow() {
    if (cameraMode == CameraMode.NONE || lastLocation == null) return;
    LatLng at = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    map.moveCamera(trackingZoom == null ? CameraUpdateFactory.newLatLng(at) : CameraUpdateFactory.newLatLngZoom(at, trackingZoom), null);
  }

  /** Zooms the camera while it tracks; without tracking nothing moves. */
  public void zoomWhileTracking(double zoom, long durationMs) {
    if (cameraMode == CameraMode.NONE) return;
    trackingZoom = zoom;
    map.animateCamera(CameraUpdateFactory.zoomTo(zoom), (int) durationMs, new MapLibreMap.CancelableCallback() {
      @Override
      public void onCancel() {
        trackingZoom = null;
      }

      @Override
      public void onFinish() {
        trackingZoom = null;
      }
    });
  }

  public void setRenderMode(int mode) {
    renderMode = mode;
  }

  public void addOnLocationUpdateListener(OnLocationUpdateListener listener) {
    locationListeners.add(listener);
  }

  public void addOnCameraTrackingChangedListener(OnCameraTrackingChangedListener listener) {
    trackingListeners.add(listener);
  }

  public interface OnLocationUpdateListener {
    void onLocationUpdate(Location location);
  }

  public interface OnCameraTrackingChangedListener {
    void onCameraTrackingDismissed();

    void onCameraTrackingChanged(int currentMode);
  }
}
