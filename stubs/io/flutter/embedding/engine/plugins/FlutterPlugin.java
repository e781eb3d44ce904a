// Stand-in for Flutter's embedding: only the members this plug-in calls.
package io.flutter.embedding.engine.plugins;

import android.content.Context;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface FlutterPlugin {
  void onAttachedToEngine(FlutterPluginBinding binding);

  void onDetachedFromEngine(FlutterPluginBinding binding);

  interface FlutterAssets {
    String getAssetFilePathByName(String assetFileName);
  }

  class FlutterPluginBinding {
    private final Context applicationContext;
    private final BinaryMessenger binaryMessenger;
    private final PlatformViewRegistry platformViewRegistry;
    private final FlutterAssets flutterAssets;

    /**
     * Flutter's own binding is also built with the engine and a texture registry and returns them
     * from getters; this stub holds neither.
     */
    public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger,
        PlatformViewRegistry platformViewRegistry, FlutterAssets flutterAssets) {
      this.applicationContext = applicationContext;
      this.binaryMessenger = binaryMessenger;
      this.platformViewRegistry = platformViewRegistry;
      this.flutterAssets = flutterAssets;
    }

    public Context getApplicationContext() {
      return applicationContext;
    }

    public BinaryMessenger getBinaryMessenger() {
      return binaryMessenger;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
      return platformViewRegistry;
    }

    public FlutterAssets getFlutterAssets() {
      return flutterAssets;
    }
  }
}
