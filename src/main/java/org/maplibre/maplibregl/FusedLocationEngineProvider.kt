package org.maplibre.maplibregl

import android.content.Context
import org.maplibre.android.location.engine.LocationEngine

/** Makes a fused location engine, or null when none can be had; the plug-in registers one. */
interface FusedLocationEngineProvider {
  fun createFusedLocationEngine(context: Context): LocationEngine?

  companion object {
    @Volatile
    var instance: FusedLocationEngineProvider? = null
  }
}
