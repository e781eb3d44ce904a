// Stand-in for Flutter's embedding: only the members this plug-in calls.
package io.flutter.plugin.common;

public final class MethodChannel {
  private MethodChannel() {}

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }
}
