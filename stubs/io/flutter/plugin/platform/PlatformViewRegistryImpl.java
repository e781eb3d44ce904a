// Stand-in for the Flutter engine's part: keeps the registered view factories and creates a view
// as the engine does, decoding the creation params with the factory's codec.
package io.flutter.plugin.platform;

import android.content.Context;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class PlatformViewRegistryImpl implements PlatformViewRegistry {
  private final Map<String, PlatformViewFactory> factories = new HashMap<>();

  @Override
  public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
    return factories.putIfAbsent(viewTypeId, factory) == null;
  }

  public PlatformView createView(String viewTypeId, Context context, int viewId, ByteBuffer args) {
    PlatformViewFactory factory = factories.get(viewTypeId);
    if (factory == null) throw new IllegalStateException("No view factory for " + viewTypeId);
    Object params = args == null ? null : factory.getCreateArgsCodec().decodeMessage((ByteBuffer) args.duplicate().rewind());
    return factory.create(context, viewId, params);
  }
}
