// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.style.expressions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** A filter expression; the renderer evaluates the common operators against a GeoJSON feature. */
public class Expression {
  private final JsonArray json;

  public Expression(JsonArray json) {
    this.json = json;
  }

  public JsonArray toJson() {
    return json;
  }

  public boolean matches(JsonObject feature) {
    return truthy(eval(json, feature));
  }

  private static boolean truthy(JsonElement e) {
    return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && !e.getAsBoolean());
  }

  private static JsonElement lookup(String key, JsonObject f) {
    JsonElement props = f.get("properties");
    JsonElement v = key.equals("$type") ? f.getAsJsonObject("geometry").get("type") : key.equals("$id") ? f.get("id")
        : props != null && props.isJsonObject() ? props.getAsJsonObject().get(key) : null;
    return v == null ? JsonNull.INSTANCE : v;
  }

  private static JsonElement eval(JsonElement e, JsonObject f) {
    if (!e.isJsonArray()) return e;
    JsonArray a = e.getAsJsonArray();
    String op = a.get(0).getAsString();
    if (op.equals("literal")) return a.get(1);
    if (op.equals("id")) return lookup("$id", f);
    if (op.equals("geometry-type")) return lookup("$type", f);
    // A string in first-argument place is always read as a property name, as in legacy filters;
    // MapLibre reads it as a literal in expression syntax.
    JsonElement x = a.size() < 2 ? JsonNull.INSTANCE : a.get(1).isJsonPrimitive() && a.get(1).getAsJsonPrimitive().isString()
        ? lookup(a.get(1).getAsString(), f) : eval(a.get(1), f);
    switch (op) {
      case "get": return x;
      case "has": return new JsonPrimitive(!x.isJsonNull());
      case "!has": return new JsonPrimitive(x.isJsonNull());
      case "!": return new JsonPrimitive(!truthy(x));
      case "all":
      case "any":
      case "none":
        boolean any = false, all = true;
        for (int i = 1; i < a.size(); i++) {
          boolean t = truthy(eval(a.get(i), f));
          any |= t;
          all &= t;
        }
        return new JsonPrimitive(op.equals("all") ? all : op.equals("any") ? any : !any);
      case "in":
      case "!in":
        JsonArray values = new JsonArray();
        if (a.size() == 3 && a.get(2).isJsonArray()) values = eval(a.get(2), f).getAsJsonArray();
        else for (int i = 2; i < a.size(); i++) values.add(a.get(i));
        return new JsonPrimitive(values.contains(x) == op.equals("in"));
      default:
        JsonElement y = eval(a.get(2), f);
        if (op.equals("==") || op.equals("!=")) return new JsonPrimitive(x.equals(y) == op.equals("=="));
        if (!x.isJsonPrimitive() || !y.isJsonPrimitive()) return JsonNull.INSTANCE;
        // Mixed number and string operands are compared as text in this stub, while MapLibre's
        // ordering operators do not order a number against a string.
        int c = x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber()
            ? Double.compare(x.getAsDouble(), y.getAsDouble()) : x.getAsString().compareTo(y.getAsString());
        switch (op) {
          case "<": return new JsonPrimitive(c < 0);
          case "<=": return new JsonPrimitive(c <= 0);
          case ">": return new JsonPrimitive(c > 0);
          case ">=": return new JsonPrimitive(c >= 0);
          default: throw new IllegalArgumentException("The stand-in does not evaluate " + op);
        }
    }
  }
}
