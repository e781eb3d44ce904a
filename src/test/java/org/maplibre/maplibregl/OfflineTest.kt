/*
 * Robolectric tests of the plug-in's global offline and HTTP calls, made through the example
 * engine. Answers come back as lists, and download events are read from the
 * MapLibreOfflineDownloadFlutterApi channels. Regions cover zooms 0 and 1. later() runs the main
 * looper for a second so that started downloads finish, and JSON answers are compared as Gson
 * trees.
 */
package org.maplibre.maplibregl

import android.content.res.AssetManager
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.module.http.HttpRequestUtil
import org.maplibre.maplibregl.example.ExampleEngine
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OfflineTest {
  private val host = ExampleEngine()
  private val small = definition(0.0, 10.0) // 3 tiles at zoom 0 and 1
  private val large = definition(-10.0, 10.0) // 5 tiles

  /**
   * Builds square bounds from (from, from) to (to, to), so definition(10.0, 0.0) has its corners
   * reversed.
   */
  private fun definition(from: Double, to: Double) = mapOf("bounds" to listOf(listOf(from, from), listOf(to, to)),
    "minZoom" to 0.0, "maxZoom" to 1.0, "styleURL" to "https://tiles.test/style.json", "pixelRatio" to 2.0)

  /**
   * Offline answers come as a one-element list holding a JSON string, which is parsed here.
   */
  private fun json(method: String, vararg args: Any?) = JsonParser.parseString(host.global(method, *args)!![0] as String)
  private fun name(name: String) = mapOf("name" to name)
  private fun tree(value: Any) = Gson().toJsonTree(value)
  /**
   * Every download passes id 7, so every download event in these tests carries 7.
   */
  private fun download(metadata: Map<String, Any>, definition: Map<String, Any> = small) =
    json("downloadOfflineRegion", 7L, definition, metadata).asJsonObject
  private fun id(metadata: Map<String, Any> = mapOf()) = download(metadata)["id"].asLong
  private fun regions() = json("getListOfRegions").asJsonArray.map { it.asJsonObject }
  /**
   * Returns the pair [downloadState, completedTileCount], where the state is 1 while active and 0
   * once inactive, as statusCountsTheStoredTiles shows.
   */
  private fun counts(id: Long) = json("getOfflineRegionStatus", id).asJsonObject.let { listOf(it["downloadState"].asInt, it["completedTileCount"].asInt) }
  private fun events(name: String) = host.sent("dev.flutter.pigeon.maplibre_gl.MapLibreOfflineDownloadFlutterApi.$name")
  private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
  private fun ok(method: String, vararg args: Any?) = assertEquals(listOf(null), host.global(method, *args))

  /**
   * Downloads one complete region named saved, copies the offline database file aside and resets,
   * so the live database starts empty and the copy holds just that region.
   */
  private fun saveDatabase() = File(host.context.cacheDir, "saved.db").also {
    id(name("saved"))
    later()
    File(host.context.filesDir, "mbgl-offline.db").copyTo(it)
    ok("resetOfflineDatabase")
  }

  @Test
  fun httpHeadersReachTheClientsRequests() {
    MockWebServer().use { server ->
      server.enqueue(MockResponse())
      ok("setHttpHeaders", mapOf("X-Key" to "k"))
      assertEquals("error", host.global("setHttpHeaders", mapOf("X-Name" to "Müller"))!![0])
      HttpRequestUtil.getOkHttpClient().newCall(Request.Builder().url(server.url("/style.json")).build()).execute().close()
      assertEquals("k", server.takeRequest().getHeader("X-Key"))
    }
  }

  @Test
  fun requestLimitsHoldBackTheClientsCalls() {
    MockWebServer().use { server ->
      repeat(2) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)) }
      // Allows 4 requests in total and 1 per host, so of the two calls to the same server one runs
      // and one waits in the queue.
      ok("setOfflineMaxConcurrentRequests", 4L, 1L)
      val client = HttpRequestUtil.getOkHttpClient()
      val ignore = object : Callback {
        override fun onFailure(call: Call, e: IOException) {}
        override fun onResponse(call: Call, response: Response) {}
      }
      repeat(2) { client.newCall(Request.Builder().url(server.url("/tiles/$it")).build()).enqueue(ignore) }
      val d = client.dispatcher
      assertEquals(listOf(4, 1, 1, 1), listOf(d.maxRequests, d.maxRequestsPerHost, d.runningCallsCount(), d.queuedCallsCount()))
      d.cancelAll()
    }
  }

  @Test
  fun downloadAnswersTheRegionAndSendsItsEvents() {
    val region = download(name("a"))
    assertEquals(listOf(tree(small), tree(name("a"))), listOf(region["definition"], region["metadata"]))
    later()
    assertEquals(listOf(listOf(7L)), events("onDownloadStarted"))
    // The three tiles of small give progress 1/3, 2/3 and 3/3 of 100 as each tile is stored.
    assertEquals(listOf(100.0 / 3, 200.0 / 3, 100.0), events("onDownloadProgress").map { (it as List<*>)[1] })
    assertEquals(listOf(listOf(7L)), events("onDownloadSuccess"))
  }

  @Test
  fun listAnswersEachRegion() {
    val ids = listOf(download(name("a")), download(name("b"), large)).map { it["id"].asLong }
    assertEquals(ids, regions().map { it["id"].asLong })
    assertEquals(listOf(tree(small), tree(large)), regions().map { it["definition"] })
    assertEquals(tree(name("b")), regions()[1]["metadata"])
  }

  @Test
  fun statusCountsTheStoredTiles() {
    val id = download(mapOf(), large)["id"].asLong
    val status = { state: Int, tiles: Int ->
      tree(mapOf("downloadState" to state, "completedTileCount" to tiles, "requiredTileCount" to 5, "completedTileSize" to tiles * 1024))
    }
    // Right after the answer, the region is active with one tile stored; after later() it is
    // inactive with all five, each counted as 1024 bytes.
    assertEquals(status(1, 1), json("getOfflineRegionStatus", id))
    later()
    assertEquals(status(0, 5), json("getOfflineRegionStatus", id))
  }

  @Test
  fun pauseHoldsTheDownloadUntilResumed() {
    val id = id()
    ok("pauseOfflineRegionDownload", id)
    // Pausing straight after creation leaves the region inactive with its first tile; resuming
    // finishes all three.
    later()
    assertEquals(listOf(0, 1), counts(id))
    ok("resumeOfflineRegionDownload", id)
    later()
    assertEquals(listOf(0, 3), counts(id))
    // Resuming a complete region stores no more tiles but sends a second success event.
    ok("resumeOfflineRegionDownload", id)
    later()
    assertEquals(listOf(listOf(0, 3), 2), listOf(counts(id), events("onDownloadSuccess").size))
  }

  @Test
  fun deleteRemovesOneRegion() {
    val first = id(name("a"))
    id(name("b"))
    ok("deleteOfflineRegion", first)
    assertEquals(listOf(tree(name("b"))), regions().map { it["metadata"] })
  }

  @Test
  fun updatedMetadataIsAnsweredAndKept() {
    val updated = json("updateOfflineRegionMetadata", id(name("a")), name("b")).asJsonObject
    assertEquals(tree(name("b")), updated["metadata"])
    assertEquals(listOf(updated), regions())
  }

  @Test
  fun mergeAddsTheRegionsOfAnotherDatabase() {
    val saved = saveDatabase()
    id(name("here"))
    // The merge answers only the imported region, while the list holds both, in the order here
    // then saved.
    val merged = json("mergeOfflineRegions", saved.path).asJsonArray.map { it.asJsonObject }
    assertEquals(listOf(tree(name("saved"))), merged.map { it["metadata"] })
    assertEquals(listOf("here", "saved"), regions().map { it["metadata"].asJsonObject["name"].asString })
    assertEquals(listOf(0, 3), counts(merged[0]["id"].asLong))
  }

  @Test
  fun installedTilesReplaceTheDatabase() {
    val saved = saveDatabase()
    val apk = File(host.context.cacheDir, "assets.apk")
    // The entry sits under assets/flutter_assets so the plug-in can find it by the asset name
    // tiles.db.
    ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("assets/flutter_assets/tiles.db")); saved.inputStream().copyTo(it) }
    // Robolectric reads assets from APKs only: add one that holds the Flutter asset.
    AssetManager::class.java.getDeclaredMethod("addAssetPath", String::class.java).apply { isAccessible = true }
      .invoke(host.context.assets, apk.path)
    // Installing by file path and by asset name each replace the region named replaced with the
    // saved database's one region.
    for (path in listOf(saved.path, "tiles.db")) {
      id(name("replaced"))
      ok("installOfflineMapTiles", path)
      assertEquals(listOf(tree(name("saved"))), regions().map { it["metadata"] })
    }
    // Installing the live database's own path leaves its regions as they were.
    ok("installOfflineMapTiles", host.global("getOfflineDatabasePath")!![0])
    assertEquals(listOf(tree(name("saved"))), regions().map { it["metadata"] })
  }

  @Test
  fun ambientCacheSizeAndClearingAnswer() {
    ok("setMaximumAmbientCacheSize", 0L)
    ok("clearAmbientCache")
  }

  @Test
  fun aRegionOverTheTileLimitFails() {
    // A limit of 2 is below the three tiles of small, so the download fails before storing any
    // tile.
    ok("setOfflineTileCountLimit", 2L)
    val id = id()
    assertEquals(listOf(listOf(7L, "The region needs more tiles than the limit of 2")), events("onDownloadError"))
    assertEquals(listOf(0, 0), counts(id))
  }

  @Test
  fun resetEmptiesTheDatabase() {
    id()
    ok("resetOfflineDatabase")
    assertEquals(listOf<Any>(), regions())
  }

  @Test
  fun offlineModeHoldsDownloads() {
    // While offline, the region stays active with no tiles; going back online lets it finish.
    ok("setOffline", true)
    val id = id()
    later()
    assertEquals(listOf(1, 0), counts(id))
    ok("setOffline", false)
    later()
    assertEquals(listOf(0, 3), counts(id))
  }

  @Test
  fun badInputAnswersErrors() {
    fun code(method: String, vararg args: Any?) = host.global(method, *args)!![0]
    // A definition without bounds and one with reversed corners both answer INVALID_ARGUMENT; id
    // 99 matches no region.
    assertEquals("INVALID_ARGUMENT", code("downloadOfflineRegion", 1L, small - "bounds", name("")))
    assertEquals("INVALID_ARGUMENT", code("downloadOfflineRegion", 1L, definition(10.0, 0.0), name("")))
    for (method in listOf("getOfflineRegionStatus", "pauseOfflineRegionDownload", "resumeOfflineRegionDownload", "deleteOfflineRegion")) {
      assertEquals("REGION_NOT_FOUND", code(method, 99L))
    }
    assertEquals("REGION_NOT_FOUND", code("updateOfflineRegionMetadata", 99L, name("")))
    // A missing file answers OFFLINE_DATABASE_ERROR from the merge but INVALID_ARGUMENT from
    // install.
    assertEquals("OFFLINE_DATABASE_ERROR", code("mergeOfflineRegions", "/missing.db"))
    assertEquals("INVALID_ARGUMENT", code("installOfflineMapTiles", "/missing.db"))
    assertEquals("error", code("setOfflineMaxConcurrentRequests", 0L, null))
  }

  @Test
  fun noEventsAfterDetaching() {
    id()
    // The one progress event sent before detaching is the only one, and no success event follows.
    host.plugin.onDetachedFromEngine(host.binding)
    later()
    assertEquals(listOf(1, 0), listOf(events("onDownloadProgress").size, events("onDownloadSuccess").size))
  }
}
