package org.maplibre.maplibregl;

import java.util.function.BooleanSupplier;
import org.maplibre.android.offline.OfflineRegion;
import org.maplibre.android.offline.OfflineRegionStatus;

/** Passes one region's download progress to Dart while the plug-in is attached. */
final class OfflineDownloadEvents implements OfflineRegion.Observer {
  private final MapLibreOfflineDownloadFlutterApi api;
  private final long regionId;
  private final BooleanSupplier attached;
  private OfflineRegion region;

  OfflineDownloadEvents(MapLibreOfflineDownloadFlutterApi api, long regionId, BooleanSupplier attached) {
    this.api = api;
    this.regionId = regionId;
    this.attached = attached;
  }

  /** Starts the region's download and watches it. */
  void start(OfflineRegion region) {
    this.region = region;
    region.setObserver(this);
    region.setDownloadState(OfflineRegion.STATE_ACTIVE);
    if (attached.getAsBoolean()) api.onDownloadStarted(regionId, PigeonReplies.IGNORE);
  }

  /** Progress is the percentage of the region's tiles stored; a complete download stops the region. */
  @Override
  public void onStatusChanged(OfflineRegionStatus status) {
    if (status.isComplete()) region.setDownloadState(OfflineRegion.STATE_INACTIVE);
    if (!attached.getAsBoolean()) return;
    api.onDownloadProgress(
        regionId, 100.0 * status.getCompletedTileCount() / status.getRequiredTileCount(), PigeonReplies.IGNORE);
    if (status.isComplete()) api.onDownloadSuccess(regionId, PigeonReplies.IGNORE);
  }

  @Override
  public void tileCountLimitExceeded(long limit) {
    if (attached.getAsBoolean()) {
      api.onDownloadError(regionId, "The region needs more tiles than the limit of " + limit, PigeonReplies.IGNORE);
    }
  }
}
