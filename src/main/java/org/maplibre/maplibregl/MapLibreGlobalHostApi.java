/*
 * Declares the global, not per-map, host calls and binds each one to its own channel through
 * PigeonChannels. Callback methods are registered with on and get the reply callback r. Methods
 * registered with sync return their value directly, and void ones return null. Channel names
 * combine the API name, the method and the suffix, as ExampleEngine's channel builds them.
 */
package org.maplibre.maplibregl;

import io.flutter.plugin.common.BinaryMessenger;
import java.io.IOException;
import java.util.Map;
import kotlin.jvm.functions.Function1;

/** Host methods Dart calls; each raw Function1 callback receives a kotlin.Result. */
public interface MapLibreGlobalHostApi {
  void setHttpHeaders(Map<String, String> headers, Function1 callback);
  void setOfflineMaxConcurrentRequests(Long requests, Long connections, Function1 callback);
  void getListOfRegions(Function1 callback);
  void getOfflineRegionStatus(long id, Function1 callback);
  void downloadOfflineRegion(long id, Map<String, ? extends Object> regionDefinition, Map<String, ? extends Object> metadata, Function1 callback);
  void pauseOfflineRegionDownload(long id, Function1 callback);
  void resumeOfflineRegionDownload(long id, Function1 callback);
  void deleteOfflineRegion(long id, Function1 callback);
  void updateOfflineRegionMetadata(long id, Map<String, ? extends Object> metadata, Function1 callback);
  void mergeOfflineRegions(String path, Function1 callback);
  void setMaximumAmbientCacheSize(long bytes, Function1 callback);
  void setOfflineTileCountLimit(long limit, Function1 callback);
  String getOfflineDatabasePath();
  void clearAmbientCache(Function1 callback);
  void setOffline(boolean offline);
  void resetOfflineDatabase(Function1 callback);
  void installOfflineMapTiles(String path) throws IOException;
  void preWarm();

  /** Puts each method on its channel, or clears them all when api is null. */
  static void setUp(BinaryMessenger binaryMessenger, MapLibreGlobalHostApi api, String messageChannelSuffix) {
    // The last argument tells PigeonChannels whether to install handlers or clear them. The
    // lambdas below read api only when invoked.
    PigeonChannels c = new PigeonChannels(binaryMessenger, "MapLibreGlobalHostApi", messageChannelSuffix, api != null);
    c.on("setHttpHeaders", (a, r) -> api.setHttpHeaders(a.o(0), r));
    c.on("setOfflineMaxConcurrentRequests", (a, r) -> api.setOfflineMaxConcurrentRequests(a.n(0), a.n(1), r));
    c.on("getListOfRegions", (a, r) -> api.getListOfRegions(r));
    c.on("getOfflineRegionStatus", (a, r) -> api.getOfflineRegionStatus(a.l(0), r));
    c.on("downloadOfflineRegion", (a, r) -> api.downloadOfflineRegion(a.l(0), a.o(1), a.o(2), r));
    c.on("pauseOfflineRegionDownload", (a, r) -> api.pauseOfflineRegionDownload(a.l(0), r));
    c.on("resumeOfflineRegionDownload", (a, r) -> api.resumeOfflineRegionDownload(a.l(0), r));
    c.on("deleteOfflineRegion", (a, r) -> api.deleteOfflineRegion(a.l(0), r));
    c.on("updateOfflineRegionMetadata", (a, r) -> api.updateOfflineRegionMetadata(a.l(0), a.o(1), r));
    c.on("mergeOfflineRegions", (a, r) -> api.mergeOfflineRegions(a.o(0), r));
    c.on("setMaximumAmbientCacheSize", (a, r) -> api.setMaximumAmbientCacheSize(a.l(0), r));
    c.on("setOfflineTileCountLimit", (a, r) -> api.setOfflineTileCountLimit(a.l(0), r));
    // The path string is the reply itself.
    c.sync("getOfflineDatabasePath", a -> api.getOfflineDatabasePath());
    c.on("clearAmbientCache", (a, r) -> api.clearAmbientCache(r));
    // Void sync calls return null, so the reply carries no value.
    c.sync("setOffline", a -> { api.setOffline(a.o(0)); return null; });
    c.on("resetOfflineDatabase", (a, r) -> api.resetOfflineDatabase(r));
    // installOfflineMapTiles can throw IOException, which leaves this lambda instead of returning.
    c.sync("installOfflineMapTiles", a -> { api.installOfflineMapTiles(a.o(0)); return null; });
    c.sync("preWarm", a -> { api.preWarm(); return null; });
  }
}
