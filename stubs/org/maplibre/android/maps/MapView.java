// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** Draws nothing; becomes ready on the main looper and turns touches into taps and drags. */
public class MapView extends View {
  final Handler handler = new Handler(Looper.getMainLooper());
  private final MapLibreMap map = new MapLibreMap(this);
  private PointF down;
  private PointF last;
  private boolean dragging;
  private int maximumFps;

  public MapView(Context context) {
    super(context);
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    handler.post(() -> callback.onMapReady(map));
  }

  public void setMaximumFps(int fps) {
    maximumFps = fps;
  }

  /**
   * Empty in this stub; MapLibre pauses its renderer here.
   */
  public void onPause() {}

  public void onResume() {}

  public void onDestroy() {
    map.cancelTransition();
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Only one-finger drags and taps are handled in this stub; MapLibre also recognises pinch,
   * rotate, tilt, double-tap and fling gestures.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    PointF point = new PointF(event.getX(), event.getY());
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        down = last = point;
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (!map.getUiSettings().isScrollGesturesEnabled()
            || !dragging && Math.hypot(point.x - down.x, point.y - down.y) < slop) break;
        if (!dragging) map.startGesture();
        dragging = true;
        map.drag(last.x - point.x, last.y - point.y);
        last = point;
        break;
      case MotionEvent.ACTION_UP:
        if (dragging) map.endGesture();
        else map.click(point, event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout());
        break;
    }
    return true;
  }
}
