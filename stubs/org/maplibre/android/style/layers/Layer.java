// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.style.layers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.regex.Pattern;
import org.maplibre.android.style.expressions.Expression;

/** A style layer of any type, kept as its style JSON (layout and paint properties apart). */
public class Layer {
  private static final Pattern LAYOUT = Pattern.compile(
      "visibility|.*-sort-key|line-(cap|join|miter-limit|round-limit)|symbol-.*|(icon|text)-(?!color|opacity|halo|translate).*");
  private final JsonObject json;

  public Layer(JsonObject json) {
    this.json = json;
    for (String group : new String[] {"layout", "paint"}) if (!json.has(group)) json.add(group, new JsonObject());
  }

  public String getId() {
    return json.get("id").getAsString();
  }

  public String getType() {
    return json.get("type").getAsString();
  }

  public String getSourceId() {
    return json.has("source") ? json.get("source").getAsString() : null;
  }

  /**
   * Any name is accepted and filed under layout or paint by the pattern alone; MapLibre does not
   * set a property the layer's type lacks.
   */
  public void setProperty(String name, JsonElement value) {
    json.getAsJsonObject(LAYOUT.matcher(name).matches() ? "layout" : "paint").add(name, value);
  }

  public JsonObject getProperties() {
    JsonObject all = json.getAsJsonObject("layout").deepCopy();
    json.getAsJsonObject("paint").entrySet().forEach(e -> all.add(e.getKey(), e.getValue()));
    return all;
  }

  public Expression getFilter() {
    return json.has("filter") ? new Expression(json.getAsJsonArray("filter")) : null;
  }

  public void setFilter(Expression filter) {
    if (filter == null) json.remove("filter");
    else json.add("filter", filter.toJson());
  }

  public void setMinZoom(float zoom) {
    json.addProperty("minzoom", zoom);
  }

  public void setMaxZoom(float zoom) {
    json.addProperty("maxzoom", zoom);
  }

  public JsonObject toJson() {
    return json;
  }
}
