// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.maps;

/** A style given by URL or JSON; it keeps what the plug-in adds to it. */
public final class Style {
  private final Builder builder;

  public Style(Builder builder) {
    this.builder = builder;
  }

  public String getUri() {
    return builder.uri;
  }

  public String getJson() {
    return builder.json;
  }

  public interface OnStyleLoaded {
    void onStyleLoaded(Style style);
  }

  public static final class Builder {
    private String uri;
    private String json;

    public Builder fromUri(String uri) {
      this.uri = uri;
      return this;
    }

    public Builder fromJson(String json) {
      this.json = json;
      return this;
    }
  }
}
