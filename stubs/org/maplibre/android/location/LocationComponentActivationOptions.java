// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location;

import android.content.Context;
import org.maplibre.android.maps.Style;

public final class LocationComponentActivationOptions {
  final LocationComponentOptions options;

  private LocationComponentActivationOptions(LocationComponentOptions options) {
    this.options = options;
  }

  public static Builder builder(Context context, Style style) {
    return new Builder();
  }

  public static final class Builder {
    private LocationComponentOptions options;

    public Builder locationComponentOptions(LocationComponentOptions options) {
      this.options = options;
      return this;
    }

    public LocationComponentActivationOptions build() {
      return new LocationComponentActivationOptions(options);
    }
  }
}
