// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.net;

import android.content.Context;

public final class ConnectivityReceiver {
  private static ConnectivityReceiver instance;
  private Boolean connected;

  public static synchronized ConnectivityReceiver instance(Context context) {
    if (instance == null) instance = new ConnectivityReceiver();
    return instance;
  }

  public void setConnected(Boolean connected) {
    this.connected = connected;
  }

  public boolean isConnected() {
    return connected == null || connected;
  }
}
