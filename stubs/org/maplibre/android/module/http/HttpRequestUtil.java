// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.module.http;

import okhttp3.OkHttpClient;

/** The SDK's HTTP entry point: it keeps the client its requests go through. */
public final class HttpRequestUtil {
  private static OkHttpClient client = new OkHttpClient();

  private HttpRequestUtil() {}

  public static void setOkHttpClient(OkHttpClient okHttpClient) {
    client = okHttpClient;
  }

  public static OkHttpClient getOkHttpClient() {
    return client;
  }
}
