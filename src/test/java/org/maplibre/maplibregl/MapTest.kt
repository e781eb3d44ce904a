package org.maplibre.maplibregl

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.maplibregl.example.ExampleEngine
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapTest {
  private val host = ExampleEngine()

  private fun open(options: PgMapOptions = PgMapOptions(styleString = "https://example.com/style.json")) =
    host.registry.createView(MapLibreGlPlugin.VIEW_TYPE, host.context, 1, host.codec.encodeMessage(options))
      .also { it.view.layout(0, 0, 800, 600) }

  private fun map(method: String, vararg args: Any?) = host.call(host.channel("MapLibreMapHostApi", method, "1"), *args)

  private fun events(event: String) = host.sent(host.channel("MapLibreMapFlutterApi", event, "1"))

  @Test
  fun aMapAnswersOnceReady() {
    open()
    assertEquals("MAP_NOT_READY", map("mapQueryCameraPosition")!![0])
    assertEquals(listOf(null), map("mapWaitForMap"))
    assertEquals(1, events("mapOnStyleLoaded").size)
  }
}
