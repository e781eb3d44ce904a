/*
 * Exercises the map host API under Robolectric. Each test gets a fresh ExampleEngine with map view
 * 1 laid out at 800 by 600 px, a style holding one background layer, and the two-point places
 * source. Calls go to that view's MapLibreMapHostApi channel through map and come back as reply
 * lists, which value unwraps; events sent to Dart are read back with events. GeoJSON is compared
 * as exact text built by point, so expected strings must match the plug-in's field order and
 * number format.
 */
package org.maplibre.maplibregl

import android.graphics.BitmapFactory
import android.view.MotionEvent
import android.view.View
import com.google.gson.JsonParser
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.maplibre.android.module.http.HttpRequestUtil
import org.maplibre.android.net.ConnectivityReceiver
import org.maplibre.maplibregl.example.ExampleEngine
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StyleTest {
  /**
   * JUnit 4 builds a new StyleTest for each test method, so every test has its own engine, view
   * and style.
   */
  private val host = ExampleEngine()
  private lateinit var view: View

  /**
   * The !! fails the test when no reply came back. A success comes back as a one-element list, an
   * error as code, message and details.
   */
  private fun map(method: String, vararg args: Any?) = host.call(host.channel("MapLibreMapHostApi", method, "1"), *args)!!

  /**
   * single throws unless the reply has exactly one element, so an error reply fails here; use map
   * to check errors.
   */
  private fun value(method: String, vararg args: Any?) = map(method, *args).single()

  private fun json(text: Any?) = JsonParser.parseString(text as String)

  private fun events(event: String) = host.sent(host.channel("MapLibreMapFlutterApi", event, "1"))

  /**
   * Coordinates are Doubles, so they print as 0.0 rather than 0, matching the plug-in's output
   * text exactly.
   */
  private fun point(id: Int, lng: Double, lat: Double, kind: String) =
    """{"type":"Feature","id":$id,"geometry":{"type":"Point","coordinates":[$lng,$lat]},"properties":{"kind":"$kind"}}"""

  private val none = mapOf<String, Any>()
  private val places = """{"type":"FeatureCollection","features":[${point(1, 0.0, 0.0, "park")},${point(2, 90.0, 0.0, "shop")}]}"""

  private fun layer(kind: String, id: String, filter: String? = null, interactive: Boolean = false, props: Map<String, Any> = none) =
    map("${kind}LayerAdd", "places", id, null, null, null, null, filter, interactive, props)

  @Before
  fun open() {
    // With only sea in the style and no sources, layer lists below start with sea and source lists
    // with places.
    val options = PgMapOptions(styleString = """{"version":8,"sources":{},"layers":[{"id":"sea","type":"background"}]}""")
    view = host.registry.createView(MapLibreGlPlugin.VIEW_TYPE, host.context, 1, host.codec.encodeMessage(options)).view
    // This puts the view centre at 400, 300, where queries and taps below expect the park at lng
    // 0, lat 0.
    view.layout(0, 0, 800, 600)
    map("mapWaitForMap")
    map("sourceAddGeoJson", "places", places)
  }

  @Test
  fun aStyleIsSetAndReadBack() {
    map("styleSetStyle", """{"version":8,"sources":{"s":{"type":"vector","url":"u"}},"layers":[{"id":"land","type":"fill","source":"s"}]}""")
    // One style-loaded event came from open and one from this call, whose style replaces sea with
    // land.
    assertEquals(2, events("mapOnStyleLoaded").size)
    assertEquals(listOf("land"), value("styleGetLayerIds"))
    assertTrue((value("mapGetStyle") as String).contains(""""sources":{"s":{"type":"vector","url":"u"}}"""))
  }

  @Test
  fun layersOfEachKindJoinTheStyleWithTheirSettings() {
    listOf("fill", "line", "circle", "symbol", "fillExtrusion").forEach { layer(it, it) }
    // After the id come the layer to sit below, source layer pois, minzoom 2 and maxzoom 9, as the
    // style read back shows; property values are JSON text, so 5 is stored as a number.
    map("heatmapLayerAdd", "places", "heat", "fill", "pois", 2.0, 9.0, null, mapOf("heatmap-radius" to "5"))
    listOf("hillshade", "raster", "colorRelief").forEach { map("${it}LayerAdd", "places", it, null, null, null, none) }
    map("backgroundLayerAdd", "bg", "sea", null, null, mapOf("background-color" to "\"#000\""))
    map("styleAddLayer", "json", """{"type":"line","source":"places","paint":{"line-width":2}}""", 1.0, null)
    map("styleAddLayerBelow", "below", """{"type":"fill","source":"places"}""", "json", null, null)
    // bg sits below sea and heat below fill; json goes on top with below just beneath it; the rest
    // keep the order they were added in.
    assertEquals(listOf("bg", "sea", "heat", "fill", "line", "circle", "symbol", "fillExtrusion", "hillshade", "raster",
      "colorRelief", "below", "json"), value("styleGetLayerIds"))
    assertTrue((value("mapGetStyle") as String).contains(""""source-layer":"pois","layout":{},"paint":{"heatmap-radius":5},"minzoom":2.0,"maxzoom":9.0}"""))
    // The colour went in as JSON text with its quotes and is stored as the string #000.
    assertEquals("""{"background-color":"#000"}""", value("styleGetLayerProperties", "bg"))
  }

  @Test
  fun layersMoveHideZoomAndChange() {
    listOf("fill", "line", "circle").forEach { layer(it, it) }
    map("styleMoveLayer", "circle", "fill")
    map("styleMoveLayer", "fill", null)
    assertEquals(listOf(null), map("styleMoveLayer", "line", "line"))
    map("styleRemoveLayer", "line")
    // Trace: sea, fill, line, circle; circle below fill gives sea, circle, fill, line; fill with
    // null goes to the top, giving sea, circle, line, fill; moving line relative to itself changes
    // nothing; removing line leaves sea, circle, fill.
    assertEquals(listOf("sea", "circle", "fill"), value("styleGetLayerIds"))
    map("layerSetVisibility", "fill", false)
    // The batch hides the ids it finds and answers with the ids it could not find.
    assertEquals(listOf("nope"), value("layerSetVisibilityBatch", listOf("circle", "nope"), false))
    assertEquals(false, value("layerGetVisibility", "circle"))
    map("layerSetProperties", "fill", mapOf("fill-opacity" to 0.5))
    assertEquals("""{"visibility":"none","fill-opacity":0.5}""", value("styleGetLayerProperties", "fill"))
    map("layerSetVisibility", "circle", true)
    assertEquals(1, (value("mapQueryRenderedFeaturesAtPoint", 400.0, 300.0, null, null) as List<*>).size)
    map("layerSetZoomRange", "circle", 3.0, 8.0)
    // The test expects the map's zoom to lie outside 3 to 8, so the circle stops rendering.
    assertEquals(listOf<String>(), value("mapQueryRenderedFeaturesAtPoint", 400.0, 300.0, null, null))
  }

  @Test
  fun filtersNarrowALayer() {
    layer("circle", "dots", """["==",["get","kind"],"park"]""")
    assertEquals("""["==",["get","kind"],"park"]""", value("styleGetFilter", "dots"))
    val all = arrayOf(0.0, 0.0, 800.0, 600.0, listOf("dots"), null)
    assertEquals(listOf(point(1, 0.0, 0.0, "park")), value("mapQueryRenderedFeaturesInRect", *all))
    map("styleSetFilter", "dots", """["==","kind","shop"]""")
    assertEquals(listOf(point(2, 90.0, 0.0, "shop")), value("mapQueryRenderedFeaturesInRect", *all))
    assertEquals(true, value("mapSetLayerFilter", "dots", """["has","kind"]"""))
    assertEquals(2, (value("mapQueryRenderedFeaturesInRect", *all) as List<*>).size)
    // An unknown layer answers false rather than an error.
    assertEquals(false, value("mapSetLayerFilter", "nope", "[]"))
  }

  @Test
  fun geoJsonSourcesTakeNewDataAndFeatures() {
    map("sourceSetGeoJson", "places", point(1, 0.0, 0.0, "park"))
    // Id 1 replaces the park and id 3 is added; each feature without an id is added too, not
    // replacing the other.
    map("sourceSetFeature", "places", point(1, 10.0, 0.0, "zoo"))
    map("sourceSetFeature", "places", point(3, 20.0, 0.0, "zoo"))
    val unnamed = { lng: Double -> point(0, lng, 0.0, "zoo").replace("\"id\":0,", "") }
    listOf(30.0, 40.0).forEach { map("sourceSetFeature", "places", unnamed(it)) }
    assertEquals(listOf(point(1, 10.0, 0.0, "zoo"), point(3, 20.0, 0.0, "zoo"), unnamed(30.0), unnamed(40.0)),
      value("mapQuerySourceFeatures", "places", null, """["==","kind","zoo"]"""))
    // Editing answers false, not an error, for an unknown source.
    assertEquals(true, value("mapEditGeoJsonSource", "places", places))
    assertEquals(false, value("mapEditGeoJsonSource", "nope", places))
    assertEquals(true, value("mapEditGeoJsonUrl", "places", "https://example.com/p.json"))
    // After the source is pointed at a URL, its data property is that URL string.
    assertEquals("""{"type":"geojson","data":"https://example.com/p.json"}""", value("styleGetSourceProperties", "places"))
  }

  @Test
  fun otherSourcesKeepTheirProperties() {
    map("styleAddSource", "tiles", mapOf("type" to "vector", "url" to "https://example.com/t.json"))
    map("styleAddSource", "sat", mapOf("type" to "raster", "tiles" to listOf("https://example.com/{z}/{x}/{y}.png"), "tileSize" to 256L))
    map("styleAddSource", "dem", mapOf("type" to "raster-dem", "url" to "https://example.com/dem.json"))
    map("styleAddSource", "pic", mapOf("type" to "image", "url" to "https://example.com/a.png", "coordinates" to "[[0,1],[1,1],[1,0],[0,0]]"))
    assertEquals(listOf("places", "tiles", "sat", "dem", "pic"), value("styleGetSourceIds"))
    // tileSize, passed as a Long, reads back as the number 256; parsed objects are compared, so
    // key order does not matter.
    assertEquals(json("""{"type":"raster","tiles":["https://example.com/{z}/{x}/{y}.png"],"tileSize":256}"""),
      json(value("styleGetSourceProperties", "sat")))
  }

  @Test
  fun imagesAndImageSourcesAreAdded() {
    val png = value("mapTakeSnapshot", 2L, 2L) as ByteArray
    assertEquals(listOf(null), map("styleAddImage", "dot", png, png.size.toLong(), false, 2.0))
    val quad = PgLatLngQuad(PgLatLng(1.0, 0.0), PgLatLng(1.0, 1.0), PgLatLng(0.0, 1.0), PgLatLng(0.0, 0.0))
    map("styleAddImageSource", "pic", png, png.size.toLong(), quad)
    map("styleUpdateImageSource", "pic", png, null, quad.copy(topLeft = PgLatLng(2.0, 0.0)))
    val properties = value("styleGetSourceProperties", "pic")
    // PgLatLng takes lat then lng, and the quad's points become [lng, lat] in the order given: the
    // new topLeft PgLatLng(2.0, 0.0) becomes [0.0,2.0], followed by [1,1], [1,0] and [0,0].
    assertEquals("""{"type":"image","coordinates":[[0.0,2.0],[1.0,1.0],[1.0,0.0],[0.0,0.0]]}""", properties)
    val notFinite = listOf("INVALID_ARGUMENT", "Latitude and longitude must be finite numbers.", null)
    assertEquals(notFinite, map("styleAddImageSource", "nan", png, png.size.toLong(), quad.copy(topLeft = PgLatLng(Double.NaN, 0.0))))
    assertEquals(notFinite, map("styleUpdateImageSource", "pic", png, null, quad.copy(bottomLeft = PgLatLng(0.0, Double.POSITIVE_INFINITY))))
    // The failed add left no source nan, and the failed update left pic's properties unchanged.
    assertEquals(listOf("places", "pic"), value("styleGetSourceIds"))
    assertEquals(properties, value("styleGetSourceProperties", "pic"))
  }

  @Test
  fun featureStateIsSetReadAndRemoved() {
    // Values keep their types: the strings 42 and true do not turn into a number or a boolean.
    map("sourceSetFeatureState", "places", "1", mapOf("hover" to true, "n" to 2L, "label" to "42", "flag" to "true"), null)
    map("sourceRemoveFeatureState", "places", "1", null, "n")
    assertEquals(json("""{"hover":true,"label":"42","flag":"true"}"""), json(value("sourceGetFeatureState", "places", "1", null)))
    map("sourceRemoveFeatureState", "places", "1", null, null)
    assertEquals("{}", value("sourceGetFeatureState", "places", "1", null))
  }

  @Test
  fun pointsCluster() {
    val near = """{"type":"FeatureCollection","features":[${point(1, 0.0, 0.0, "a")},${point(2, 10.0, 0.0, "b")},${point(3, 30.0, 0.0, "c")}]}"""
    map("styleAddSource", "groups", mapOf("type" to "geojson", "data" to near, "cluster" to true))
    map("circleLayerAdd", "groups", "dots", null, null, null, null, null, false, none)
    // The three points are expected to merge into one cluster at this zoom; its id drives the
    // calls below.
    val cluster = json((value("mapQueryRenderedFeaturesInRect", 0.0, 0.0, 800.0, 600.0, listOf("dots"), null) as List<*>).single()).asJsonObject
    val id = cluster["id"].asLong
    assertEquals(3, cluster.getAsJsonObject("properties")["point_count"].asInt)
    // With both numbers 1, one leaf after the first is asked for, which is b.
    assertEquals(listOf(point(2, 10.0, 0.0, "b")), value("sourceGetClusterLeaves", "groups", id, 1L, 1L))
    assertEquals(2, (value("sourceGetClusterChildren", "groups", id) as List<*>).size)
    assertEquals(1L, value("sourceGetClusterExpansionZoom", "groups", id))
  }

  @Test
  fun renderedFeaturesAreFoundWhereTheyAre() {
    layer("circle", "dots")
    layer("symbol", "labels")
    assertEquals(listOf(point(1, 0.0, 0.0, "park")), value("mapQueryRenderedFeaturesAtPoint", 400.0, 300.0, listOf("dots"), null))
    val shop = point(2, 90.0, 0.0, "shop")
    // An empty layer list queries every layer; the shop, alone in x 500 to 800, is expected once
    // from dots and once from labels.
    assertEquals(listOf(shop, shop), value("mapQueryRenderedFeaturesInRect", 500.0, 0.0, 800.0, 600.0, listOf<String>(), null))
    assertEquals(listOf(shop), value("mapQueryRenderedFeaturesInRect", 0.0, 0.0, 800.0, 600.0, listOf("dots"), """["==","kind","shop"]"""))
  }

  /**
   * Touches run along y 300, the vertical centre, with host.idle after each one before the next
   * step.
   */
  private fun touch(action: Int, x: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 300f, 0)).also { host.idle() }

  @Test
  fun interactiveFeaturesAreTappedAndDragged() {
    layer("circle", "dots", interactive = true)
    listOf(400f, 10f).forEach { touch(MotionEvent.ACTION_DOWN, it); touch(MotionEvent.ACTION_UP, it) }
    // A tap at x 400 hits the park; the one at x 10 hits nothing and is the only one reported as a
    // map click.
    assertEquals(listOf(listOf(PgFeatureTap("1", "dots", PgScreenPoint(400.0, 300.0), PgLatLng(0.0, 0.0)))), events("featureOnTap"))
    assertEquals(1, events("mapOnMapClick").size)
    // x 528 is 128 px right of the centre, a quarter of a 512 px world width, the offset of lng 90
    // at zoom 0, where the shop is. The first move yields start and later ones drag, so a single
    // move then a cancel gives only start and end.
    listOf(MotionEvent.ACTION_DOWN to 528f, MotionEvent.ACTION_MOVE to 548f, MotionEvent.ACTION_MOVE to 568f, MotionEvent.ACTION_UP to 568f,
      MotionEvent.ACTION_DOWN to 528f, MotionEvent.ACTION_MOVE to 568f, MotionEvent.ACTION_CANCEL to 568f)
      .forEach { touch(it.first, it.second) }
    val drags = events("featureOnDrag").map { (it as List<*>).single() as PgFeatureDrag }
    assertEquals(listOf("start", "drag", "end", "start", "end"), drags.map { it.eventType })
    assertEquals("2", drags[0].id)
  }

  @Test
  fun lightAndGlobalStateAreKept() {
    map("styleSetLight", mapOf("anchor" to "viewport", "intensity" to 0.4))
    // The value is JSON text, so the global state holds the string dark.
    map("styleSetGlobalStateProperty", "mode", "\"dark\"")
    assertEquals("""{"mode":"dark"}""", value("styleGetGlobalState"))
    assertEquals(json("""{"anchor":"viewport","intensity":0.4}"""), json(value("mapGetStyle")).asJsonObject["light"])
  }

  @Test
  fun symbolTextFollowsTheLanguage() {
    layer("symbol", "labels", props = mapOf("text-field" to """["get","name"]"""))
    layer("symbol", "shields", props = mapOf("text-field" to """["get","ref"]"""))
    map("mapSetMapLanguage", "de")
    // Only the text-field reading name is rewritten to prefer name:de, falling back to name; the
    // one reading ref is left alone.
    assertEquals("""{"text-field":["get","ref"]}""", value("styleGetLayerProperties", "shields"))
    assertEquals("""{"text-field":["coalesce",["get","name:de"],["get","name"]]}""", value("styleGetLayerProperties", "labels"))
    map("mapMatchMapLanguageWithDeviceDefault")
    assertTrue((value("styleGetLayerProperties", "labels") as String).contains("name:${Locale.getDefault().language}"))
  }

  @Test
  fun telemetryFlagIsKept() {
    map("mapSetTelemetryEnabled", true)
    assertEquals(true, value("mapGetTelemetryEnabled"))
  }

  @Test
  fun aSnapshotIsAPngOfTheAskedSize() {
    val png = value("mapTakeSnapshot", 20L, 10L) as ByteArray
    val image = BitmapFactory.decodeByteArray(png, 0, png.size)
    assertEquals(20 to 10, image.width to image.height)
  }

  @Test
  fun customHeadersReachMatchingRequests() {
    map("mapSetCustomHeaders", mapOf("X-Tiles" to "t"), listOf("/tiles/"))
    assertEquals(mapOf("X-Tiles" to "t"), value("mapGetCustomHeaders"))
    MockWebServer().use { server ->
      repeat(2) { server.enqueue(MockResponse()) }
      for (path in listOf("/style.json", "/tiles/1")) {
        HttpRequestUtil.getOkHttpClient().newCall(Request.Builder().url(server.url(path)).build()).execute().close()
      }
      // Requests come off the server in order: the style request has no X-Tiles header and the
      // tile request carries t.
      assertEquals(listOf(null, "t"), List(2) { server.takeRequest().getHeader("X-Tiles") })
    }
  }

  @Test
  fun theMapClearsTheAmbientCacheAndForcesOnlineMode() {
    assertEquals(listOf(null), map("mapInvalidateAmbientCache"))
    assertEquals(listOf(null), map("mapClearAmbientCache"))
    host.global("setOffline", true)
    map("mapForceOnlineMode")
    // After going offline globally, forcing online mode is expected to leave the connectivity
    // receiver connected.
    assertTrue(ConnectivityReceiver.instance(host.context).isConnected)
  }

  @Test
  fun badIdsAndFiltersAnswerErrors() {
    layer("fill", "area")
    assertEquals("DUPLICATE_LAYER", layer("line", "area")[0])
    assertEquals("DUPLICATE_SOURCE", map("sourceAddGeoJson", "places", places)[0])
    // take(2) checks code and message but not details; a filter that is not JSON answers code
    // error with PigeonConvert's message.
    assertEquals(listOf("error", PigeonConvert.FILTER_NOT_JSON), layer("circle", "dots", "kind is park").take(2))
    // None of the failed adds changed the layer list.
    assertEquals(listOf("sea", "area"), value("styleGetLayerIds"))
    assertEquals(listOf("error", "No layer with id nope"), map("styleRemoveLayer", "nope").take(2))
    assertEquals(listOf("error", "No source with id nope"), map("styleGetSourceProperties", "nope").take(2))
  }
}
