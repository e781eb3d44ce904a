package org.maplibre.maplibregl.example

import android.view.MotionEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.maplibregl.MapLibreGlPlugin
import org.maplibre.maplibregl.PgMapOptions
import org.robolectric.RobolectricTestRunner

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

  @Test
  fun style() {
    val options = engine.codec.encodeMessage(PgMapOptions(styleString = """{"version":8,"sources":{},"layers":[]}"""))
    val view = engine.registry.createView(MapLibreGlPlugin.VIEW_TYPE, engine.context, 1, options).view
    view.layout(0, 0, 800, 600)
    fun map(method: String, vararg args: Any?) =
      println("$method${args.toList()} -> ${engine.call(engine.channel("MapLibreMapHostApi", method, "1"), *args)?.map { (it as? ByteArray)?.size ?: it }}")
    map("mapWaitForMap")
    map("sourceAddGeoJson", "places", """{"type":"Feature","id":7,"geometry":{"type":"Point","coordinates":[0,0]}}""")
    for (id in listOf("dots", "dots")) map("circleLayerAdd", "places", id, null, null, 0.0, 9.0, "[\"has\",\"kind\"]", true, mapOf("circle-radius" to 6L))
    map("styleGetLayerIds")
    map("styleGetLayerProperties", "dots")
    map("mapSetLayerFilter", "dots", "null")
    map("mapQueryRenderedFeaturesAtPoint", 400.0, 300.0, listOf("dots"), null)
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 400f, 300f, 0))
    engine.idle()
    println("featureOnTap -> ${engine.sent(engine.channel("MapLibreMapFlutterApi", "featureOnTap", "1"))}")
    map("mapTakeSnapshot", 64L, 32L)
  }
}
