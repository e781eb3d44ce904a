/*
 * Sends offline-download lifecycle events from the host to Dart, each as one message on its own
 * channel. Every public method hands its arguments to send. send builds the channel name from the
 * API name, the method and this instance's suffix. It then posts the arguments as a list through
 * the shared Pigeon codec. Dart's answer goes to reply, which turns it into a kotlin.Result for
 * the caller's callback.
 */
package org.maplibre.maplibregl;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.Arrays;
import java.util.List;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/** Sends offline download events to Dart; each callback gets one kotlin.Result, Unit on success. */
public final class MapLibreOfflineDownloadFlutterApi {
  private final BinaryMessenger binaryMessenger;
  private final String messageChannelSuffix;

  public MapLibreOfflineDownloadFlutterApi(BinaryMessenger binaryMessenger, String messageChannelSuffix) {
    this.binaryMessenger = binaryMessenger;
    this.messageChannelSuffix = messageChannelSuffix;
  }

  /** Default-argument constructor: bit 2 of the mask selects an empty channel suffix. */
  public MapLibreOfflineDownloadFlutterApi(
      BinaryMessenger binaryMessenger, String messageChannelSuffix, int mask, DefaultConstructorMarker marker) {
    this(binaryMessenger, (mask & 2) != 0 ? "" : messageChannelSuffix);
  }

  public void onDownloadStarted(long regionId, Function1<? super Result<Unit>, Unit> callback) {
    send("onDownloadStarted", callback, regionId);
  }

  public void onDownloadProgress(long regionId, double progress, Function1<? super Result<Unit>, Unit> callback) {
    send("onDownloadProgress", callback, regionId, progress);
  }

  public void onDownloadSuccess(long regionId, Function1<? super Result<Unit>, Unit> callback) {
    send("onDownloadSuccess", callback, regionId);
  }

  public void onDownloadError(long regionId, String message, Function1<? super Result<Unit>, Unit> callback) {
    send("onDownloadError", callback, regionId, message);
  }

  private void send(String method, Function1<? super Result<Unit>, Unit> callback, Object... args) {
    String channelName =
        MessagesPigeonUtils.channelName("MapLibreOfflineDownloadFlutterApi", method, messageChannelSuffix);
    // A new channel is built for each event, and the arguments keep their order, so
    // onDownloadProgress(7, 0.5, cb) sends [7, 0.5].
    new BasicMessageChannel<>(binaryMessenger, channelName, MessagesPigeonUtils.codec)
        .send(Arrays.asList(args), reply -> reply(callback, channelName, reply));
  }

  /** Not a list: connection error; more than one element: (code, message, details); else success. */
  private static void reply(Function1<? super Result<Unit>, Unit> callback, String channelName, Object reply) {
    if (!(reply instanceof List)) {
      callback.invoke(PigeonResults.failure(MessagesPigeonUtils.createConnectionError(channelName)));
      return;
    }
    List<?> list = (List<?>) reply;
    // A reply [null] has one element and counts as success, while ["code", "message", details]
    // becomes a PigeonError carrying those three values.
    callback.invoke(list.size() > 1
        ? PigeonResults.failure(new PigeonError((String) list.get(0), (String) list.get(1), list.get(2)))
        : PigeonResults.success(Unit.INSTANCE));
  }
}
