// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.location;

public final class LocationComponentOptions {
  public static final class Builder {
    public Builder foregroundTintColor(int color) {
      throw new UnsupportedOperationException();
    }

    public Builder bearingTintColor(int color) {
      throw new UnsupportedOperationException();
    }

    public Builder accuracyColor(int color) {
      throw new UnsupportedOperationException();
    }

    public Builder accuracyAlpha(float alpha) {
      throw new UnsupportedOperationException();
    }

    public Builder pulseEnabled(boolean enabled) {
      throw new UnsupportedOperationException();
    }

    public Builder pulseColor(int color) {
      throw new UnsupportedOperationException();
    }
  }
}
