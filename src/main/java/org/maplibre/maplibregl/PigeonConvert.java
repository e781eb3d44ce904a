/*
 * Converts the Pigeon data classes received from Dart into MapLibre camera, geometry,
 * location-request and filter types, and copies a map-options object onto a sink setter by setter.
 * The finiteness checks are separate from the converters and are meant to run before them, so that
 * a bad number yields a readable message rather than reaching the map. Camera updates and margins
 * that depend on screen size take the caller's display density and, where needed, the live map,
 * and pass them to the Convert helpers. The class has no mutable state; its only static fields are
 * constants, a singleton instance and one shared Gson adapter for reading JSON elements.
 */
package org.maplibre.maplibregl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.LatLngQuad;
import org.maplibre.android.location.engine.LocationEngineRequest;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.style.expressions.Expression;

/**
 * Conversions from the Pigeon-generated <b>data</b> classes to MapLibre types, plus
 * {@link #applyMapOptions}, which replays a {@link PgMapOptions} onto a
 * {@link MapLibreMapOptionsSink}.
 */
@SuppressWarnings("WeakerAccess")
public final class PigeonConvert {
    /** Message for filter strings that are not valid JSON. */
    public static final String FILTER_NOT_JSON = "Not valid JSON.";
    /**
     * Returned by nonFiniteReason as soon as any checked coordinate fails the finiteness test,
     * before any zoom, bearing or padding value is examined.
     */
    static final String LAT_LNG_NOT_FINITE = "Latitude and longitude must be finite numbers.";

    /**
     * Shared instance exposed next to the static methods; the private constructor below keeps it
     * the only one.
     */
    public static final PigeonConvert INSTANCE = new PigeonConvert();

    /** Gson adapter used to read raw JSON elements. */
    private static final TypeAdapter<JsonElement> jsonElementAdapter =
            new Gson().getAdapter(TypeToken.get(JsonElement.class));

    /**
     * Private so that no other instance can exist besides INSTANCE.
     */
    private PigeonConvert() {}

    /**
     * Applies every non-<code>null</code> option to the sink; <code>null</code> leaves the option
     * untouched. Margins are converted to pixels through {@link #pixels}.
     */
    public static void applyMapOptions(PgMapOptions options, MapLibreMapOptionsSink sink, float density) {
        // Location properties reach the sink only when they convert to a request;
        // toLocationEngineRequest returns null without an interval, and then the sink is left
        // unchanged.
        PgLocationEngineProperties locationEngineProperties = options.getLocationEngineProperties();
        if (locationEngineProperties != null) {
            LocationEngineRequest request = toLocationEngineRequest(locationEngineProperties);
            if (request != null) {
                sink.setLocationEngineProperties(request);
            }
        }

        // Each location source becomes the lowercase string the sink expects; any value outside
        // the two handled cases throws NoWhenBranchMatchedException instead of being silently
        // skipped.
        PgLocationSource locationSource = options.getLocationSource();
        if (locationSource != null) {
            String source;
            switch (locationSource) {
                case PLATFORM:
                    source = "platform";
                    break;
                case MANUAL:
                    source = "manual";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            sink.setLocationSource(source);
        }

        // A present wrapper whose bounds are null forwards null to the sink, so an explicit empty
        // target-bounds setting is passed on rather than ignored like an absent wrapper.
        PgCameraTargetBounds cameraTargetBounds = options.getCameraTargetBounds();
        if (cameraTargetBounds != null) {
            PgLatLngBounds bounds = cameraTargetBounds.getBounds();
            sink.setCameraTargetBounds(bounds != null ? toLatLngBounds(bounds) : null);
        }

        Boolean compassEnabled = options.getCompassEnabled();
        if (compassEnabled != null) {
            sink.setCompassEnabled(compassEnabled);
        }

        String styleString = options.getStyleString();
        if (styleString != null) {
            sink.setStyleString(styleString);
        }

        // Each zoom limit is narrowed from double to float on its own, and a missing limit is
        // forwarded as null, so setting only a minimum of 3.0 sends (3.0f, null).
        PgMinMaxZoomPreference minMaxZoomPreference = options.getMinMaxZoomPreference();
        if (minMaxZoomPreference != null) {
            Double minZoom = minMaxZoomPreference.getMinZoom();
            Double maxZoom = minMaxZoomPreference.getMaxZoom();
            sink.setMinMaxZoomPreference(
                    minZoom != null ? (float) minZoom.doubleValue() : null,
                    maxZoom != null ? (float) maxZoom.doubleValue() : null);
        }

        Boolean rotateGesturesEnabled = options.getRotateGesturesEnabled();
        if (rotateGesturesEnabled != null) {
            sink.setRotateGesturesEnabled(rotateGesturesEnabled);
        }

        Boolean scrollGesturesEnabled = options.getScrollGesturesEnabled();
        if (scrollGesturesEnabled != null) {
            sink.setScrollGesturesEnabled(scrollGesturesEnabled);
        }

        Boolean tiltGesturesEnabled = options.getTiltGesturesEnabled();
        if (tiltGesturesEnabled != null) {
            sink.setTiltGesturesEnabled(tiltGesturesEnabled);
        }

        // Pan inertia, tracking mode, render mode and the ornament positions are forwarded as
        // their raw enum values; the sink interprets them.
        PgPanInertia panInertia = options.getPanInertia();
        if (panInertia != null) {
            sink.setPanInertia(panInertia.getRaw());
        }

        Boolean trackCameraPosition = options.getTrackCameraPosition();
        if (trackCameraPosition != null) {
            sink.setTrackCameraPosition(trackCameraPosition);
        }

        Boolean zoomGesturesEnabled = options.getZoomGesturesEnabled();
        if (zoomGesturesEnabled != null) {
            sink.setZoomGesturesEnabled(zoomGesturesEnabled);
        }

        Boolean doubleClickZoomEnabled = options.getDoubleClickZoomEnabled();
        if (doubleClickZoomEnabled != null) {
            sink.setDoubleClickZoomEnabled(doubleClickZoomEnabled);
        }

        Boolean myLocationEnabled = options.getMyLocationEnabled();
        if (myLocationEnabled != null) {
            sink.setMyLocationEnabled(myLocationEnabled);
        }

        PgMyLocationTrackingMode myLocationTrackingMode = options.getMyLocationTrackingMode();
        if (myLocationTrackingMode != null) {
            sink.setMyLocationTrackingMode(myLocationTrackingMode.getRaw());
        }

        PgMyLocationRenderMode myLocationRenderMode = options.getMyLocationRenderMode();
        if (myLocationRenderMode != null) {
            sink.setMyLocationRenderMode(myLocationRenderMode.getRaw());
        }

        PgMyLocationStyle myLocationStyle = options.getMyLocationStyle();
        if (myLocationStyle != null) {
            // The Pigeon style object is turned into a LocationPuckStyle before it reaches the
            // sink.
            sink.setMyLocationStyle(LocationPuckStyle.from(myLocationStyle));
        }

        Boolean logoEnabled = options.getLogoEnabled();
        if (logoEnabled != null) {
            sink.setLogoEnabled(logoEnabled);
        }

        PgOrnamentPosition logoViewPosition = options.getLogoViewPosition();
        if (logoViewPosition != null) {
            sink.setLogoViewGravity(logoViewPosition.getRaw());
        }

        // Margins arrive as logical units and are converted per axis through pixels, so the x and
        // y values are scaled by the same density.
        PgScreenPoint logoViewMargins = options.getLogoViewMargins();
        if (logoViewMargins != null) {
            sink.setLogoViewMargins(
                    pixels(density, logoViewMargins.getX()), pixels(density, logoViewMargins.getY()));
        }

        PgOrnamentPosition compassViewPosition = options.getCompassViewPosition();
        if (compassViewPosition != null) {
            sink.setCompassGravity(compassViewPosition.getRaw());
        }

        PgScreenPoint compassViewMargins = options.getCompassViewMargins();
        if (compassViewMargins != null) {
            sink.setCompassViewMargins(
                    pixels(density, compassViewMargins.getX()), pixels(density, compassViewMargins.getY()));
        }

        Boolean attributionEnabled = options.getAttributionEnabled();
        if (attributionEnabled != null) {
            sink.setAttributionEnabled(attributionEnabled);
        }

        PgOrnamentPosition attributionButtonPosition = options.getAttributionButtonPosition();
        if (attributionButtonPosition != null) {
            sink.setAttributionButtonGravity(attributionButtonPosition.getRaw());
        }

        PgScreenPoint attributionButtonMargins = options.getAttributionButtonMargins();
        if (attributionButtonMargins != null) {
            sink.setAttributionButtonMargins(
                    pixels(density, attributionButtonMargins.getX()), pixels(density, attributionButtonMargins.getY()));
        }

        // Colors are read as long and narrowed to int, keeping the low 32 bits as ARGB; for
        // example 0xFF0000FF (4278190335) becomes the int -16776961.
        Number attributionButtonColor = options.getAttributionButtonColor();
        if (attributionButtonColor != null) {
            sink.setAttributionButtonColor((int) attributionButtonColor.longValue());
        }

        Number foregroundLoadColor = options.getForegroundLoadColor();
        if (foregroundLoadColor != null) {
            sink.setForegroundLoadColor((int) foregroundLoadColor.longValue());
        }

        Boolean translucentTextureSurface = options.getTranslucentTextureSurface();
        if (translucentTextureSurface != null) {
            sink.setTranslucentTextureSurface(translucentTextureSurface);
        }

        Boolean featureTapsTriggersMapClick = options.getFeatureTapsTriggersMapClick();
        if (featureTapsTriggersMapClick != null) {
            sink.setFeatureTapsTriggersMapClick(featureTapsTriggersMapClick);
        }

        Boolean symbolPlacementTransitionsEnabled = options.getSymbolPlacementTransitionsEnabled();
        if (symbolPlacementTransitionsEnabled != null) {
            sink.setSymbolPlacementTransitionsEnabled(symbolPlacementTransitionsEnabled);
        }
    }

    /** Logical value -> pixels for the given density. */
    private static int pixels(float density, double logical) {
        // Delegates the logical-to-pixel scaling to Convert.toPixels so every margin uses the same
        // rounding.
        return Convert.toPixels(logical, density);
    }

    /**
     * Returns false at the first non-finite corner, checked in the same top-left, top-right,
     * bottom-right, bottom-left order that toLatLngQuad uses.
     */
    public static boolean isFinite(@NonNull PgLatLngQuad quad) {
        List<PgLatLng> corners = Arrays.asList(
                quad.getTopLeft(), quad.getTopRight(), quad.getBottomRight(), quad.getBottomLeft());
        for (PgLatLng corner : corners) {
            if (!isFinite(corner)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Why {@code update} can't be applied, or {@code null} when all of its coordinates and
     * numbers are finite.
     */
    public static @Nullable String nonFiniteReason(@NonNull PgCameraUpdate update) {
        // Pass one collects the geographic coordinates carried by the update; types that carry
        // none get an empty list, so they always pass this step.
        List<PgLatLng> coordinates;
        if (update instanceof PgCameraUpdateNewCameraPosition) {
            coordinates = Collections.singletonList(
                    ((PgCameraUpdateNewCameraPosition) update).getCameraPosition().getTarget());
        } else if (update instanceof PgCameraUpdateNewLatLng) {
            coordinates = Collections.singletonList(((PgCameraUpdateNewLatLng) update).getLatLng());
        } else if (update instanceof PgCameraUpdateNewLatLngBounds) {
            PgCameraUpdateNewLatLngBounds bounds = (PgCameraUpdateNewLatLngBounds) update;
            coordinates = Arrays.asList(bounds.getBounds().getSouthwest(), bounds.getBounds().getNortheast());
        } else if (update instanceof PgCameraUpdateNewLatLngZoom) {
            coordinates = Collections.singletonList(((PgCameraUpdateNewLatLngZoom) update).getLatLng());
        } else {
            // Unknown update types also land here; they are rejected by the throw in the second
            // pass, not in this one.
            coordinates = Collections.emptyList();
        }
        // Coordinates are checked before numbers, so an update with both a bad target and a bad
        // zoom reports the coordinate message.
        for (PgLatLng coordinate : coordinates) {
            if (!isFinite(coordinate)) return LAT_LNG_NOT_FINITE;
        }
        // Pass two collects the plain numbers that must be finite; NewLatLng appears in both
        // passes because it has a coordinate but no extra numbers.
        List<Double> values;
        if (update instanceof PgCameraUpdateNewCameraPosition) {
            PgCameraPosition position = ((PgCameraUpdateNewCameraPosition) update).getCameraPosition();
            values = Arrays.asList(position.getBearing(), position.getTilt(), position.getZoom());
        } else if (update instanceof PgCameraUpdateNewLatLngBounds) {
            PgEdgeInsets padding = ((PgCameraUpdateNewLatLngBounds) update).getPadding();
            values = Arrays.asList(padding.getTop(), padding.getLeft(), padding.getBottom(), padding.getRight());
        } else if (update instanceof PgCameraUpdateNewLatLngZoom) {
            values = Collections.singletonList(((PgCameraUpdateNewLatLngZoom) update).getZoom());
        } else if (update instanceof PgCameraUpdateScrollBy) {
            PgCameraUpdateScrollBy scrollBy = (PgCameraUpdateScrollBy) update;
            values = Arrays.asList(scrollBy.getDx(), scrollBy.getDy());
        } else if (update instanceof PgCameraUpdateZoomBy) {
            PgCameraUpdateZoomBy zoomBy = (PgCameraUpdateZoomBy) update;
            // The focus coordinates are only checked when a focus is given.
            PgScreenPoint focus = zoomBy.getFocus();
            // Without a focus only the amount is checked, matching toCameraUpdate, which ignores
            // focus coordinates when none is given.
            values = focus != null
                    ? Arrays.asList(zoomBy.getAmount(), focus.getX(), focus.getY())
                    : Collections.singletonList(zoomBy.getAmount());
        } else if (update instanceof PgCameraUpdateZoomTo) {
            values = Collections.singletonList(((PgCameraUpdateZoomTo) update).getZoom());
        } else if (update instanceof PgCameraUpdateBearingTo) {
            values = Collections.singletonList(((PgCameraUpdateBearingTo) update).getBearing());
        } else if (update instanceof PgCameraUpdateTiltTo) {
            values = Collections.singletonList(((PgCameraUpdateTiltTo) update).getTilt());
        } else if (update instanceof PgCameraUpdateZoomIn
                || update instanceof PgCameraUpdateZoomOut
                || update instanceof PgCameraUpdateNewLatLng) {
            // Zoom-in, zoom-out and new-latlng updates carry no further numbers, so they pass with
            // an empty list.
            values = Collections.emptyList();
        } else {
            // Any update type not listed here throws, so a new camera update type must be added to
            // this chain as well as to toCameraUpdate.
            throw new NoWhenBranchMatchedException();
        }
        for (Double value : values) {
            // The negated comparison rejects NaN and both infinities: NaN makes every comparison
            // false, and Math.abs of negative infinity is positive infinity, which exceeds
            // MAX_VALUE.
            if (!(Math.abs(value) <= Double.MAX_VALUE)) {
                return "Zoom, bearing, tilt, offsets and padding must be finite numbers.";
            }
        }
        return null;
    }

    /**
     * Parses raw filter JSON into a {@link JsonElement}. Invalid JSON, or content after the
     * first element, fails with {@link #FILTER_NOT_JSON}.
     */
    public static JsonElement parseFilterJson(@NonNull String filter) {
        // Any read failure, whether IOException or JsonParseException, falls through to the same
        // IllegalStateException, and the original cause is not attached.
        try {
            JsonReader reader = new JsonReader(new StringReader(filter));
            // Reads exactly one JSON value of any kind, so a bare number or string is accepted
            // here and rejected later by callers that need an array.
            JsonElement element = jsonElementAdapter.read(reader);
            // Reject trailing garbage (`{} x`); trailing whitespace reads as END_DOCUMENT.
            if (reader.peek() == JsonToken.END_DOCUMENT) {
                return element;
            }
        } catch (IOException | JsonParseException e) {
            // Reported as not valid JSON below.
        }
        // Reached both when parsing threw and when extra tokens followed the first element.
        throw new IllegalStateException(FILTER_NOT_JSON);
    }

    /**
     * Bearing, tilt and zoom are copied as given and the target goes through toLatLng; run
     * nonFiniteReason first, because this builder does not check for NaN.
     */
    public static @NonNull CameraPosition toCameraPosition(@NonNull PgCameraPosition position) {
        return new CameraPosition.Builder()
                .bearing(position.getBearing())
                .target(toLatLng(position.getTarget()))
                .tilt(position.getTilt())
                .zoom(position.getZoom())
                .build();
    }

    /**
     * Builds the {@link CameraUpdate} for {@code update}.
     *
     * @throws NoWhenBranchMatchedException for an unmapped {@code update} type.
     */
    public static @NonNull CameraUpdate toCameraUpdate(
            @NonNull PgCameraUpdate update, @NonNull MapLibreMap mapLibreMap, float density) {
        // Each branch casts to the concrete update type that the instanceof check confirmed; the
        // order of branches does not matter because the types are distinct.
        CameraUpdate cameraUpdate;
        if (update instanceof PgCameraUpdateNewCameraPosition) {
            cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    toCameraPosition(((PgCameraUpdateNewCameraPosition) update).getCameraPosition()));
        } else if (update instanceof PgCameraUpdateNewLatLng) {
            cameraUpdate = CameraUpdateFactory.newLatLng(toLatLng(((PgCameraUpdateNewLatLng) update).getLatLng()));
        } else if (update instanceof PgCameraUpdateNewLatLngBounds) {
            PgCameraUpdateNewLatLngBounds bounds = (PgCameraUpdateNewLatLngBounds) update;
            PgEdgeInsets padding = bounds.getPadding();
            // Padding is passed as left, top, right, bottom, which differs from the top, left,
            // bottom, right order used when checking it; Convert applies the density and the live
            // map.
            cameraUpdate = Convert.toBoundsCameraUpdate(
                    mapLibreMap, toLatLngBounds(bounds.getBounds()),
                    padding.getLeft(), padding.getTop(), padding.getRight(), padding.getBottom(), density);
        } else if (update instanceof PgCameraUpdateNewLatLngZoom) {
            PgCameraUpdateNewLatLngZoom latLngZoom = (PgCameraUpdateNewLatLngZoom) update;
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(toLatLng(latLngZoom.getLatLng()), latLngZoom.getZoom());
        } else if (update instanceof PgCameraUpdateScrollBy) {
            PgCameraUpdateScrollBy scrollBy = (PgCameraUpdateScrollBy) update;
            // Scroll offsets are logical units; Convert.scrollBy uses the map and the density to
            // turn them into a camera update.
            cameraUpdate = Convert.scrollBy(mapLibreMap, scrollBy.getDx(), scrollBy.getDy(), density);
        } else if (update instanceof PgCameraUpdateZoomBy) {
            PgCameraUpdateZoomBy zoomBy = (PgCameraUpdateZoomBy) update;
            PgScreenPoint focus = zoomBy.getFocus();
            // A focus point routes through Convert.zoomBy, which needs the map and density to
            // place the focus; without one, the plain factory zoomBy is used.
            cameraUpdate = focus != null
                    ? Convert.zoomBy(mapLibreMap, zoomBy.getAmount(), focus.getX(), focus.getY(), density)
                    : CameraUpdateFactory.zoomBy(zoomBy.getAmount());
        } else if (update instanceof PgCameraUpdateZoomIn) {
            cameraUpdate = CameraUpdateFactory.zoomIn();
        } else if (update instanceof PgCameraUpdateZoomOut) {
            cameraUpdate = CameraUpdateFactory.zoomOut();
        } else if (update instanceof PgCameraUpdateZoomTo) {
            cameraUpdate = CameraUpdateFactory.zoomTo(((PgCameraUpdateZoomTo) update).getZoom());
        } else if (update instanceof PgCameraUpdateBearingTo) {
            cameraUpdate = CameraUpdateFactory.bearingTo(((PgCameraUpdateBearingTo) update).getBearing());
        } else if (update instanceof PgCameraUpdateTiltTo) {
            cameraUpdate = CameraUpdateFactory.tiltTo(((PgCameraUpdateTiltTo) update).getTilt());
        } else {
            // Unmapped update types throw rather than return null, which keeps the @NonNull return
            // contract.
            throw new NoWhenBranchMatchedException();
        }
        return cameraUpdate;
    }

    public static @NonNull LatLng toLatLng(@NonNull PgLatLng latLng) {
        // Latitude and longitude are passed straight to LatLng without range or finiteness checks.
        return new LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    public static @NonNull LatLngBounds toLatLngBounds(@NonNull PgLatLngBounds bounds) {
        // The bounds are built by including both corners in a builder rather than by passing them
        // as fixed southwest and northeast arguments.
        return new LatLngBounds.Builder()
                .include(toLatLng(bounds.getSouthwest()))
                .include(toLatLng(bounds.getNortheast()))
                .build();
    }

    public static @NonNull LatLngQuad toLatLngQuad(@NonNull PgLatLngQuad quad) {
        // Corner order is top-left, top-right, bottom-right, bottom-left, the order the LatLngQuad
        // constructor takes them in.
        return new LatLngQuad(
                toLatLng(quad.getTopLeft()), toLatLng(quad.getTopRight()),
                toLatLng(quad.getBottomRight()), toLatLng(quad.getBottomLeft()));
    }

    /**
     * Returns null whenever the interval is missing; priority and displacement are then ignored
     * even if set, because the builder cannot be created without an interval.
     */
    public static @Nullable LocationEngineRequest toLocationEngineRequest(
            @NonNull PgLocationEngineProperties properties) {
        LocationEngineRequest.Builder builder = null;
        Long interval = properties.getInterval();
        if (interval != null) {
            // The interval is the only argument of the builder, so it alone decides whether any
            // request is made.
            builder = new LocationEngineRequest.Builder(interval);
        }
        if (builder != null) {
            PgLocationPriority priority = properties.getPriority();
            if (priority != null) {
                builder.setPriority(priority.getRaw());
            }

            Number displacement = properties.getDisplacement();
            if (displacement != null) {
                // Displacement may arrive as any Number and is narrowed with longValue, so a value
                // of 12.7 becomes 12.
                builder.setDisplacement(displacement.longValue());
            }
        }

        return builder != null ? builder.build() : null;
    }

    /**
     * Parses + converts an optional layer filter: {@code null} -> {@code null}; a JSON array ->
     * {@link Expression}; other valid JSON (object/scalar) -> {@code null}; invalid JSON fails as
     * in {@link #parseFilterJson}.
     */
    public static @Nullable Expression toQueryFilter(@Nullable String raw) {
        if (raw == null) return null;
        JsonElement filter = parseFilterJson(raw);
        // Only arrays become expressions; a valid object or scalar such as {} or 5 yields null,
        // which callers treat the same as having no filter.
        return filter.isJsonArray() ? MapLibreMapController.toFilterExpression(filter) : null;
    }

    public static boolean isFinite(@NonNull PgLatLng latLng) {
        // Delegates to StyleChecks.isFinite so that camera and quad checks share one rule for
        // coordinates.
        return StyleChecks.isFinite(latLng.getLatitude(), latLng.getLongitude());
    }
}
