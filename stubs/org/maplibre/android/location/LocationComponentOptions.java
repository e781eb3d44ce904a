// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location;

import android.content.Context;

/** The puck's look; nothing is drawn here, so the builder only takes it. */
public final class LocationComponentOptions {
  public static Builder builder(Context context) {
    return new Builder();
  }

  public static final class Builder {
    public Builder foregroundTintColor(int color) {
      return this;
    }

    public Builder bearingTintColor(int color) {
      return this;
    }

    public Builder accuracyColor(int color) {
      return this;
    }

    public Builder accuracyAlpha(float alpha) {
      return this;
    }

    public Builder pulseEnabled(boolean enabled) {
      return this;
    }

    public Builder pulseColor(int color) {
      return this;
    }

    public LocationComponentOptions build() {
      return new LocationComponentOptions();
    }
  }
}
