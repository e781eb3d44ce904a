/*
 * Robolectric tests of the map host API on platform view 1, laid out at 800 by 600 so screen
 * conversions have a size. Calls go over the MapLibreMapHostApi channels with suffix 1 and answer
 * a one-element list on success or [code, message, details] on error. Events are read back from
 * the MapLibreMapFlutterApi channels. The tests cover readiness and disposal, options, each camera
 * update, animations, coordinate conversion, bounds, insets and the gesture and camera events.
 */
package org.maplibre.maplibregl

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.maplibregl.example.ExampleEngine
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MapTest {
  private val host = ExampleEngine()
  private lateinit var view: View

  private fun open(options: PgMapOptions = PgMapOptions(styleString = "https://example.com/style.json")) =
    host.registry.createView(MapLibreGlPlugin.VIEW_TYPE, host.context, 1, host.codec.encodeMessage(options))
      .also { view = it.view.apply { layout(0, 0, 800, 600) } }

  /**
   * Waits for the map so that later calls do not answer MAP_NOT_READY.
   */
  private fun ready(options: PgMapOptions = PgMapOptions()) = open(options).also { map("mapWaitForMap") }

  private fun channel(method: String) = host.channel("MapLibreMapHostApi", method, "1")
  private fun map(method: String, vararg args: Any?) = host.call(channel(method), *args)
  /**
   * single() throws on a three-element error reply, so an error fails the test here.
   */
  private fun value(method: String, vararg args: Any?) = map(method, *args)!!.single()
  private fun events(event: String) = host.sent(host.channel("MapLibreMapFlutterApi", event, "1"))
  private fun camera() = value("mapQueryCameraPosition") as PgCameraPosition

  private fun assertNear(expected: List<Double>, actual: List<Double>) =
    expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 1e-3) }

  private fun assertCamera(bearing: Double, lat: Double, lng: Double, tilt: Double, zoom: Double) =
    camera().let { assertNear(listOf(bearing, lat, lng, tilt, zoom), listOf(it.bearing, it.target.latitude, it.target.longitude, it.tilt, it.zoom)) }

  private fun screen(lat: Double, lng: Double) = (value("mapToScreenLocation", lat, lng) as PgScreenPoint).let { listOf(it.x, it.y) }

  /**
   * Sends one down, an optional move 10 ms later and an up after ms: the default 50 ms acts as a
   * tap, ms = 1000 as a long press and a different toX as a horizontal drag.
   */
  private fun touch(x: Float, y: Float, toX: Float = x, ms: Long = 50) {
    val down = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
    if (toX != x) view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, toX, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, toX, y, 0))
    host.idle()
  }

  @Test
  fun aMapAnswersOnceReadyLoadsItsStyleAndLetsGo() {
    val platformView = open()
    assertEquals(listOf("MAP_NOT_READY", "Map is not ready (activity may have been recreated)", null), map("mapQueryCameraPosition"))
    assertEquals(listOf(null), map("mapWaitForMap"))
    assertEquals(1, events("mapOnStyleLoaded").size)
    platformView.dispose()
    assertEquals(false, host.messenger.hasHandler(channel("mapWaitForMap")))
    val replies = mutableListOf<Any?>()
    val early = open()
    host.messenger.call(channel("mapWaitForMap"), null, host.codec) { replies.add(it) }
    early.dispose()
    host.idle()
    assertEquals(listOf(listOf("MAP_NOT_READY", "The map was disposed before it was ready.", null)), replies)
  }

  @Test
  fun optionsReachTheMap() {
    ready()
    val options = PgMapOptions(trackCameraPosition = true, minMaxZoomPreference = PgMinMaxZoomPreference(3.0, 5.0),
      scrollGesturesEnabled = false, cameraTargetBounds = PgCameraTargetBounds(PgLatLngBounds(PgLatLng(0.0, 0.0), PgLatLng(10.0, 10.0))))
    // With trackCameraPosition on, mapUpdate answers the current camera position; with it off, it
    // answers null.
    assertEquals(PgCameraPosition(0.0, PgLatLng(0.0, 0.0), 0.0, 0.0), value("mapUpdate", options))
    map("cameraMove", PgCameraUpdateNewLatLngZoom(PgLatLng(20.0, -20.0), 9.0))
    // The target (20, -20) at zoom 9 is clamped into the target bounds and the zoom range 3 to 5,
    // giving (10, 0) at zoom 5.
    assertCamera(0.0, 10.0, 0.0, 0.0, 5.0)
    touch(400f, 300f, toX = 200f)
    // With scroll gestures off, the drag leaves the camera where it was.
    assertCamera(0.0, 10.0, 0.0, 0.0, 5.0)
    assertEquals(null, value("mapUpdate", PgMapOptions(trackCameraPosition = false)))
  }

  @Test
  fun eachUpdateTypeMovesTheCamera() {
    ready()
    fun move(update: PgCameraUpdate, vararg expected: Double) {
      assertEquals(true, value("cameraMove", update))
      assertCamera(expected[0], expected[1], expected[2], expected[3], expected[4])
    }
    move(PgCameraUpdateNewCameraPosition(PgCameraPosition(10.0, PgLatLng(1.0, 2.0), 20.0, 3.0)), 10.0, 1.0, 2.0, 20.0, 3.0)
    move(PgCameraUpdateBearingTo(0.0), 0.0, 1.0, 2.0, 20.0, 3.0)
    move(PgCameraUpdateTiltTo(0.0), 0.0, 1.0, 2.0, 0.0, 3.0)
    move(PgCameraUpdateNewLatLng(PgLatLng(0.0, 0.0)), 0.0, 0.0, 0.0, 0.0, 3.0)
    move(PgCameraUpdateZoomIn(), 0.0, 0.0, 0.0, 0.0, 4.0)
    move(PgCameraUpdateZoomOut(), 0.0, 0.0, 0.0, 0.0, 3.0)
    move(PgCameraUpdateZoomBy(-1.0), 0.0, 0.0, 0.0, 0.0, 2.0)
    move(PgCameraUpdateZoomTo(1.0), 0.0, 0.0, 0.0, 0.0, 1.0)
    // At zoom 1 the world is 512 × 2 = 1024 logical pixels wide, so a 256-pixel scroll moves the
    // centre a quarter turn, 90 degrees of longitude.
    move(PgCameraUpdateScrollBy(256.0, 0.0), 0.0, 0.0, 90.0, 0.0, 1.0)
    // The focus x 656 lies 256 pixels right of the 400-pixel centre, at longitude 180; zooming in
    // by one about it halves the distance to the centre, giving 90 + 45 = 135.
    move(PgCameraUpdateZoomBy(1.0, PgScreenPoint(656.0, 300.0)), 0.0, 0.0, 135.0, 0.0, 2.0)
    move(PgCameraUpdateNewLatLngZoom(PgLatLng(5.0, 5.0), 6.0), 0.0, 5.0, 5.0, 0.0, 6.0)
    assertEquals(true, value("cameraMove", PgCameraUpdateNewLatLngBounds(PgLatLngBounds(PgLatLng(-10.0, -10.0), PgLatLng(10.0, 10.0)), PgEdgeInsets(50.0, 0.0, 50.0, 0.0))))
    // With top and bottom insets of 50, latitudes 10 and -10 land at y 50 and 550 of the 600-pixel
    // view while the centre stays at (0, 0).
    assertNear(listOf(0.0, 0.0, 50.0, 550.0), camera().target.let { listOf(it.latitude, it.longitude) } + screen(10.0, 0.0).drop(1) + screen(-10.0, 0.0).drop(1))
  }

  @Test
  fun animationsAnswerWhenDoneOrCancelled() {
    val platformView = ready()
    val replies = mutableListOf<Any?>()
    host.messenger.call(channel("cameraAnimate"), listOf(PgCameraUpdateZoomTo(5.0), 1000L), host.codec) { replies.add(it) }
    host.messenger.call(channel("cameraEase"), listOf(PgCameraUpdateZoomTo(6.0), 500L, PgCameraAnimationInterpolation.EASE), host.codec) { replies.add(it) }
    // The ease cancels the running animate, which answers false at once; the ease answers true
    // after its 500 ms.
    assertEquals(listOf(listOf(false)), replies)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    assertEquals(listOf(listOf(false), listOf(true)), replies)
    assertEquals(6.0, camera().zoom, 0.0)
    host.messenger.call(channel("cameraAnimate"), listOf(PgCameraUpdateZoomTo(2.0), 1000L), host.codec) { replies.add(it) }
    platformView.dispose()
    assertEquals(listOf(false), replies.last())
  }

  @Test
  fun aNonFiniteUpdateIsRefused() {
    ready()
    assertEquals(listOf("INVALID_ARGUMENT", "Latitude and longitude must be finite numbers.", null),
      map("cameraMove", PgCameraUpdateNewLatLng(PgLatLng(Double.NaN, 0.0))))
  }

  @Test
  @Config(qualifiers = "xhdpi")
  fun screenPointsAreLogicalPixels() {
    ready()
    assertNear(listOf(200.0, 150.0), screen(0.0, 0.0))
    assertEquals(PgLatLng(0.0, 90.0), value("mapToLatLng", 264.0, 150.0))
    assertNear(listOf(200.0, 150.0, 264.0, 150.0), (value("mapToScreenLocationBatch", doubleArrayOf(0.0, 0.0, 0.0, 90.0)) as DoubleArray).toList())
  }

  @Test
  fun visibleRegionAndMetersPerPixel() {
    ready()
    map("cameraMove", PgCameraUpdateZoomTo(2.0))
    val region = value("mapGetVisibleRegion") as PgLatLngBounds
    // At zoom 2 the world is 2048 pixels wide, so the 800-pixel view spans 800 / 2048 × 360 =
    // 140.625 degrees, half on each side of longitude 0.
    assertNear(listOf(-70.3125, 70.3125), listOf(region.southwest.longitude, region.northeast.longitude))
    // The circumference 2πR with R = 6378137 m spread over 2048 pixels, times cos 60° = 0.5.
    assertEquals(2 * Math.PI * 6378137 / 2048 / 2, value("mapGetMetersPerPixelAtLatitude", 60.0) as Double, 1e-6)
  }

  @Test
  fun cameraBoundsAndContentInsets() {
    ready()
    // The expected y values 50 and 550 put latitudes 10 and -10 fifty pixels inside the top and
    // bottom of the 600-pixel view.
    assertEquals(listOf(null), map("mapSetCameraBounds", -10.0, -10.0, 10.0, 10.0, 50L))
    assertNear(listOf(50.0, 550.0), screen(10.0, 0.0).drop(1) + screen(-10.0, 0.0).drop(1))
    // A top inset of 100 moves the map's centre down by half of it, from y 300 to 350.
    assertEquals(listOf(null), map("mapUpdateContentInsets", PgEdgeInsets(100.0, 0.0, 0.0, 0.0), false))
    assertNear(listOf(400.0, 350.0), screen(0.0, 0.0))
  }

  @Test
  fun frameRatePauseAndResume() {
    open()
    assertEquals(listOf(null), map("mapPause"))
    assertEquals(listOf(null), map("mapResume"))
    map("mapWaitForMap")
    assertEquals(listOf(null), map("mapSetMaximumFps", 30L))
  }

  @Test
  fun touchesAndCameraChangesReachDart() {
    ready(PgMapOptions(trackCameraPosition = true))
    // A tap at the centre reports that point and latitude-longitude (0, 0).
    touch(400f, 300f)
    assertEquals(listOf(listOf(PgScreenPoint(400.0, 300.0), PgLatLng(0.0, 0.0))), events("mapOnMapClick"))
    touch(400f, 300f, ms = 1000)
    assertEquals(listOf(listOf(PgScreenPoint(400.0, 300.0), PgLatLng(0.0, 0.0))), events("mapOnMapLongClick"))
    // At zoom 0 the world is 512 pixels wide, so the 128-pixel drag to the left moves the centre
    // 90 degrees east to (0, 90).
    touch(400f, 300f, toX = 272f)
    map("cameraMove", PgCameraUpdateZoomTo(1.0))
    // The gesture's move start reports true and the API move's reports false.
    assertEquals(listOf(listOf(true), listOf(false)), events("cameraOnMoveStarted"))
    val moved = PgCameraPosition(0.0, PgLatLng(0.0, 90.0), 0.0, 0.0)
    assertEquals(listOf(listOf(moved), listOf(moved.copy(zoom = 1.0))), events("cameraOnMove"))
    // Each of the two moves ends with an idle event carrying the same position.
    assertEquals(events("cameraOnMove"), events("cameraOnIdle"))
    assertEquals(2, events("mapOnIdle").size)
  }
}
