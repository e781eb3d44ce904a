package org.maplibre.maplibregl;

import android.content.Context;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/** Creates a map view per platform view; its channels carry the view id as suffix. */
final class MapLibreMapFactory extends PlatformViewFactory {
  private final BinaryMessenger messenger;

  MapLibreMapFactory(BinaryMessenger messenger) {
    super(new MessagesPigeonCodec());
    this.messenger = messenger;
  }

  @Override
  public PlatformView create(Context context, int viewId, Object args) {
    String suffix = String.valueOf(viewId);
    MapLibreMapController controller = new MapLibreMapController(context, (PgMapOptions) args,
        new MapLibreMapFlutterApi(messenger, suffix), () -> MapLibreMapHostApi.setUp(messenger, null, suffix));
    MapLibreMapHostApi.setUp(messenger, new MapHostApi(controller), suffix);
    return controller;
  }
}
