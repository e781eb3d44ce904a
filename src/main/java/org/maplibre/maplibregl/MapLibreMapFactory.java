/*
 * Builds one map controller for each Flutter platform view and connects it to Dart. Creation
 * arguments arrive already decoded as map options by the Pigeon codec handed to the superclass.
 * Events go out through a Flutter API, and incoming calls reach a host API that is registered for
 * that view.
 */
package org.maplibre.maplibregl;

import android.content.Context;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterAssets;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/** Creates a map view per platform view; its channels carry the view id as suffix. */
final class MapLibreMapFactory extends PlatformViewFactory {
  private final BinaryMessenger messenger;
  private final FlutterAssets assets;

  MapLibreMapFactory(BinaryMessenger messenger, FlutterAssets assets) {
    super(new MessagesPigeonCodec());
    this.messenger = messenger;
    this.assets = assets;
  }

  @Override
  public PlatformView create(Context context, int viewId, Object args) {
    String suffix = String.valueOf(viewId);
    // The last argument clears the view's host handlers by calling setUp again with a null API on
    // the same suffix.
    MapLibreMapController controller = new MapLibreMapController(context, (PgMapOptions) args,
        new MapLibreMapFlutterApi(messenger, suffix), assets, () -> MapLibreMapHostApi.setUp(messenger, null, suffix));
    MapLibreMapHostApi.setUp(messenger, new MapHostApi(controller), suffix);
    return controller;
  }
}
