/*
 * Drives the plug-in the way a Dart client would, under Robolectric, and prints each call with its
 * decoded reply so the output can be read or compared. Each test gets a fresh ExampleEngine, sends
 * messages on pigeon channels and idles the main looper so that replies and events arrive. The map
 * tests first create a platform view through the registry from encoded PgMapOptions and give it a
 * size. They then call per-map methods on channels suffixed with that view's id. Events the
 * plug-in sends back to Dart are read afterwards from the messenger's record of sent messages.
 */
package org.maplibre.maplibregl.example

import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.MotionEvent.obtain
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.maplibregl.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the plug-in as a Flutter app would and prints what it answers and sends. */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
  /**
   * JUnit makes a new test instance for each test method, so each test attaches the plug-in to its
   * own engine and messenger.
   */
  private val engine = ExampleEngine()

  /**
   * Prints the method, its arguments and the reply list. A null reply means that no answer had
   * arrived once the looper went idle.
   */
  private fun global(method: String, vararg args: Any?) =
    println("$method${args.toList()} -> ${engine.global(method, *args)}")

  @Test
  fun run() {
    // A call with no arguments sends a null message rather than an empty list.
    global("preWarm")
    global("getOfflineDatabasePath")
    global("setMaximumAmbientCacheSize", -1L)
  }

  @Test
  fun offline() {
    // A region definition as downloadOfflineRegion receives it: bounds as two corner pairs, a zoom
    // range, a style URL and a pixel ratio.
    val region = mapOf("bounds" to listOf(listOf(0.0, 0.0), listOf(10.0, 10.0)), "minZoom" to 0.0, "maxZoom" to 1.0,
      "styleURL" to "https://tiles.test/style.json", "pixelRatio" to 2.0)
    global("setHttpHeaders", mapOf("X-Key" to "k"))
    global("setOfflineMaxConcurrentRequests", 8L, 2L)
    global("setOfflineTileCountLimit", 100L)
    global("downloadOfflineRegion", 5L, region, mapOf("name" to "a"))
    global("pauseOfflineRegionDownload", 1L)
    global("getOfflineRegionStatus", 1L)
    global("resumeOfflineRegionDownload", 1L)
    // Advances the main looper's clock by one second, so download work scheduled with a delay runs
    // before the sent events are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    for (event in listOf("Started", "Progress", "Success")) {
      // Each download event channel is read separately to show what, if anything, the plug-in sent
      // on it.
      println("onDownload$event -> ${engine.sent("dev.flutter.pigeon.maplibre_gl.MapLibreOfflineDownloadFlutterApi.onDownload$event")}")
    }
    global("updateOfflineRegionMetadata", 1L, mapOf("name" to "b"))
    global("getListOfRegions")
    val saved = java.io.File(engine.context.cacheDir, "saved.db")
    // Copies the offline database into the cache directory, overwriting any earlier copy, so that
    // merge and install get a real file that is not the live database.
    java.io.File(engine.context.filesDir, "mbgl-offline.db").copyTo(saved, true)
    global("mergeOfflineRegions", saved.path)
    global("installOfflineMapTiles", saved.path)
    global("getListOfRegions")
    // A path that does not exist, to print how the synchronous install reports a failure.
    global("installOfflineMapTiles", "/no/such/tiles.db")
    global("setOffline", true)
    global("setOffline", false)
    global("clearAmbientCache")
    global("deleteOfflineRegion", 1L)
    global("getOfflineRegionStatus", 1L)
    global("resetOfflineDatabase")
  }

  /**
   * The suffix "0" matches the view id that map() creates its view with. contentDeepToString
   * prints array replies by their content rather than by their identity.
   */
  private fun map(method: String, vararg a: Any?) = engine.call(engine.channel("MapLibreMapHostApi", method, "0"), *a)
    .let { println("$method${a.contentDeepToString()} -> ${it?.toTypedArray()?.contentDeepToString()}") }

  @Test
  fun map() {
    // trackCameraPosition is set so that camera move and idle events carry a position.
    val view = engine.registry.createView(MapLibreGlPlugin.VIEW_TYPE, engine.context, 0,
      engine.codec.encodeMessage(PgMapOptions(styleString = "{}", trackCameraPosition = true))).view
    // Gives the view 800 by 600 pixels, so that projections and the later touch points have a
    // screen to work on.
    view.layout(0, 0, 800, 600)
    map("mapQueryCameraPosition")
    map("mapWaitForMap")
    val p = PgLatLng(48.0, 11.0)
    // Each update is applied with cameraMove and the position is read back after it. The last
    // update has a NaN latitude, which the controller answers with INVALID_ARGUMENT before the
    // camera moves.
    listOf(PgCameraUpdateNewCameraPosition(PgCameraPosition(0.0, p, 0.0, 3.0)), PgCameraUpdateNewLatLng(p),
      PgCameraUpdateNewLatLngZoom(p, 5.0), PgCameraUpdateScrollBy(100.0, 0.0), PgCameraUpdateZoomBy(1.0, PgScreenPoint(0.0, 0.0)),
      PgCameraUpdateZoomIn(), PgCameraUpdateZoomOut(), PgCameraUpdateZoomTo(4.0), PgCameraUpdateBearingTo(30.0), PgCameraUpdateTiltTo(20.0),
      PgCameraUpdateNewLatLngBounds(PgLatLngBounds(PgLatLng(47.0, 10.0), p), PgEdgeInsets(10.0, 10.0, 10.0, 10.0)),
      PgCameraUpdateNewLatLng(PgLatLng(Double.NaN, 0.0))).forEach { map("cameraMove", it); map("mapQueryCameraPosition") }
    map("mapToScreenLocation", 47.5, 10.5)
    map("mapToLatLng", 400.0, 300.0)
    map("mapToScreenLocationBatch", doubleArrayOf(48.0, 11.0, 47.0, 10.0))
    map("mapGetVisibleRegion")
    map("mapGetMetersPerPixelAtLatitude", 48.0)
    // The obtain arguments are down time, event time, action, x, y and meta state. Action 0 at 0
    // ms and action 1 at 50 ms at the same point make a tap.
    view.dispatchTouchEvent(obtain(0, 0, 0, 100f, 100f, 0))
    view.dispatchTouchEvent(obtain(0, 50, 1, 100f, 100f, 0))
    engine.idle()
    // Prints each channel the plug-in has sent to, once per channel.
    engine.messenger.sentChannels().distinct().forEach { println("$it: ${engine.sent(it)}") }
  }

  @Test
  fun style() {
    val options = engine.codec.encodeMessage(PgMapOptions(styleString = """{"version":8,"sources":{},"layers":[]}"""))
    val view = engine.registry.createView(MapLibreGlPlugin.VIEW_TYPE, engine.context, 1, options).view
    view.layout(0, 0, 800, 600)
    // This local map shadows the class's helper. It uses suffix "1" for this view and prints
    // byte-array replies as their size, so the snapshot shows up as a length.
    fun map(method: String, vararg args: Any?) =
      println("$method${args.toList()} -> ${engine.call(engine.channel("MapLibreMapHostApi", method, "1"), *args)?.map { (it as? ByteArray)?.size ?: it }}")
    map("mapWaitForMap")
    map("sourceAddGeoJson", "places", """{"type":"Feature","id":7,"geometry":{"type":"Point","coordinates":[0,0]}}""")
    // Adds the same layer id twice to print what a second add of an existing id answers.
    for (id in listOf("dots", "dots")) map("circleLayerAdd", "places", id, null, null, 0.0, 9.0, "[\"has\",\"kind\"]", true, mapOf("circle-radius" to 6L))
    map("styleGetLayerIds")
    map("styleGetLayerProperties", "dots")
    map("mapSetLayerFilter", "dots", "null")
    map("mapQueryRenderedFeaturesAtPoint", 400.0, 300.0, listOf("dots"), null)
    // A down and an up at the view's centre. Idling afterwards lets the click reach the
    // controller's listeners.
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 400f, 300f, 0))
    engine.idle()
    println("featureOnTap -> ${engine.sent(engine.channel("MapLibreMapFlutterApi", "featureOnTap", "1"))}")
    map("mapTakeSnapshot", 64L, 32L)
  }

  private fun mapCall(method: String, vararg args: Any?) =
    println("$method${args.toList()} -> ${engine.call(engine.channel("MapLibreMapHostApi", method, "1"), *args)}")

  @Test
  fun location() {
    // Granting fine location lets the controller activate my location instead of throwing a
    // SecurityException.
    shadowOf(engine.context as Application).grantPermissions("android.permission.ACCESS_FINE_LOCATION")
    // The location engine properties are the first positional parameter, so the other options are
    // named.
    val options = PgMapOptions(PgLocationEngineProperties(1000, PgLocationPriority.HIGH_ACCURACY), styleString = "{}", myLocationEnabled = true)
    engine.registry.createView(MapLibreGlPlugin.VIEW_TYPE, engine.context, 1, engine.codec.encodeMessage(options))
    engine.idle()
    val gps = shadowOf(engine.context.getSystemService(LocationManager::class.java))
    // Feeds a GPS fix through the shadow LocationManager. Idling then delivers it to the
    // registered listener.
    gps.simulateLocation(Location("gps").apply { latitude = 48.1; longitude = 11.6 })
    engine.idle()
    mapCall("locationComponentGetLastLocation")
    mapCall("mapUpdateMyLocationTrackingMode", PgMyLocationTrackingMode.TRACKING)
    for (e in listOf("mapOnUserLocationUpdated", "mapOnCameraTrackingChanged"))
      println("$e: ${engine.sent(engine.channel("MapLibreMapFlutterApi", e, "1"))}")
  }
}
