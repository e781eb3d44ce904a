/*
 * Runs the plug-in inside ExampleEngine under Robolectric. Global host calls go out on their
 * channels and the decoded reply lists are compared. Detaching is checked to remove the handlers
 * the plug-in set up.
 */
package org.maplibre.maplibregl

import java.io.File
import org.maplibre.maplibregl.example.ExampleEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginTest {
  @Test
  fun globalCallsRoundTripThroughTheirChannels() {
    val host = ExampleEngine()
    assertEquals(listOf(null), host.global("preWarm"))
    val path = File(host.context.filesDir, "mbgl-offline.db").absolutePath
    assertEquals(listOf(path), host.global("getOfflineDatabasePath"))
    // An error reply is a list of code, message and details; a success is a one-element list.
    val error = host.global("setMaximumAmbientCacheSize", -1L)!!
    assertEquals(listOf("INVALID_ARGUMENT", "bytes must be >= 0 (got -1)", null), error)
  }

  @Test
  fun detachingClearsTheGlobalChannels() {
    val host = ExampleEngine()
    val channel = host.channel("MapLibreGlobalHostApi", "preWarm")
    assertTrue(host.messenger.hasHandler(channel))
    host.plugin.onDetachedFromEngine(host.binding)
    assertFalse(host.messenger.hasHandler(channel))
  }
}
