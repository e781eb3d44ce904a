// Stand-in for Flutter's embedding: only the members this plug-in calls.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
  View getView();

  void dispose();
}
