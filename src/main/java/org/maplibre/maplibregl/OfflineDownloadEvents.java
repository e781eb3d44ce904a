package org.maplibre.maplibregl;

import java.util.function.BooleanSupplier;

/** Passes one region's download progress to Dart while the plug-in is attached. */
final class OfflineDownloadEvents {
  private final MapLibreOfflineDownloadFlutterApi api;
  private final long regionId;
  private final BooleanSupplier attached;

  OfflineDownloadEvents(MapLibreOfflineDownloadFlutterApi api, long regionId, BooleanSupplier attached) {
    this.api = api;
    this.regionId = regionId;
    this.attached = attached;
  }
}
