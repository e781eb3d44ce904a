package org.maplibre.maplibregl;

import io.flutter.plugin.common.BasicMessageChannel;
import kotlin.jvm.functions.Function1;

/** Passes Dart's reply to an event to the MapLibreMapFlutterApi bridge that the event's number names. */
final class ReplyHandler implements BasicMessageChannel.Reply<Object> {
  private final Function1 callback;
  private final String channelName;
  private final int event;

  ReplyHandler(Function1 callback, String channelName, int event) {
    this.callback = callback;
    this.channelName = channelName;
    this.event = event;
  }

  @Override
  public void reply(Object it) {
    switch (event) {
      case 0: MapLibreMapFlutterApi.handleFeatureDrag(callback, channelName, it); break;
      case 1: MapLibreMapFlutterApi.handleCameraMove(callback, channelName, it); break;
      case 2: MapLibreMapFlutterApi.handleMapLongClick(callback, channelName, it); break;
      case 3: MapLibreMapFlutterApi.handleCameraTrackingChanged(callback, channelName, it); break;
      case 4: MapLibreMapFlutterApi.handleFeatureTap(callback, channelName, it); break;
      case 5: MapLibreMapFlutterApi.handleMapClick(callback, channelName, it); break;
      case 6: MapLibreMapFlutterApi.handleMapIdle(callback, channelName, it); break;
      case 7: MapLibreMapFlutterApi.handleCameraIdle(callback, channelName, it); break;
      case 8: MapLibreMapFlutterApi.handleCameraMoveStarted(callback, channelName, it); break;
      case 9: MapLibreMapFlutterApi.handleStyleLoaded(callback, channelName, it); break;
      case 10: MapLibreMapFlutterApi.handleCameraTrackingDismissed(callback, channelName, it); break;
      default: MapLibreMapFlutterApi.handleUserLocationUpdated(callback, channelName, it);
    }
  }
}
