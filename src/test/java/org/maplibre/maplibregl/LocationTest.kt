/*
 * Robolectric tests of the map's location component. Each test opens map view 1 through the
 * example engine with my-location on, feeds GPS fixes through the shadow LocationManager, and
 * reads host-API answers and the events sent to Dart. They cover user-location events, tracking
 * and its dismissal by a drag, manual locations, the permission error and the engine chosen
 * without Play Services.
 */
package org.maplibre.maplibregl

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import io.flutter.plugin.platform.PlatformView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.maplibregl.example.ExampleEngine
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LocationTest {
  private val host = ExampleEngine()
  private val gps = shadowOf(host.context.getSystemService(LocationManager::class.java))
  private lateinit var platformView: PlatformView

  /**
   * Permissions are granted before the view is created, and the view is laid out at 800 by 600 and
   * the looper idled before the test makes its calls.
   */
  private fun open(vararg granted: String, source: PgLocationSource = PgLocationSource.PLATFORM): View {
    shadowOf(host.context as Application).grantPermissions(*granted)
    val options = PgMapOptions(PgLocationEngineProperties(1000, PgLocationPriority.HIGH_ACCURACY), source,
      styleString = "{}", trackCameraPosition = true, myLocationEnabled = true)
    return host.registry.createView(MapLibreGlPlugin.VIEW_TYPE, host.context, 1, host.codec.encodeMessage(options))
      .also { platformView = it }.view
      .also { it.layout(0, 0, 800, 600); host.idle() }
  }

  private fun map(method: String, vararg args: Any?) = host.call(host.channel("MapLibreMapHostApi", method, "1"), *args)

  private fun events(event: String) = host.sent(host.channel("MapLibreMapFlutterApi", event, "1"))

  private fun fix(lat: Double, lng: Double, at: Long = 1000) {
    // elapsedRealtimeNanos is set from the same millisecond value as time so both clocks of the
    // fix agree; idling afterwards delivers it.
    gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
      latitude = lat
      longitude = lng
      time = at
      elapsedRealtimeNanos = at * 1_000_000
    })
    host.idle()
  }

  @Test
  fun aGpsFixIsTheUserLocationAndTheLastLocation() {
    open(Manifest.permission.ACCESS_FINE_LOCATION)
    fix(48.0, 11.0)
    val event = events("mapOnUserLocationUpdated").single() as List<*>
    // Only the position and the timestamp 1000 are set in the expected event; the other fields and
    // the second element are null.
    assertEquals(listOf(PgUserLocation(PgLatLng(48.0, 11.0), null, null, null, null, null, 1000), null), event)
    assertEquals(listOf(PgLatLng(48.0, 11.0)), map("locationComponentGetLastLocation"))
    platformView.dispose()
    // A fix after dispose must send nothing, so the count stays at one.
    fix(49.0, 12.0, 3000)
    assertEquals(1, events("mapOnUserLocationUpdated").size)
  }

  @Test
  fun trackingFollowsTheFixUntilAGestureDismissesIt() {
    val view = open(Manifest.permission.ACCESS_FINE_LOCATION)
    fix(10.0, 20.0)
    // Before tracking is on, setting tracking camera options answers false; once TRACKING is set,
    // the same call answers true.
    assertEquals(listOf(false), map("locationComponentSetTrackingCameraOptions", 3.0, null))
    assertEquals(listOf(null), map("mapUpdateMyLocationTrackingMode", PgMyLocationTrackingMode.TRACKING))
    assertEquals(listOf(PgLatLng(10.0, 20.0)), (events("cameraOnIdle").last() as List<*>).map { (it as PgCameraPosition).target })
    // With 0 as the second argument, zoom 3 shows in the next idle camera; with 5.0 and 1000 the
    // fix at time 3000 moves the camera to the fix at zoom 5.
    assertEquals(listOf(true), map("locationComponentSetTrackingCameraOptions", 3.0, 0L))
    assertEquals(3.0, (events("cameraOnIdle").last() as List<*>).map { (it as PgCameraPosition).zoom }.single(), 0.0)
    assertEquals(listOf(true), map("locationComponentSetTrackingCameraOptions", 5.0, 1000L))
    fix(10.0, 21.0, 3000)
    assertEquals(listOf(PgCameraPosition(0.0, PgLatLng(10.0, 21.0), 0.0, 5.0)), events("cameraOnIdle").last())
    val t = SystemClock.uptimeMillis()
    // A horizontal drag from x 100 to 300 is a pan gesture, which dismisses tracking once and
    // switches the mode from TRACKING to NONE.
    for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100f, 0))
    }
    assertEquals(1, events("mapOnCameraTrackingDismissed").size)
    assertEquals(listOf(listOf(PgMyLocationTrackingMode.TRACKING), listOf(PgMyLocationTrackingMode.NONE)),
      events("mapOnCameraTrackingChanged"))
  }

  @Test
  fun aManualLocationIsShownAndReadBack() {
    open(Manifest.permission.ACCESS_FINE_LOCATION, source = PgLocationSource.MANUAL)
    // With the MANUAL source this GPS fix is not reported, so the only user-location event below
    // comes from the manual update.
    fix(1.0, 1.0)
    assertEquals(listOf(null), map("locationComponentSetManualLocation", PgManualLocationUpdate(PgLatLng(5.0, 6.0), timestamp = 7)))
    assertEquals(listOf(listOf(PgUserLocation(PgLatLng(5.0, 6.0), null, null, null, null, null, 7), null)),
      events("mapOnUserLocationUpdated"))
    assertEquals(listOf(PgLatLng(5.0, 6.0)), map("locationComponentGetLastLocation"))
    // Turning my-location off makes the next manual update answer an error and send no event.
    map("mapUpdate", PgMapOptions(myLocationEnabled = false))
    assertEquals(listOf("error", "my location is not enabled"), map("locationComponentSetManualLocation", PgManualLocationUpdate(PgLatLng(1.0, 2.0)))!!.take(2))
    assertEquals(1, events("mapOnUserLocationUpdated").size)
  }

  @Test
  fun withoutThePermissionMyLocationAnswersAnErrorUntilGranted() {
    open()
    val error = map("locationComponentGetLastLocation")!!
    assertEquals(listOf("error", "my location needs the ACCESS_FINE_LOCATION permission"), error.take(2))
    shadowOf(host.context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    // Once the permission is granted, the call answers null because no fix has arrived yet; the
    // next fix becomes the answer.
    assertEquals(listOf(null), map("locationComponentGetLastLocation"))
    fix(3.0, 4.0)
    assertEquals(listOf(PgLatLng(3.0, 4.0)), map("locationComponentGetLastLocation"))
  }

  @Test
  fun withoutPlayServicesHighAccuracyChoosesThePlatformEngine() {
    // Runs GMSLocationEngine.checkApiCompatible before opening; the test then expects
    // GmsLocationSupport's log to say the platform engine was chosen for HIGH_ACCURACY.
    GMSLocationEngine.checkApiCompatible()
    open(Manifest.permission.ACCESS_FINE_LOCATION)
    assertTrue(ShadowLog.getLogsForTag(GmsLocationSupport.TAG).any { "using the platform engine" in it.msg })
  }
}
