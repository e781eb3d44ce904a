// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.maps;

/** Keeps the ornaments' and gestures' settings; only the scroll gesture acts on the stand-in's view. */
public final class UiSettings {
  private boolean compass = true, rotate = true, scroll = true, tilt = true, zoom = true, doubleTap = true;
  private boolean fling = true, logo = true, attribution = true;
  /**
   * Nothing reads the gravities, margins or tint colour in this stub, as no logo, compass or
   * attribution is drawn; MapLibre lays out those views with them.
   */
  private int logoGravity, compassGravity, attributionGravity, attributionTintColor;
  private int[] logoMargins, compassMargins, attributionMargins;

  public void setCompassEnabled(boolean enabled) {
    compass = enabled;
  }

  public void setRotateGesturesEnabled(boolean enabled) {
    rotate = enabled;
  }

  public void setScrollGesturesEnabled(boolean enabled) {
    scroll = enabled;
  }

  public boolean isScrollGesturesEnabled() {
    return scroll;
  }

  public void setTiltGesturesEnabled(boolean enabled) {
    tilt = enabled;
  }

  public void setZoomGesturesEnabled(boolean enabled) {
    zoom = enabled;
  }

  public void setDoubleTapGesturesEnabled(boolean enabled) {
    doubleTap = enabled;
  }

  public void setFlingVelocityAnimationEnabled(boolean enabled) {
    fling = enabled;
  }

  public void setLogoEnabled(boolean enabled) {
    logo = enabled;
  }

  public void setLogoGravity(int gravity) {
    logoGravity = gravity;
  }

  public void setLogoMargins(int left, int top, int right, int bottom) {
    logoMargins = new int[] {left, top, right, bottom};
  }

  public void setCompassGravity(int gravity) {
    compassGravity = gravity;
  }

  public void setCompassMargins(int left, int top, int right, int bottom) {
    compassMargins = new int[] {left, top, right, bottom};
  }

  public void setAttributionEnabled(boolean enabled) {
    attribution = enabled;
  }

  public void setAttributionGravity(int gravity) {
    attributionGravity = gravity;
  }

  public void setAttributionMargins(int left, int top, int right, int bottom) {
    attributionMargins = new int[] {left, top, right, bottom};
  }

  public void setAttributionTintColor(int color) {
    attributionTintColor = color;
  }
}
