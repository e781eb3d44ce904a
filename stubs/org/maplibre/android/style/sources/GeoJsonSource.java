// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.style.sources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.maplibre.android.style.expressions.Expression;

/** A GeoJSON source: its data is kept as a feature collection; point features cluster on a grid. */
public class GeoJsonSource extends Source {
  GeoJsonSource(String id, JsonObject json) {
    super(id, json);
    if (json.get("data").isJsonObject()) json.add("data", collection(json.get("data")));
  }

  public GeoJsonSource(String id, String geoJson) {
    super(id, new JsonObject());
    json.addProperty("type", "geojson");
    setGeoJson(geoJson);
  }

  private static JsonObject collection(JsonElement geoJson) {
    JsonObject o = geoJson.getAsJsonObject();
    String type = o.get("type").getAsString();
    if (type.equals("FeatureCollection")) return o;
    JsonObject feature = o;
    if (!type.equals("Feature")) {
      feature = new JsonObject();
      feature.addProperty("type", "Feature");
      feature.add("geometry", o);
      feature.add("properties", new JsonObject());
    }
    JsonObject c = new JsonObject();
    c.addProperty("type", "FeatureCollection");
    c.add("features", new JsonArray());
    c.getAsJsonArray("features").add(feature);
    return c;
  }

  public void setGeoJson(String geoJson) {
    json.add("data", collection(JsonParser.parseString(geoJson)));
  }

  public void setUrl(String url) {
    json.addProperty("data", url);
  }

  /** The live features; a URL source has none, since nothing is fetched. */
  public JsonArray getFeatures() {
    return json.get("data").isJsonObject() ? json.getAsJsonObject("data").getAsJsonArray("features") : new JsonArray();
  }

  @Override
  public List<JsonObject> querySourceFeatures(Expression filter) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement f : getFeatures()) if (filter == null || filter.matches(f.getAsJsonObject())) out.add(f.getAsJsonObject());
    return out;
  }

  /** The features drawn at a zoom: clusters of the points that share a grid cell of clusterRadius px. */
  public List<JsonObject> renderedFeatures(int zoom) {
    return group(querySourceFeatures(null), zoom);
  }

  private double option(String name, double fallback) {
    return json.has(name) ? json.get(name).getAsDouble() : fallback;
  }

  private static double[] lngLat(JsonObject f) {
    JsonArray c = f.getAsJsonObject("geometry").getAsJsonArray("coordinates");
    return new double[] {c.get(0).getAsDouble(), c.get(1).getAsDouble()};
  }

  private static boolean point(JsonObject f) {
    return f.getAsJsonObject("geometry").get("type").getAsString().equals("Point");
  }

  /**
   * Points fall into fixed grid cells of clusterRadius pixels (a 512-pixel world at zoom 0), so
   * two near points on either side of a cell edge never merge; MapLibre instead merges points that
   * lie within the radius of each other, wherever they fall.
   */
  private long cell(JsonObject f, int zoom) {
    double world = 512 * Math.pow(2, zoom), radius = option("clusterRadius", 50);
    double[] p = lngLat(f);
    double x = (p[0] + 180) / 360 * world;
    double y = (1 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(p[1]) / 2)) / Math.PI) / 2 * world;
    return ((long) (y / radius) * (long) Math.ceil(world / radius) + (long) (x / radius)) * 32 + zoom;
  }

  private List<JsonObject> group(List<JsonObject> features, int zoom) {
    boolean clustered = json.has("cluster") && json.get("cluster").getAsBoolean() && zoom <= option("clusterMaxZoom", 14);
    List<JsonObject> out = new ArrayList<>();
    Map<Long, List<JsonObject>> cells = new LinkedHashMap<>();
    for (JsonObject f : features) {
      if (clustered && point(f)) {
        cells.computeIfAbsent(cell(f, zoom), k -> new ArrayList<>()).add(f);
      } else {
        out.add(f);
      }
    }
    cells.forEach((id, points) -> out.add(points.size() == 1 ? points.get(0) : cluster(id, points)));
    return out;
  }

  private static JsonObject cluster(long id, List<JsonObject> points) {
    double lng = 0, lat = 0;
    for (JsonObject p : points) {
      lng += lngLat(p)[0] / points.size();
      lat += lngLat(p)[1] / points.size();
    }
    JsonObject c = JsonParser.parseString("{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + lng + "," + lat
        + "]},\"properties\":{\"cluster\":true}}").getAsJsonObject();
    c.addProperty("id", id);
    c.getAsJsonObject("properties").addProperty("cluster_id", id);
    c.getAsJsonObject("properties").addProperty("point_count", points.size());
    return c;
  }

  /**
   * Returns every leaf of the cluster id at once; MapLibre's getClusterLeaves takes the cluster
   * feature with a limit and an offset and pages through them.
   */
  public List<JsonObject> getClusterLeaves(long clusterId) {
    List<JsonObject> leaves = new ArrayList<>();
    for (JsonObject f : querySourceFeatures(null)) {
      if (point(f) && cell(f, (int) (clusterId % 32)) == clusterId) leaves.add(f);
    }
    return leaves;
  }

  public List<JsonObject> getClusterChildren(long clusterId) {
    return group(getClusterLeaves(clusterId), (int) (clusterId % 32) + 1);
  }

  public int getClusterExpansionZoom(long clusterId) {
    int zoom = (int) (clusterId % 32) + 1;
    while (zoom <= option("clusterMaxZoom", 14) && group(getClusterLeaves(clusterId), zoom).size() == 1) zoom++;
    return zoom;
  }
}
