package org.maplibre.maplibregl

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.location.engine.LocationEngineRequest
import org.maplibre.maplibregl.example.ExampleEngine
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LocationTest {
  private val host = ExampleEngine()

  private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
    latitude = lat
    longitude = lng
    time = 1000
  }

  @Test
  fun withoutPlayServicesHighAccuracyChoosesThePlatformGpsEngine() {
    GMSLocationEngine.checkApiCompatible()
    val factory = LocationEngineFactory()
    factory.initLocationComponent(host.context, null, LocationEngineRequest.Builder(1000).build())
    val engine = factory.getLocationEngine(host.context)
    assertTrue(ShadowLog.getLogsForTag(GmsLocationSupport.TAG).any { it.msg.contains("using the platform engine") })
    val seen = mutableListOf<Location>()
    engine.requestLocationUpdates(LocationEngineRequest.Builder(0).build(), { seen += it.lastLocation }, Looper.getMainLooper())
    val fix = fix(1.0, 2.0)
    shadowOf(host.context.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    host.idle()
    assertEquals(listOf(fix), seen)
  }
}
