// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.geometry;

public final class LatLngBounds {
  public final double latitudeNorth;
  public final double longitudeEast;
  public final double latitudeSouth;
  public final double longitudeWest;

  LatLngBounds(double north, double east, double south, double west) {
    latitudeNorth = north;
    longitudeEast = east;
    latitudeSouth = south;
    longitudeWest = west;
  }

  public static final class Builder {
    private double north = -90, east = -180, south = 90, west = 180;

    public Builder include(LatLng latLng) {
      north = Math.max(north, latLng.getLatitude());
      south = Math.min(south, latLng.getLatitude());
      east = Math.max(east, latLng.getLongitude());
      west = Math.min(west, latLng.getLongitude());
      return this;
    }

    /**
     * MapLibre throws when fewer than two points were included; this stub builds anyway.
     */
    public LatLngBounds build() {
      return new LatLngBounds(north, east, south, west);
    }
  }
}
