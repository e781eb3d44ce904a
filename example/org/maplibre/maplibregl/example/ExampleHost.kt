package org.maplibre.maplibregl.example

import org.junit.Test
import org.junit.runner.RunWith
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
}
