// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.offline;

/** A region's download state and how many of its tiles are stored. */
public final class OfflineRegionStatus {
  static final long TILE_SIZE = 1024;

  private final int downloadState;
  private final long completedTileCount;
  private final long requiredTileCount;

  OfflineRegionStatus(int downloadState, long completedTileCount, long requiredTileCount) {
    this.downloadState = downloadState;
    this.completedTileCount = completedTileCount;
    this.requiredTileCount = requiredTileCount;
  }

  public int getDownloadState() {
    return downloadState;
  }

  public long getCompletedTileCount() {
    return completedTileCount;
  }

  public long getCompletedTileSize() {
    return completedTileCount * TILE_SIZE;
  }

  public long getRequiredTileCount() {
    return requiredTileCount;
  }

  public boolean isComplete() {
    return completedTileCount >= requiredTileCount;
  }
}
