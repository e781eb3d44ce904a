// Stand-in for the Flutter engine's part (no engine runs here): routes a message sent on a channel
// to the handler set up for it, and records what is sent to channels that only Dart would handle,
// answering each as Dart does with an empty list (success).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DartMessenger implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
  private final List<String> sentChannels = new ArrayList<>();
  private final List<ByteBuffer> sentMessages = new ArrayList<>();

  @Override
  public void send(String channel, ByteBuffer message) {
    send(channel, message, null);
  }

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    BinaryMessageHandler handler = handlers.get(channel);
    if (handler != null) {
      handler.onMessage(fresh(message), callback == null ? reply -> {} : reply -> callback.reply(fresh(reply)));
      return;
    }
    sentChannels.add(channel);
    sentMessages.add(message);
    if (callback != null) {
      callback.reply(fresh(StandardMessageCodec.INSTANCE.encodeMessage(Collections.emptyList())));
    }
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) handlers.remove(channel);
    else handlers.put(channel, handler);
  }

  private static ByteBuffer fresh(ByteBuffer buffer) {
    return buffer == null ? null : (ByteBuffer) buffer.duplicate().rewind();
  }

  public boolean hasHandler(String channel) {
    return handlers.containsKey(channel);
  }

  /** Sends {@code args} as Dart would and calls {@code onReply} with the decoded reply. */
  public void call(String channel, Object args, MessageCodec<Object> codec, BinaryReplyOf onReply) {
    send(channel, codec.encodeMessage(args), reply -> onReply.reply(codec.decodeMessage(reply)));
  }

  /** The decoded messages the plug-in sent to Dart on {@code channel}, oldest first. */
  public List<Object> sentTo(String channel, MessageCodec<Object> codec) {
    List<Object> messages = new ArrayList<>();
    for (int i = 0; i < sentChannels.size(); i++) {
      if (sentChannels.get(i).equals(channel)) {
        ByteBuffer message = sentMessages.get(i);
        messages.add(codec.decodeMessage(fresh(message)));
      }
    }
    return messages;
  }

  public List<String> sentChannels() {
    return sentChannels;
  }

  public interface BinaryReplyOf {
    void reply(Object reply);
  }
}
