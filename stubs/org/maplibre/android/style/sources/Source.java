// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.style.sources;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.maplibre.android.style.expressions.Expression;

/** A style source of any type, kept as its style JSON, with the state of its features. */
public class Source {
  private final String id;
  final JsonObject json;
  private final Map<String, JsonObject> states = new HashMap<>();

  Source(String id, JsonObject json) {
    this.id = id;
    this.json = json;
  }

  public static Source fromJson(String id, JsonObject json) {
    return json.get("type").getAsString().equals("geojson") ? new GeoJsonSource(id, json) : new Source(id, json);
  }

  public String getId() {
    return id;
  }

  public JsonObject toJson() {
    return json;
  }

  /** Tiles are not fetched here, so only GeoJSON sources have features. */
  public List<JsonObject> querySourceFeatures(Expression filter) {
    return new ArrayList<>();
  }

  /** The live state of one feature (of one source layer); changes to it apply at once. */
  public JsonObject featureState(String sourceLayer, String featureId) {
    return states.computeIfAbsent(sourceLayer + "/" + featureId, k -> new JsonObject());
  }
}
