package org.maplibre.maplibregl;

import io.flutter.plugin.common.MethodChannel;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.maplibre.android.module.http.HttpRequestUtil;

/**
 * The OkHttp client the SDK makes its requests with: global headers on every request, custom
 * headers on requests whose URL contains one of the filter's strings (all when it is empty).
 */
final class MapLibreHttpRequestUtil {
  private static volatile Map<String, String> headers = Map.of();
  private static volatile Map<String, String> customHeaders = Map.of();
  private static volatile List<String> urlFilter = List.of();
  private static final OkHttpClient CLIENT =
      new OkHttpClient.Builder().addInterceptor(MapLibreHttpRequestUtil::addHeaders).build();

  private MapLibreHttpRequestUtil() {}

  /** Headers OkHttp would refuse on each request (such as a value that is not ASCII) throw here instead. */
  static void setHttpHeaders(Map<String, String> headers, MethodChannel.Result result) {
    Headers.of(headers);
    MapLibreHttpRequestUtil.headers = Map.copyOf(headers);
    HttpRequestUtil.setOkHttpClient(CLIENT);
    result.success(null);
  }

  /** Null leaves a limit as it is; connections limits the requests to one host at a time. */
  static void setMaxConcurrentRequests(Long requests, Long connections, MethodChannel.Result result) {
    if (requests != null) CLIENT.dispatcher().setMaxRequests(requests.intValue());
    if (connections != null) CLIENT.dispatcher().setMaxRequestsPerHost(connections.intValue());
    HttpRequestUtil.setOkHttpClient(CLIENT);
    result.success(null);
  }

  static void setCustomHeaders(Map<String, String> headers, List<String> urlFilter) {
    Headers.of(headers);
    MapLibreHttpRequestUtil.customHeaders = Map.copyOf(headers);
    MapLibreHttpRequestUtil.urlFilter = List.copyOf(urlFilter);
    HttpRequestUtil.setOkHttpClient(CLIENT);
  }

  static Map<String, String> getCustomHeaders() {
    return customHeaders;
  }

  private static Response addHeaders(Interceptor.Chain chain) throws IOException {
    Request.Builder request = chain.request().newBuilder();
    headers.forEach(request::header);
    String url = chain.request().url().toString();
    if (urlFilter.isEmpty() || urlFilter.stream().anyMatch(url::contains)) customHeaders.forEach(request::header);
    return chain.proceed(request.build());
  }
}
