package org.maplibre.maplibregl;

import android.content.Context;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;

final class OfflineManagerUtils {
  private OfflineManagerUtils() {}

  static void regionsList(MethodChannel.Result result, Context context) {
    throw new UnsupportedOperationException();
  }

  static void getRegionStatus(MethodChannel.Result result, Context context, long id) {
    throw new UnsupportedOperationException();
  }

  static void downloadRegion(MethodChannel.Result result, Context context, Map<String, ?> definition,
      Map<String, ?> metadata, OfflineDownloadEvents events) {
    throw new UnsupportedOperationException();
  }

  static void pauseRegion(MethodChannel.Result result, Context context, long id) {
    throw new UnsupportedOperationException();
  }

  static void resumeRegion(MethodChannel.Result result, Context context, long id) {
    throw new UnsupportedOperationException();
  }

  static void deleteRegion(MethodChannel.Result result, Context context, long id) {
    throw new UnsupportedOperationException();
  }

  static void updateRegionMetadata(MethodChannel.Result result, Context context, long id, Map<String, ?> metadata) {
    throw new UnsupportedOperationException();
  }

  static void mergeRegions(MethodChannel.Result result, Context context, String path) {
    throw new UnsupportedOperationException();
  }

  static void setMaximumAmbientCacheSize(MethodChannel.Result result, Context context, long bytes) {
    throw new UnsupportedOperationException();
  }

  static void setOfflineTileCountLimit(MethodChannel.Result result, Context context, long limit) {
    throw new UnsupportedOperationException();
  }

  static void clearAmbientCache(MethodChannel.Result result, Context context) {
    throw new UnsupportedOperationException();
  }

  static void resetOfflineDatabase(MethodChannel.Result result, Context context) {
    throw new UnsupportedOperationException();
  }
}
