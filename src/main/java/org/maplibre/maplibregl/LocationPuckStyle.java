/*
 * Converts a Pigeon location style into nullable options and applies only the ones that are set to
 * a LocationComponentOptions builder. For every other option, the builder keeps its own value.
 */
package org.maplibre.maplibregl;

import org.maplibre.android.location.LocationComponentOptions;

final class LocationPuckStyle {
  /**
   * Sets no colours and no pulse setting and leaves the accuracy circle on, so applyTo changes
   * nothing on the builder.
   */
  static final LocationPuckStyle DEFAULT = new LocationPuckStyle(
          null, null, null, true, null, null);
  private final Integer fillColor;

  private final Integer bearingColor;

  private final Integer accuracyColor;

  private final boolean accuracyCircleEnabled;

  private final Boolean pulseEnabled;

  private final Integer pulseColor;

  private LocationPuckStyle(
      Integer fillColor,
      Integer bearingColor,
      Integer accuracyColor,
      boolean accuracyCircleEnabled,
      Boolean pulseEnabled,
      Integer pulseColor) {
    this.fillColor = fillColor;
    this.bearingColor = bearingColor;
    this.accuracyColor = accuracyColor;
    this.accuracyCircleEnabled = accuracyCircleEnabled;
    this.pulseEnabled = pulseEnabled;
    this.pulseColor = pulseColor;
  }

  private static Integer color(Long argb) {
    // intValue keeps the low 32 bits, so 0xFF2196F3L becomes the negative int 0xFF2196F3 with the
    // same ARGB bits.
    return argb == null ? null : argb.intValue();
  }

  public static LocationPuckStyle from(PgMyLocationStyle style) {
    Integer fillColor = color(style.getFillColor());
    Integer bearingColor = color(style.getBearingColor());
    Integer accuracyColor = color(style.getAccuracyColor());
    boolean accuracyCircleEnabled = style.getAccuracyCircleEnabled();
    Boolean pulseEnabled = style.getPulseEnabled();
    Integer pulseColor = color(style.getPulseColor());
    return new LocationPuckStyle(
        fillColor, bearingColor, accuracyColor, accuracyCircleEnabled, pulseEnabled, pulseColor);
  }

  public void applyTo(LocationComponentOptions.Builder builder) {
    if (this.fillColor != null) {
      builder.foregroundTintColor(this.fillColor);
    }
    if (this.bearingColor != null) {
      builder.bearingTintColor(this.bearingColor);
    }
    if (this.accuracyColor != null) {
      // The alpha byte is forced to 0xFF, so 0x332196F3 is applied as 0xFF2196F3.
      builder.accuracyColor(this.accuracyColor | 0xFF000000);
    }
    if (!this.accuracyCircleEnabled) {
      // Disabling the circle sets the accuracy alpha to 0; enabling it leaves the builder's alpha
      // as it is.
      builder.accuracyAlpha(0f);
    }
    // Null leaves the builder's pulse setting untouched, while an explicit false is passed on.
    if (this.pulseEnabled != null) {
      builder.pulseEnabled(pulseEnabled);
    }
    if (this.pulseColor != null) {
      builder.pulseColor(pulseColor);
    }
  }
}
