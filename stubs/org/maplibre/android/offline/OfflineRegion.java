// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.offline;

/** A region as read from the offline database; its state lives there and in the offline manager. */
public final class OfflineRegion {
  public static final int STATE_INACTIVE = 0;
  public static final int STATE_ACTIVE = 1;

  private final OfflineManager manager;
  private final long id;
  private final OfflineTilePyramidRegionDefinition definition;
  byte[] metadata;

  OfflineRegion(OfflineManager manager, long id, OfflineTilePyramidRegionDefinition definition, byte[] metadata) {
    this.manager = manager;
    this.id = id;
    this.definition = definition;
    this.metadata = metadata;
  }

  public long getID() {
    return id;
  }

  public OfflineTilePyramidRegionDefinition getDefinition() {
    return definition;
  }

  public byte[] getMetadata() {
    return metadata;
  }

  public void setObserver(Observer observer) {
    manager.setObserver(id, observer);
  }

  public void setDownloadState(int state) {
    manager.setDownloadState(id, state);
  }

  public void getStatus(OfflineManager.Callback<OfflineRegionStatus> callback) {
    manager.getStatus(id, callback);
  }

  public void delete(OfflineManager.Callback<Void> callback) {
    manager.delete(id, callback);
  }

  public void updateMetadata(byte[] metadata, OfflineManager.Callback<byte[]> callback) {
    manager.updateMetadata(this, metadata, callback);
  }

  public interface Observer {
    void onStatusChanged(OfflineRegionStatus status);

    void tileCountLimitExceeded(long limit);
  }
}
