package org.maplibre.maplibregl.example

import android.content.Context
import android.os.Looper
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.platform.PlatformViewRegistryImpl
import org.maplibre.maplibregl.MapLibreGlPlugin
import org.maplibre.maplibregl.MessagesPigeonCodec
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Flutter engine's part: attaches the plug-in to the stand-in engine and talks to it as Dart would. */
class ExampleEngine {
  val messenger = DartMessenger()
  val registry = PlatformViewRegistryImpl()
  val context: Context = RuntimeEnvironment.getApplication()
  val codec = MessagesPigeonCodec()
  val plugin = MapLibreGlPlugin()
  val binding = FlutterPlugin.FlutterPluginBinding(context, messenger, registry) { "flutter_assets/$it" }

  init {
    plugin.onAttachedToEngine(binding)
  }

  fun channel(api: String, method: String, suffix: String = "") =
    "dev.flutter.pigeon.maplibre_gl.$api.$method" + if (suffix.isEmpty()) "" else ".$suffix"

  /** Sends a message and returns the decoded reply, or null when none came yet. */
  fun call(channel: String, vararg args: Any?): List<Any?>? {
    var reply: List<Any?>? = null
    messenger.call(channel, if (args.isEmpty()) null else args.toList(), codec) {
      @Suppress("UNCHECKED_CAST")
      reply = it as List<Any?>
    }
    idle()
    return reply
  }

  fun global(method: String, vararg args: Any?) = call(channel("MapLibreGlobalHostApi", method), *args)

  fun sent(channel: String): List<Any?> = messenger.sentTo(channel, codec)

  fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
