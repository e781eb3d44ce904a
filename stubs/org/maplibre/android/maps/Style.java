// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.maps;

import android.graphics.Bitmap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.Source;

/** A style given by URL or JSON; it keeps its layers (bottom first), sources, images, light and state. */
public final class Style {
  private final Builder builder;
  private final JsonObject root;
  private final List<Layer> layers = new ArrayList<>();
  private final Map<String, Source> sources = new LinkedHashMap<>();
  private final Map<String, Bitmap> images = new HashMap<>();

  public Style(Builder builder) {
    this.builder = builder;
    root = builder.json != null ? JsonParser.parseString(builder.json).getAsJsonObject() : new JsonObject();
    for (String key : new String[] {"sources", "light", "state"}) if (!root.has(key)) root.add(key, new JsonObject());
    root.getAsJsonObject("sources").entrySet().forEach(e -> addSource(Source.fromJson(e.getKey(), e.getValue().getAsJsonObject())));
    if (root.has("layers")) root.getAsJsonArray("layers").forEach(l -> addLayer(new Layer(l.getAsJsonObject())));
  }

  public String getUri() {
    return builder.uri;
  }

  /** The style's JSON as it is now. */
  public String getJson() {
    JsonObject s = new JsonObject();
    sources.forEach((id, source) -> s.add(id, source.toJson()));
    root.add("sources", s);
    JsonArray l = new JsonArray();
    layers.forEach(layer -> l.add(layer.toJson()));
    root.add("layers", l);
    return root.toString();
  }

  public List<Layer> getLayers() {
    return new ArrayList<>(layers);
  }

  public Layer getLayer(String id) {
    for (Layer layer : layers) if (layer.getId().equals(id)) return layer;
    return null;
  }

  /**
   * A second layer with an id already present is simply appended in this stub; MapLibre throws
   * CannotAddLayerException instead.
   */
  public void addLayer(Layer layer) {
    layers.add(layer);
  }

  public void addLayerBelow(Layer layer, String below) {
    Layer other = getLayer(below);
    if (other == null) throw new IllegalArgumentException("No layer " + below);
    layers.add(layers.indexOf(other), layer);
  }

  public boolean removeLayer(Layer layer) {
    return layers.remove(layer);
  }

  public List<Source> getSources() {
    return new ArrayList<>(sources.values());
  }

  public Source getSource(String id) {
    return sources.get(id);
  }

  /**
   * A source whose id is already present replaces the old one in this stub, where MapLibre throws
   * CannotAddSourceException.
   */
  public void addSource(Source source) {
    sources.put(source.getId(), source);
  }

  public boolean removeSource(Source source) {
    return sources.remove(source.getId()) != null;
  }

  /**
   * The sdf flag is ignored in this stub; MapLibre uses it to mark the image as a signed distance
   * field that icon-color can tint.
   */
  public void addImage(String name, Bitmap image, boolean sdf) {
    images.put(name, image);
  }

  /** The live light properties. */
  public JsonObject getLight() {
    return root.getAsJsonObject("light");
  }

  public void setStyleGlobalStateProperty(String name, JsonElement value) {
    root.getAsJsonObject("state").add(name, value);
  }

  public JsonObject getStyleGlobalState() {
    return root.getAsJsonObject("state").deepCopy();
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
