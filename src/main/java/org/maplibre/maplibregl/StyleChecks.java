/*
 * Reports whether both coordinates are finite, so NaN or infinite values fail.
 */
package org.maplibre.maplibregl;

final class StyleChecks {
  private StyleChecks() {}

  static boolean isFinite(double latitude, double longitude) {
    return Double.isFinite(latitude) && Double.isFinite(longitude);
  }
}
