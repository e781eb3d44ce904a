package org.maplibre.maplibregl.example

import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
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

  @Test
  fun offline() {
    val region = mapOf("bounds" to listOf(listOf(0.0, 0.0), listOf(10.0, 10.0)), "minZoom" to 0.0, "maxZoom" to 1.0,
      "styleURL" to "https://tiles.test/style.json", "pixelRatio" to 2.0)
    global("setHttpHeaders", mapOf("X-Key" to "k"))
    global("setOfflineMaxConcurrentRequests", 8L, 2L)
    global("setOfflineTileCountLimit", 100L)
    global("downloadOfflineRegion", 5L, region, mapOf("name" to "a"))
    global("pauseOfflineRegionDownload", 1L)
    global("getOfflineRegionStatus", 1L)
    global("resumeOfflineRegionDownload", 1L)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    for (event in listOf("Started", "Progress", "Success")) {
      println("onDownload$event -> ${engine.sent("dev.flutter.pigeon.maplibre_gl.MapLibreOfflineDownloadFlutterApi.onDownload$event")}")
    }
    global("updateOfflineRegionMetadata", 1L, mapOf("name" to "b"))
    global("getListOfRegions")
    global("setOffline", true)
    global("setOffline", false)
    global("clearAmbientCache")
    global("deleteOfflineRegion", 1L)
    global("getOfflineRegionStatus", 1L)
    global("resetOfflineDatabase")
  }
}
