/*
 * On attach, sets up the global host API on its channels with an empty suffix, installs
 * GmsLocationSupport as the fused location provider and registers the map view factory. On detach,
 * detaches the API object and clears the global channels. Detaching needs an earlier attach, since
 * it uses the field set there.
 */
package org.maplibre.maplibregl;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/** The plug-in's start: the global API, the location provider and the map view factory. */
public final class MapLibreGlPlugin implements FlutterPlugin {
  /**
   * Dart must ask for a platform view of exactly this type for the factory to make it.
   */
  public static final String VIEW_TYPE = "plugins.flutter.io/maplibre_gl";

  private GlobalHostApi globalHostApi;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    globalHostApi = new GlobalHostApi(binding);
    MapLibreGlobalHostApi.setUp(binding.getBinaryMessenger(), globalHostApi, "");
    FusedLocationEngineProvider.Companion.setInstance(new GmsLocationSupport());
    binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE, new MapLibreMapFactory(binding.getBinaryMessenger(), binding.getFlutterAssets()));
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    globalHostApi.detach();
    // A null api clears each global channel's handler.
    MapLibreGlobalHostApi.setUp(binding.getBinaryMessenger(), null, "");
    globalHostApi = null;
  }
}
