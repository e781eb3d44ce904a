package org.maplibre.maplibregl.example

import android.app.Application
import android.location.Location
import android.location.LocationManager
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.maplibregl.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the plug-in as a Flutter app would and prints what it answers and sends. */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
  private val engine = ExampleEngine()

  private fun global(method: String, vararg args: Any?) =
    println("$method${args.toList()} -> ${engine.global(method, *args)}")

  @Test
  fun run() {
    global("preWarm")
    global("getOfflineDatabasePath")
    global("setMaximumAmbientCacheSize", -1L)
  }

  private fun mapCall(method: String, vararg args: Any?) =
    println("$method${args.toList()} -> ${engine.call(engine.channel("MapLibreMapHostApi", method, "1"), *args)}")

  @Test
  fun location() {
    shadowOf(engine.context as Application).grantPermissions("android.permission.ACCESS_FINE_LOCATION")
    val options = PgMapOptions(PgLocationEngineProperties(1000, PgLocationPriority.HIGH_ACCURACY), styleString = "{}", myLocationEnabled = true)
    engine.registry.createView(MapLibreGlPlugin.VIEW_TYPE, engine.context, 1, engine.codec.encodeMessage(options))
    engine.idle()
    val gps = shadowOf(engine.context.getSystemService(LocationManager::class.java))
    gps.simulateLocation(Location("gps").apply { latitude = 48.1; longitude = 11.6 })
    engine.idle()
    mapCall("locationComponentGetLastLocation")
    mapCall("mapUpdateMyLocationTrackingMode", PgMyLocationTrackingMode.TRACKING)
    for (e in listOf("mapOnUserLocationUpdated", "mapOnCameraTrackingChanged"))
      println("$e: ${engine.sent(engine.channel("MapLibreMapFlutterApi", e, "1"))}")
  }
}
