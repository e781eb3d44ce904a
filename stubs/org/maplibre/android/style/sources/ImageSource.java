// Stand-in for the map SDK (a renderer, not rebuilt here): only the members this plug-in calls.
package org.maplibre.android.style.sources;

import android.graphics.Bitmap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngQuad;

public class ImageSource extends Source {
  private Bitmap image;

  public ImageSource(String id, LatLngQuad coordinates, Bitmap image) {
    super(id, new JsonObject());
    json.addProperty("type", "image");
    setCoordinates(coordinates);
    setImage(image);
  }

  public void setCoordinates(LatLngQuad quad) {
    JsonArray corners = new JsonArray();
    for (LatLng c : new LatLng[] {quad.topLeft, quad.topRight, quad.bottomRight, quad.bottomLeft}) {
      JsonArray corner = new JsonArray();
      corner.add(c.getLongitude());
      corner.add(c.getLatitude());
      corners.add(corner);
    }
    json.add("coordinates", corners);
  }

  /**
   * Only stores the bitmap; MapLibre's setImage hands it to the renderer, which then draws it.
   */
  public void setImage(Bitmap image) {
    this.image = image;
  }
}
