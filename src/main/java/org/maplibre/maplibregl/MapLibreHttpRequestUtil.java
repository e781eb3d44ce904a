package org.maplibre.maplibregl;

import io.flutter.plugin.common.MethodChannel;
import java.util.Map;

final class MapLibreHttpRequestUtil {
  private MapLibreHttpRequestUtil() {}

  static void setHttpHeaders(Map<String, String> headers, MethodChannel.Result result) {
    throw new UnsupportedOperationException();
  }

  static void setMaxConcurrentRequests(Long requests, Long connections, MethodChannel.Result result) {
    throw new UnsupportedOperationException();
  }
}
