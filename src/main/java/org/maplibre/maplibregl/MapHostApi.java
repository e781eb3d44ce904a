/*
 * Adapts every call of the MapLibreMapHostApi interface to one MapCalls object. Each public method
 * wraps its callback in a Result and supplies a body that forwards the arguments, plus that
 * Result, to the matching MapCalls method. Most calls go through unit (no reply value) or call (a
 * cast turns the raw reply into the typed value). Both reach withMap, which rejects the call with
 * MAP_NOT_READY while isMapReady is false, and answer, which turns any RuntimeException into an
 * "error" reply and logs the failing call's name. Layer and source adds first let the map reject
 * an id already in use. mapPause, mapResume and mapWaitForMap skip the readiness check, and
 * concurrent mapWaitForMap callers share one wait.
 */
package org.maplibre.maplibregl;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import io.flutter.plugin.common.MethodChannel.Result;
import kotlin.jvm.functions.Function1;

/**
 * The only mutable state of its own is the queue of mapWaitForMap callers. Readiness and existing
 * ids are asked of the MapCalls on each call, so every check reflects the map as it is at that
 * moment.
 */
public final class MapHostApi implements MapLibreMapHostApi {
    /**
     * Error code sent by withMapIfReady when isMapReady returns false; renaming it changes what
     * every gated call reports.
     */
    private static final String MAP_NOT_READY = "MAP_NOT_READY";
    /**
     * Message paired with MAP_NOT_READY; it is sent with null details.
     */
    private static final String MAP_NOT_READY_MESSAGE = "Map is not ready (activity may have been recreated)";
    /**
     * Log tag for the failure line written by answer.
     */
    private static final String TAG = "MapHostApi";
    /**
     * The single Companion instance; its constructor is private, so answer and any outside caller
     * share this one object to name failing calls.
     */
    public static final MapHostApi.Companion Companion = new MapHostApi.Companion();
    // Names of all host API methods, used to find the failing call in a stack trace.
    private static final Set<String> callNames;

    /**
     * The target of every Body method, and also the source of isMapReady and the duplicate-id
     * checks. The field is final, so this object stays bound to the MapCalls it was built with.
     */
    private final MapCalls map;
    /**
     * Results of mapWaitForMap calls still waiting for a reply. An empty list means no wait is
     * running. The first add starts one, and later adds join it until allMapWaiters drains the
     * list.
     */
    private final List<Result> mapWaiters;
    /**
     * The one Result handed to MapCalls.mapWaitForMap. It reads the queue only when the reply
     * arrives, so waiters added after the wait started are still answered.
     */
    private final Result allMapWaiters;

    static {
        // Built once when the class loads, from the public methods reported for the interface. A
        // set is used, so overloaded names collapse to one entry. Insertion order is kept, but
        // callName only tests membership.
        callNames = new LinkedHashSet<>();
        for (Method method : MapLibreMapHostApi.class.getMethods()) {
            callNames.add(method.getName());
        }
    }

    /**
     * No call is made on the MapCalls here; readiness is checked on each later call, not at
     * construction.
     */
    public MapHostApi(MapCalls map) {
        this.map = map;
        this.mapWaiters = new ArrayList<>();
        // Forwards one outcome to every waiter queued so far and empties the queue.
        this.allMapWaiters = new Result() {
            // Copies the queue and clears it before any waiter is answered. A waiter whose
            // callback calls mapWaitForMap again then finds an empty queue and starts a new wait,
            // instead of joining a batch that is about to be discarded. Iterating the copy also
            // keeps such a re-entrant add from causing a ConcurrentModificationException.
            private List<Result> takeAll() {
                List<Result> list = new ArrayList<>(MapHostApi.this.mapWaiters);
                MapHostApi.this.mapWaiters.clear();
                return list;
            }

            @Override
            public void error(String code, String message, Object details) {
                // Every waiter receives the same code, message and details objects.
                for (Result waiter : takeAll()) {
                    waiter.error(code, message, details);
                }
            }

            @Override
            public void notImplemented() {
                // notImplemented is relayed to each waiter as it is, not turned into an error.
                for (Result waiter : takeAll()) {
                    waiter.notImplemented();
                }
            }

            @Override
            public void success(Object value) {
                // The same value reference goes to every waiter; nothing is copied per waiter.
                for (Result waiter : takeAll()) {
                    waiter.success(value);
                }
            }
        };
    }

    /**
     * A layer add goes through unit, so it replies with no value, is gated on readiness and has
     * its exceptions caught. The duplicate check runs inside that gate, only after isMapReady has
     * passed.
     */
    private final void addLayer(String layerId, Function1 callback, Function1 body) {
        unit(callback, result -> addLayerIfNew(this, layerId, body, (Result) result));
    }

    /**
     * The result is handed to rejectDuplicateLayerId. When that returns true, the body is skipped
     * and this method sends no reply of its own. The check uses the layerId argument exactly as
     * passed in.
     */
    private static final Unit addLayerIfNew(MapHostApi api, String layerId, Function1 body, Result result) {
        if (!api.map.rejectDuplicateLayerId(layerId, result)) {
            body.invoke(result);
        }
        return Unit.INSTANCE;
    }

    /**
     * Same shape as addLayer but for sources. It is used by sourceAddGeoJson, styleAddImageSource
     * and styleAddSource.
     */
    private final void addSource(String sourceId, Function1 callback, Function1 body) {
        unit(callback, result -> addSourceIfNew(this, sourceId, body, (Result) result));
    }

    /**
     * When rejectDuplicateSourceId returns true, the body is skipped and nothing here replies on
     * the result.
     */
    private static final Unit addSourceIfNew(MapHostApi api, String sourceId, Function1 body, Result result) {
        if (!api.map.rejectDuplicateSourceId(sourceId, result)) {
            body.invoke(result);
        }
        return Unit.INSTANCE;
    }

    /**
     * Only RuntimeException is caught; Errors and other throwables pass through. The reply uses
     * the fixed code "error", the exception's message (which may be null) and the full stack trace
     * text as details.
     */
    private final void answer(Result result, Function1 body) {
        try {
            body.invoke(result);
        } catch (RuntimeException e) {
            // callName reads e's own stack trace, so the logged name is the host method that was
            // on the stack when e was thrown, e.g. "The map call cameraMove failed".
            Log.e(TAG,
                    "The map call " + Companion.callName(e) + " failed", e);
            // getStackTraceString renders the whole trace, including causes, as one string for the
            // details field.
            result.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }

    /**
     * The only layer add with no sourceId; it takes just a placement, an optional zoom range and
     * properties.
     */
    private static final Unit backgroundLayerAddBody(MapHostApi api, String layerId, String belowLayerId,
            Double minzoom, Double maxzoom, Map properties, Result result) {
        api.map.backgroundLayerAdd(layerId, belowLayerId, minzoom, maxzoom, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * Like unit, except that the PigeonMethodResult gets a cast, which turns the raw value the map
     * replies with into the type the callback expects.
     */
    private final <T> void call(Function1 callback, Function1 cast, Function1 body) {
        withMap(new PigeonMethodResult<>(callback, cast), body);
    }

    /**
     * The return type is the boxed Boolean, so a null reply stays null instead of failing on
     * unboxing.
     */
    private static final Boolean cameraAnimateCast(Object value) {
        return (Boolean) value;
    }

    /**
     * duration is a nullable Long and is passed through unchanged.
     */
    private static final Unit cameraAnimateBody(MapHostApi api, PgCameraUpdate cameraUpdate, Long duration,
            Result result) {
        api.map.cameraAnimate(cameraUpdate, duration, result);
        return Unit.INSTANCE;
    }

    /**
     * The return type is primitive boolean, so a Boolean TRUE becomes true, while a null value
     * throws NullPointerException during unboxing.
     */
    private static final boolean cameraEaseCast(Object value) {
        return (Boolean) value;
    }

    /**
     * The interpolation enum goes through unchanged alongside the nullable duration.
     */
    private static final Unit cameraEaseBody(MapHostApi api, PgCameraUpdate cameraUpdate, Long duration,
            PgCameraAnimationInterpolation interpolation, Result result) {
        api.map.cameraEase(cameraUpdate, duration, interpolation, result);
        return Unit.INSTANCE;
    }

    /**
     * Boxed Boolean again, so a null reply passes through as null.
     */
    private static final Boolean cameraMoveCast(Object value) {
        return (Boolean) value;
    }

    /**
     * A camera move takes no duration, only the update to apply.
     */
    private static final Unit cameraMoveBody(MapHostApi api, PgCameraUpdate cameraUpdate, Result result) {
        api.map.cameraMove(cameraUpdate, result);
        return Unit.INSTANCE;
    }

    /**
     * Arguments go to MapCalls in the order received. The nullable Double zooms, the filter string
     * and the enableInteraction flag are not changed here.
     */
    private static final Unit circleLayerAddBody(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter,
            boolean enableInteraction, Map properties, Result result) {
        api.map.circleLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
                enableInteraction, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * Like the hillshade and raster adds, it takes no sourceLayer or filter, only the source,
     * placement, zoom range and properties.
     */
    private static final Unit colorReliefLayerAddBody(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, Double minzoom, Double maxzoom, Map properties, Result result) {
        api.map.colorReliefLayerAdd(sourceId, layerId, belowLayerId, minzoom, maxzoom, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * Same argument set as the fill, line, circle and symbol adds, forwarded unchanged.
     */
    private static final Unit fillExtrusionLayerAddBody(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter,
            boolean enableInteraction, Map properties, Result result) {
        api.map.fillExtrusionLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
                enableInteraction, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * Fill layers carry sourceLayer, filter and the enableInteraction flag through to MapCalls.
     */
    private static final Unit fillLayerAddBody(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter,
            boolean enableInteraction, Map properties, Result result) {
        api.map.fillLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
                enableInteraction, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * Heatmap adds take a filter but no enableInteraction flag, unlike the circle, fill,
     * fill-extrusion, line and symbol adds.
     */
    private static final Unit heatmapLayerAddBody(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, Map properties,
            Result result) {
        api.map.heatmapLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter, properties,
                result);
        return Unit.INSTANCE;
    }

    /**
     * No sourceLayer or filter here; the source, placement and optional zoom range are all it
     * needs.
     */
    private static final Unit hillshadeLayerAddBody(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, Double minzoom, Double maxzoom, Map properties, Result result) {
        api.map.hillshadeLayerAdd(sourceId, layerId, belowLayerId, minzoom, maxzoom, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * Boxed Boolean, so a null visibility reply reaches the callback as null.
     */
    private static final Boolean layerGetVisibilityCast(Object value) {
        return (Boolean) value;
    }

    /**
     * Reached through call, so the reply is typed by layerGetVisibilityCast.
     */
    private static final Unit layerGetVisibilityBody(MapHostApi api, String layerId, Result result) {
        api.map.layerGetVisibility(layerId, result);
        return Unit.INSTANCE;
    }

    /**
     * Goes through unit, not addLayer, so no duplicate-id check applies and the properties map is
     * passed as received.
     */
    private static final Unit layerSetPropertiesBody(MapHostApi api, String layerId, Map properties,
            Result result) {
        api.map.layerSetProperties(layerId, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * Primitive boolean visible, so a value is always present.
     */
    private static final Unit layerSetVisibilityBody(MapHostApi api, String layerId, boolean visible,
            Result result) {
        api.map.layerSetVisibility(layerId, visible, result);
        return Unit.INSTANCE;
    }

    /**
     * A null reply stays null. Any other reply is converted by MapHostApiKt.strings, the same
     * converter several query calls use directly as their cast.
     */
    private static final List layerSetVisibilityBatchCast(Object value) {
        if (value != null) {
            return MapHostApiKt.strings(value);
        }
        return null;
    }

    /**
     * The whole layerIds list goes to MapCalls in one call rather than once per id.
     */
    private static final Unit layerSetVisibilityBatchBody(MapHostApi api, List layerIds, boolean visible,
            Result result) {
        api.map.layerSetVisibilityBatch(layerIds, visible, result);
        return Unit.INSTANCE;
    }

    /**
     * Here minzoom and maxzoom are primitive doubles, so both are always present, unlike the
     * nullable Double zooms of the layer adds.
     */
    private static final Unit layerSetZoomRangeBody(MapHostApi api, String layerId, double minzoom,
            double maxzoom, Result result) {
        api.map.layerSetZoomRange(layerId, minzoom, maxzoom, result);
        return Unit.INSTANCE;
    }

    /**
     * Line layers take the full argument set, including sourceLayer, filter and enableInteraction.
     */
    private static final Unit lineLayerAddBody(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter,
            boolean enableInteraction, Map properties, Result result) {
        api.map.lineLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
                enableInteraction, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast, so a null reply reaches the callback as a null PgLatLng instead of
     * throwing.
     */
    private static final PgLatLng locationComponentGetLastLocationCast(Object value) {
        return (PgLatLng) value;
    }

    /**
     * No arguments besides the Result; the location comes back through the reply.
     */
    private static final Unit locationComponentGetLastLocationBody(MapHostApi api, Result result) {
        api.map.locationComponentGetLastLocation(result);
        return Unit.INSTANCE;
    }

    /**
     * Goes through unit, so the callback only learns whether the update was accepted, not any
     * value.
     */
    private static final Unit locationComponentSetManualLocationBody(MapHostApi api,
            PgManualLocationUpdate update, Result result) {
        api.map.locationComponentSetManualLocation(update, result);
        return Unit.INSTANCE;
    }

    /**
     * Boxed Boolean cast; a null reply passes through.
     */
    private static final Boolean locationComponentSetTrackingCameraOptionsCast(Object value) {
        return (Boolean) value;
    }

    /**
     * zoom is a required double; animationDuration is a nullable Long.
     */
    private static final Unit locationComponentSetTrackingCameraOptionsBody(MapHostApi api, double zoom,
            Long animationDuration, Result result) {
        api.map.locationComponentSetTrackingCameraOptions(zoom, animationDuration, result);
        return Unit.INSTANCE;
    }

    /**
     * Replies with no value through unit.
     */
    private static final Unit mapClearAmbientCacheBody(MapHostApi api, Result result) {
        api.map.mapClearAmbientCache(result);
        return Unit.INSTANCE;
    }

    /**
     * Primitive boolean return type, so a null reply throws NullPointerException while unboxing.
     */
    private static final boolean mapEditGeoJsonSourceCast(Object value) {
        return (Boolean) value;
    }

    /**
     * The GeoJSON is passed as a string, and the sourceId is not checked against existing sources
     * here.
     */
    private static final Unit mapEditGeoJsonSourceBody(MapHostApi api, String sourceId, String geoJson,
            Result result) {
        api.map.mapEditGeoJsonSource(sourceId, geoJson, result);
        return Unit.INSTANCE;
    }

    /**
     * Primitive boolean return type, so a null reply cannot be represented and throws on unboxing.
     */
    private static final boolean mapEditGeoJsonUrlCast(Object value) {
        return (Boolean) value;
    }

    /**
     * The URL is passed as a string, as received.
     */
    private static final Unit mapEditGeoJsonUrlBody(MapHostApi api, String sourceId, String url,
            Result result) {
        api.map.mapEditGeoJsonUrl(sourceId, url, result);
        return Unit.INSTANCE;
    }

    /**
     * Replies with no value through unit.
     */
    private static final Unit mapForceOnlineModeBody(MapHostApi api, Result result) {
        api.map.mapForceOnlineMode(result);
        return Unit.INSTANCE;
    }

    /**
     * The reply is converted by MapHostApiKt.stringMap in the public method, not by a cast in this
     * class.
     */
    private static final Unit mapGetCustomHeadersBody(MapHostApi api, Result result) {
        api.map.mapGetCustomHeaders(result);
        return Unit.INSTANCE;
    }

    /**
     * The value is cast to Double and then unboxed, so only an exact Double passes: an Integer or
     * Float reply throws ClassCastException, and null throws NullPointerException.
     */
    private static final double mapGetMetersPerPixelAtLatitudeCast(Object value) {
        return (Double) value;
    }

    /**
     * latitude is a primitive double and goes through unchanged.
     */
    private static final Unit mapGetMetersPerPixelAtLatitudeBody(MapHostApi api, double latitude,
            Result result) {
        api.map.mapGetMetersPerPixelAtLatitude(latitude, result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast; a null style reply reaches the callback as null.
     */
    private static final String mapGetStyleCast(Object value) {
        return (String) value;
    }

    /**
     * No arguments besides the Result.
     */
    private static final Unit mapGetStyleBody(MapHostApi api, Result result) {
        api.map.mapGetStyle(result);
        return Unit.INSTANCE;
    }

    /**
     * Primitive boolean return type; a null reply throws NullPointerException during unboxing.
     */
    private static final boolean mapGetTelemetryEnabledCast(Object value) {
        return (Boolean) value;
    }

    /**
     * The reply is typed by mapGetTelemetryEnabledCast.
     */
    private static final Unit mapGetTelemetryEnabledBody(MapHostApi api, Result result) {
        api.map.mapGetTelemetryEnabled(result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast to PgLatLngBounds; null passes through.
     */
    private static final PgLatLngBounds mapGetVisibleRegionCast(Object value) {
        return (PgLatLngBounds) value;
    }

    /**
     * No arguments besides the Result.
     */
    private static final Unit mapGetVisibleRegionBody(MapHostApi api, Result result) {
        api.map.mapGetVisibleRegion(result);
        return Unit.INSTANCE;
    }

    /**
     * Replies with no value through unit.
     */
    private static final Unit mapInvalidateAmbientCacheBody(MapHostApi api, Result result) {
        api.map.mapInvalidateAmbientCache(result);
        return Unit.INSTANCE;
    }

    /**
     * Takes no language argument, unlike mapSetMapLanguageBody.
     */
    private static final Unit mapMatchMapLanguageWithDeviceDefaultBody(MapHostApi api, Result result) {
        api.map.mapMatchMapLanguageWithDeviceDefault(result);
        return Unit.INSTANCE;
    }

    /**
     * Reached from mapPause without the readiness gate, so this MapCalls call runs even while
     * isMapReady is false.
     */
    private static final Unit mapPauseBody(MapHostApi api, Result result) {
        api.map.mapPause(result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast; null passes through to the callback.
     */
    private static final PgCameraPosition mapQueryCameraPositionCast(Object value) {
        return (PgCameraPosition) value;
    }

    /**
     * The camera position arrives through the reply and is typed by mapQueryCameraPositionCast.
     */
    private static final Unit mapQueryCameraPositionBody(MapHostApi api, Result result) {
        api.map.mapQueryCameraPosition(result);
        return Unit.INSTANCE;
    }

    /**
     * x and y are screen coordinates as doubles. layerIds and filter pass through unchanged, and
     * the reply is converted by MapHostApiKt.strings.
     */
    private static final Unit mapQueryRenderedFeaturesAtPointBody(MapHostApi api, double x, double y,
            List layerIds, String filter, Result result) {
        api.map.mapQueryRenderedFeaturesAtPoint(x, y, layerIds, filter, result);
        return Unit.INSTANCE;
    }

    /**
     * The rectangle is given as left, top, right, bottom, and MapCalls receives them in that same
     * order.
     */
    private static final Unit mapQueryRenderedFeaturesInRectBody(MapHostApi api, double left, double top,
            double right, double bottom, List layerIds, String filter, Result result) {
        api.map.mapQueryRenderedFeaturesInRect(left, top, right, bottom, layerIds, filter, result);
        return Unit.INSTANCE;
    }

    /**
     * Queries by source rather than by screen position, with optional sourceLayer and filter
     * strings passed as received.
     */
    private static final Unit mapQuerySourceFeaturesBody(MapHostApi api, String sourceId, String sourceLayer,
            String filter, Result result) {
        api.map.mapQuerySourceFeatures(sourceId, sourceLayer, filter, result);
        return Unit.INSTANCE;
    }

    /**
     * Reached from mapResume without the readiness gate, like mapPauseBody.
     */
    private static final Unit mapResumeBody(MapHostApi api, Result result) {
        api.map.mapResume(result);
        return Unit.INSTANCE;
    }

    /**
     * The bounds order is west, south, east, north, followed by padding as a long.
     */
    private static final Unit mapSetCameraBoundsBody(MapHostApi api, double west, double south, double east,
            double north, long padding, Result result) {
        api.map.mapSetCameraBounds(west, south, east, north, padding, result);
        return Unit.INSTANCE;
    }

    /**
     * The headers map and the urlFilter list are passed as received.
     */
    private static final Unit mapSetCustomHeadersBody(MapHostApi api, Map headers, List urlFilter,
            Result result) {
        api.map.mapSetCustomHeaders(headers, urlFilter, result);
        return Unit.INSTANCE;
    }

    /**
     * Primitive boolean return type; a null reply throws NullPointerException during unboxing.
     */
    private static final boolean mapSetLayerFilterCast(Object value) {
        return (Boolean) value;
    }

    /**
     * Reached through call, so the reply is typed by mapSetLayerFilterCast.
     */
    private static final Unit mapSetLayerFilterBody(MapHostApi api, String layerId, String filter,
            Result result) {
        api.map.mapSetLayerFilter(layerId, filter, result);
        return Unit.INSTANCE;
    }

    /**
     * The language string is passed as received.
     */
    private static final Unit mapSetMapLanguageBody(MapHostApi api, String language, Result result) {
        api.map.mapSetMapLanguage(language, result);
        return Unit.INSTANCE;
    }

    /**
     * Unlike the other bodies, it takes fps first. The cast test keeps a long only when truncating
     * it to int gives back the same value: 60 passes, but 4294967356 truncates to 60, so it fails
     * and is rejected.
     */
    private static final Unit mapSetMaximumFpsBody(long fps, MapHostApi api, Result result) {
        // Only values that fit in an int are passed on.
        if ((int) fps == fps) {
            // Still passes the original long; the check only guarantees that the value fits in an
            // int.
            api.map.mapSetMaximumFps(fps, result);
        } else {
            // Uses code INVALID_ARGUMENT with null details, distinct from the "error" code that
            // answer uses for exceptions, and MapCalls is never called.
            result.error("INVALID_ARGUMENT", "fps does not fit in a 32-bit int (got " + fps + ")", null);
        }
        return Unit.INSTANCE;
    }

    /**
     * Primitive boolean enabled, so a value is always present.
     */
    private static final Unit mapSetTelemetryEnabledBody(MapHostApi api, boolean enabled, Result result) {
        api.map.mapSetTelemetryEnabled(enabled, result);
        return Unit.INSTANCE;
    }

    /**
     * The reply must be a byte array or null; anything else throws ClassCastException.
     */
    private static final byte[] mapTakeSnapshotCast(Object value) {
        return (byte[]) value;
    }

    /**
     * width and height are nullable Longs and are passed through unchanged.
     */
    private static final Unit mapTakeSnapshotBody(MapHostApi api, Long width, Long height, Result result) {
        api.map.mapTakeSnapshot(width, height, result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast to PgLatLng; null passes through.
     */
    private static final PgLatLng mapToLatLngCast(Object value) {
        return (PgLatLng) value;
    }

    /**
     * Converts a screen point (x, y) to a coordinate via the reply.
     */
    private static final Unit mapToLatLngBody(MapHostApi api, double x, double y, Result result) {
        api.map.mapToLatLng(x, y, result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast to PgScreenPoint; null passes through.
     */
    private static final PgScreenPoint mapToScreenLocationCast(Object value) {
        return (PgScreenPoint) value;
    }

    /**
     * Latitude comes before longitude in the arguments to MapCalls.
     */
    private static final Unit mapToScreenLocationBody(MapHostApi api, double latitude, double longitude,
            Result result) {
        api.map.mapToScreenLocation(latitude, longitude, result);
        return Unit.INSTANCE;
    }

    /**
     * The reply must be a double array; null passes through.
     */
    private static final double[] mapToScreenLocationBatchCast(Object value) {
        return (double[]) value;
    }

    /**
     * The coordinates array is passed as received, with no copy made here.
     */
    private static final Unit mapToScreenLocationBatchBody(MapHostApi api, double[] coordinates,
            Result result) {
        api.map.mapToScreenLocationBatch(coordinates, result);
        return Unit.INSTANCE;
    }

    /**
     * mapUpdate replies with a PgCameraPosition, not with the options it was given.
     */
    private static final PgCameraPosition mapUpdateCast(Object value) {
        return (PgCameraPosition) value;
    }

    /**
     * The whole options object goes through unchanged.
     */
    private static final Unit mapUpdateBody(MapHostApi api, PgMapOptions options, Result result) {
        api.map.mapUpdate(options, result);
        return Unit.INSTANCE;
    }

    /**
     * animated is a primitive boolean, so a value is always present.
     */
    private static final Unit mapUpdateContentInsetsBody(MapHostApi api, PgEdgeInsets insets, boolean animated,
            Result result) {
        api.map.mapUpdateContentInsets(insets, animated, result);
        return Unit.INSTANCE;
    }

    /**
     * The tracking-mode enum goes through unchanged.
     */
    private static final Unit mapUpdateMyLocationTrackingModeBody(MapHostApi api, PgMyLocationTrackingMode mode,
            Result result) {
        api.map.mapUpdateMyLocationTrackingMode(mode, result);
        return Unit.INSTANCE;
    }

    /**
     * Receives allMapWaiters as its result, so whatever MapCalls sends on it reaches every queued
     * waiter.
     */
    private static final Unit mapWaitForMapBody(MapHostApi api, Result result) {
        api.map.mapWaitForMap(result);
        return Unit.INSTANCE;
    }

    /**
     * Raster layers take no sourceLayer or filter.
     */
    private static final Unit rasterLayerAddBody(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, Double minzoom, Double maxzoom, Map properties, Result result) {
        api.map.rasterLayerAdd(sourceId, layerId, belowLayerId, minzoom, maxzoom, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * Reached only after rejectDuplicateSourceId returns false. sourceSetGeoJson, by contrast,
     * reaches MapCalls without that check.
     */
    private static final Unit sourceAddGeoJsonBody(MapHostApi api, String sourceId, String geoJson,
            Result result) {
        api.map.sourceAddGeoJson(sourceId, geoJson, result);
        return Unit.INSTANCE;
    }

    /**
     * clusterId is a primitive long; the reply is converted by MapHostApiKt.strings.
     */
    private static final Unit sourceGetClusterChildrenBody(MapHostApi api, String sourceId, long clusterId,
            Result result) {
        api.map.sourceGetClusterChildren(sourceId, clusterId, result);
        return Unit.INSTANCE;
    }

    /**
     * Accepts any Number: an Integer 14 becomes 14L, and a Double 14.7 becomes 14L by truncation.
     * A null reply throws NullPointerException.
     */
    private static final long sourceGetClusterExpansionZoomCast(Object value) {
        return ((Number) value).longValue();
    }

    /**
     * Same arguments as the cluster-children body; only the reply type differs.
     */
    private static final Unit sourceGetClusterExpansionZoomBody(MapHostApi api, String sourceId, long clusterId,
            Result result) {
        api.map.sourceGetClusterExpansionZoom(sourceId, clusterId, result);
        return Unit.INSTANCE;
    }

    /**
     * limit and offset are primitive longs and pass through unchanged.
     */
    private static final Unit sourceGetClusterLeavesBody(MapHostApi api, String sourceId, long clusterId,
            long limit, long offset, Result result) {
        api.map.sourceGetClusterLeaves(sourceId, clusterId, limit, offset, result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast; a null feature state reaches the callback as null.
     */
    private static final String sourceGetFeatureStateCast(Object value) {
        return (String) value;
    }

    /**
     * sourceLayer follows featureId here.
     */
    private static final Unit sourceGetFeatureStateBody(MapHostApi api, String sourceId, String featureId,
            String sourceLayer, Result result) {
        api.map.sourceGetFeatureState(sourceId, featureId, sourceLayer, result);
        return Unit.INSTANCE;
    }

    /**
     * stateKey is passed last, after sourceLayer.
     */
    private static final Unit sourceRemoveFeatureStateBody(MapHostApi api, String sourceId, String featureId,
            String sourceLayer, String stateKey, Result result) {
        api.map.sourceRemoveFeatureState(sourceId, featureId, sourceLayer, stateKey, result);
        return Unit.INSTANCE;
    }

    /**
     * Replaces one feature from a GeoJSON feature string; it goes through unit, so no reply value
     * is sent.
     */
    private static final Unit sourceSetFeatureBody(MapHostApi api, String sourceId, String geoJsonFeature,
            Result result) {
        api.map.sourceSetFeature(sourceId, geoJsonFeature, result);
        return Unit.INSTANCE;
    }

    /**
     * state comes before sourceLayer here, whereas the get and remove bodies take sourceLayer
     * right after featureId.
     */
    private static final Unit sourceSetFeatureStateBody(MapHostApi api, String sourceId, String featureId,
            Map state, String sourceLayer, Result result) {
        api.map.sourceSetFeatureState(sourceId, featureId, state, sourceLayer, result);
        return Unit.INSTANCE;
    }

    /**
     * Goes through unit, not addSource, so no duplicate-id check is made before MapCalls is
     * called.
     */
    private static final Unit sourceSetGeoJsonBody(MapHostApi api, String sourceId, String geoJson,
            Result result) {
        api.map.sourceSetGeoJson(sourceId, geoJson, result);
        return Unit.INSTANCE;
    }

    /**
     * bytes and length travel as a pair; sdf is a primitive boolean and pixelRatio a nullable
     * Double.
     */
    private static final Unit styleAddImageBody(MapHostApi api, String name, byte[] bytes, long length,
            boolean sdf, Double pixelRatio, Result result) {
        api.map.styleAddImage(name, bytes, length, sdf, pixelRatio, result);
        return Unit.INSTANCE;
    }

    /**
     * Reached through addSource, so the duplicate check uses imageSourceId.
     */
    private static final Unit styleAddImageSourceBody(MapHostApi api, String imageSourceId, byte[] bytes,
            long length, PgLatLngQuad coordinates, Result result) {
        api.map.styleAddImageSource(imageSourceId, bytes, length, coordinates, result);
        return Unit.INSTANCE;
    }

    /**
     * Reached through addLayer, so the duplicate check uses the layerId argument, not any id
     * inside layerJson.
     */
    private static final Unit styleAddLayerBody(MapHostApi api, String layerId, String layerJson,
            Double minzoom, Double maxzoom, Result result) {
        api.map.styleAddLayer(layerId, layerJson, minzoom, maxzoom, result);
        return Unit.INSTANCE;
    }

    /**
     * Like styleAddLayerBody, but with a belowLayerId for placement.
     */
    private static final Unit styleAddLayerBelowBody(MapHostApi api, String layerId, String layerJson,
            String belowLayerId, Double minzoom, Double maxzoom, Result result) {
        api.map.styleAddLayerBelow(layerId, layerJson, belowLayerId, minzoom, maxzoom, result);
        return Unit.INSTANCE;
    }

    /**
     * The source properties map is passed as received.
     */
    private static final Unit styleAddSourceBody(MapHostApi api, String sourceId, Map properties,
            Result result) {
        api.map.styleAddSource(sourceId, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast; null passes through.
     */
    private static final String styleGetFilterCast(Object value) {
        return (String) value;
    }

    /**
     * Reached through call, so the filter string comes back via the reply.
     */
    private static final Unit styleGetFilterBody(MapHostApi api, String layerId, Result result) {
        api.map.styleGetFilter(layerId, result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast; null passes through.
     */
    private static final String styleGetGlobalStateCast(Object value) {
        return (String) value;
    }

    /**
     * No arguments besides the Result.
     */
    private static final Unit styleGetGlobalStateBody(MapHostApi api, Result result) {
        api.map.styleGetGlobalState(result);
        return Unit.INSTANCE;
    }

    /**
     * The reply is converted by MapHostApiKt.strings in the public method.
     */
    private static final Unit styleGetLayerIdsBody(MapHostApi api, Result result) {
        api.map.styleGetLayerIds(result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast; null passes through.
     */
    private static final String styleGetLayerPropertiesCast(Object value) {
        return (String) value;
    }

    /**
     * Reached through call, so the properties come back as a string.
     */
    private static final Unit styleGetLayerPropertiesBody(MapHostApi api, String layerId, Result result) {
        api.map.styleGetLayerProperties(layerId, result);
        return Unit.INSTANCE;
    }

    /**
     * The reply is converted by MapHostApiKt.strings in the public method.
     */
    private static final Unit styleGetSourceIdsBody(MapHostApi api, Result result) {
        api.map.styleGetSourceIds(result);
        return Unit.INSTANCE;
    }

    /**
     * A reference cast; null passes through.
     */
    private static final String styleGetSourcePropertiesCast(Object value) {
        return (String) value;
    }

    /**
     * Reached through call, so the properties come back as a string.
     */
    private static final Unit styleGetSourcePropertiesBody(MapHostApi api, String sourceId, Result result) {
        api.map.styleGetSourceProperties(sourceId, result);
        return Unit.INSTANCE;
    }

    /**
     * belowLayerId is passed as received.
     */
    private static final Unit styleMoveLayerBody(MapHostApi api, String layerId, String belowLayerId,
            Result result) {
        api.map.styleMoveLayer(layerId, belowLayerId, result);
        return Unit.INSTANCE;
    }

    /**
     * Goes straight through unit, with no existence check made here.
     */
    private static final Unit styleRemoveLayerBody(MapHostApi api, String layerId, Result result) {
        api.map.styleRemoveLayer(layerId, result);
        return Unit.INSTANCE;
    }

    /**
     * Goes straight through unit, with no existence check made here.
     */
    private static final Unit styleRemoveSourceBody(MapHostApi api, String sourceId, Result result) {
        api.map.styleRemoveSource(sourceId, result);
        return Unit.INSTANCE;
    }

    /**
     * Unlike mapSetLayerFilterBody, this goes through unit, so no value is replied.
     */
    private static final Unit styleSetFilterBody(MapHostApi api, String layerId, String filter, Result result) {
        api.map.styleSetFilter(layerId, filter, result);
        return Unit.INSTANCE;
    }

    /**
     * Both name and value are strings.
     */
    private static final Unit styleSetGlobalStatePropertyBody(MapHostApi api, String name, String value,
            Result result) {
        api.map.styleSetGlobalStateProperty(name, value, result);
        return Unit.INSTANCE;
    }

    /**
     * The light properties map is passed as received.
     */
    private static final Unit styleSetLightBody(MapHostApi api, Map properties, Result result) {
        api.map.styleSetLight(properties, result);
        return Unit.INSTANCE;
    }

    /**
     * The style string is passed as received.
     */
    private static final Unit styleSetStyleBody(MapHostApi api, String style, Result result) {
        api.map.styleSetStyle(style, result);
        return Unit.INSTANCE;
    }

    /**
     * Unlike styleAddImageSource, length is a nullable Long here and no duplicate-id check runs,
     * since this goes through unit.
     */
    private static final Unit styleUpdateImageSourceBody(MapHostApi api, String imageSourceId, byte[] bytes,
            Long length, PgLatLngQuad coordinates, Result result) {
        api.map.styleUpdateImageSource(imageSourceId, bytes, length, coordinates, result);
        return Unit.INSTANCE;
    }

    /**
     * Symbol layers take the full argument set, including sourceLayer, filter and
     * enableInteraction.
     */
    private static final Unit symbolLayerAddBody(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter,
            boolean enableInteraction, Map properties, Result result) {
        api.map.symbolLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
                enableInteraction, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * The Result comes from PigeonMethodResult.Companion.unit with no cast; otherwise it takes the
     * same path as call.
     */
    private final void unit(Function1 callback, Function1 body) {
        withMap(PigeonMethodResult.Companion.unit(callback), body);
    }

    /**
     * answer wraps the readiness check, so an exception thrown from isMapReady, a duplicate check
     * or the body is caught and reported. In the other order, those exceptions would escape
     * uncaught.
     */
    private final void withMap(Result result, Function1 body) {
        answer(result, given -> withMapIfReady(this, body, (Result) given));
    }

    /**
     * Readiness is asked of the map on every call rather than cached. When it is false, the body
     * is skipped and the error carries null details.
     */
    private static final Unit withMapIfReady(MapHostApi api, Function1 body, Result result) {
        if (api.map.isMapReady()) {
            body.invoke(result);
        } else {
            result.error(MAP_NOT_READY, MAP_NOT_READY_MESSAGE, null);
        }
        return Unit.INSTANCE;
    }

    /**
     * Layer add: readiness gate, then duplicate check on layerId, then the body; no value is
     * replied on success.
     */
    @Override
    public void backgroundLayerAdd(String layerId, String belowLayerId, Double minzoom, Double maxzoom,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> backgroundLayerAddBody(this, layerId, belowLayerId, minzoom,
                maxzoom, properties, (Result) result));
    }

    /**
     * Replies with a Boolean through cameraAnimateCast, after the readiness gate.
     */
    @Override
    public void cameraAnimate(PgCameraUpdate cameraUpdate, Long duration, Function1 callback) {
        call(callback, MapHostApi::cameraAnimateCast,
                result -> cameraAnimateBody(this, cameraUpdate, duration, (Result) result));
    }

    /**
     * Replies with a primitive boolean through cameraEaseCast.
     */
    @Override
    public void cameraEase(PgCameraUpdate cameraUpdate, Long duration, PgCameraAnimationInterpolation interpolation,
            Function1 callback) {
        call(callback, MapHostApi::cameraEaseCast,
                result -> cameraEaseBody(this, cameraUpdate, duration, interpolation, (Result) result));
    }

    /**
     * Replies with a Boolean through cameraMoveCast.
     */
    @Override
    public void cameraMove(PgCameraUpdate cameraUpdate, Function1 callback) {
        call(callback, MapHostApi::cameraMoveCast,
                result -> cameraMoveBody(this, cameraUpdate, (Result) result));
    }

    /**
     * Layer add through addLayer, so a reused layerId stops before MapCalls.circleLayerAdd is
     * reached.
     */
    @Override
    public void circleLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, boolean enableInteraction,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> circleLayerAddBody(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, enableInteraction, properties, (Result) result));
    }

    /**
     * Layer add through addLayer with the duplicate check on layerId.
     */
    @Override
    public void colorReliefLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom,
            Double maxzoom, Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> colorReliefLayerAddBody(this, sourceId, layerId, belowLayerId,
                minzoom, maxzoom, properties, (Result) result));
    }

    /**
     * Layer add through addLayer with the duplicate check on layerId.
     */
    @Override
    public void fillExtrusionLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, boolean enableInteraction,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> fillExtrusionLayerAddBody(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, enableInteraction, properties, (Result) result));
    }

    /**
     * Layer add through addLayer with the duplicate check on layerId.
     */
    @Override
    public void fillLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, boolean enableInteraction,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> fillLayerAddBody(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, enableInteraction, properties, (Result) result));
    }

    /**
     * Layer add through addLayer; heatmap takes no enableInteraction flag.
     */
    @Override
    public void heatmapLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, Map<String, ? extends Object> properties,
            Function1 callback) {
        addLayer(layerId, callback, result -> heatmapLayerAddBody(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, properties, (Result) result));
    }

    /**
     * Layer add through addLayer with the duplicate check on layerId.
     */
    @Override
    public void hillshadeLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom,
            Double maxzoom, Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> hillshadeLayerAddBody(this, sourceId, layerId, belowLayerId,
                minzoom, maxzoom, properties, (Result) result));
    }

    /**
     * Replies with a Boolean through layerGetVisibilityCast.
     */
    @Override
    public void layerGetVisibility(String layerId, Function1 callback) {
        call(callback, MapHostApi::layerGetVisibilityCast,
                result -> layerGetVisibilityBody(this, layerId, (Result) result));
    }

    /**
     * Goes through unit, so only the readiness gate applies.
     */
    @Override
    public void layerSetProperties(String layerId, Map<String, ? extends Object> properties, Function1 callback) {
        unit(callback, result -> layerSetPropertiesBody(this, layerId, properties, (Result) result));
    }

    /**
     * Goes through unit, so only the readiness gate applies.
     */
    @Override
    public void layerSetVisibility(String layerId, boolean visible, Function1 callback) {
        unit(callback, result -> layerSetVisibilityBody(this, layerId, visible, (Result) result));
    }

    /**
     * Replies with a list even though it sets state; the cast maps a null reply to null.
     */
    @Override
    public void layerSetVisibilityBatch(List<String> layerIds, boolean visible, Function1 callback) {
        call(callback, MapHostApi::layerSetVisibilityBatchCast,
                result -> layerSetVisibilityBatchBody(this, layerIds, visible, (Result) result));
    }

    /**
     * Goes through unit, so only the readiness gate applies.
     */
    @Override
    public void layerSetZoomRange(String layerId, double minzoom, double maxzoom, Function1 callback) {
        unit(callback, result -> layerSetZoomRangeBody(this, layerId, minzoom, maxzoom, (Result) result));
    }

    /**
     * Layer add through addLayer with the duplicate check on layerId.
     */
    @Override
    public void lineLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, boolean enableInteraction,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> lineLayerAddBody(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, enableInteraction, properties, (Result) result));
    }

    /**
     * Replies with a PgLatLng or null.
     */
    @Override
    public void locationComponentGetLastLocation(Function1 callback) {
        call(callback, MapHostApi::locationComponentGetLastLocationCast,
                result -> locationComponentGetLastLocationBody(this, (Result) result));
    }

    /**
     * Goes through unit, so only the readiness gate applies.
     */
    @Override
    public void locationComponentSetManualLocation(PgManualLocationUpdate update, Function1 callback) {
        unit(callback, result -> locationComponentSetManualLocationBody(this, update, (Result) result));
    }

    /**
     * Replies with a Boolean through the boxed cast.
     */
    @Override
    public void locationComponentSetTrackingCameraOptions(double zoom, Long animationDuration, Function1 callback) {
        call(callback, MapHostApi::locationComponentSetTrackingCameraOptionsCast,
                result -> locationComponentSetTrackingCameraOptionsBody(this, zoom, animationDuration,
                        (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void mapClearAmbientCache(Function1 callback) {
        unit(callback, result -> mapClearAmbientCacheBody(this, (Result) result));
    }

    /**
     * Replies with a primitive boolean, so a null reply fails inside the cast.
     */
    @Override
    public void mapEditGeoJsonSource(String sourceId, String geoJson, Function1 callback) {
        call(callback, MapHostApi::mapEditGeoJsonSourceCast,
                result -> mapEditGeoJsonSourceBody(this, sourceId, geoJson, (Result) result));
    }

    /**
     * Replies with a primitive boolean through mapEditGeoJsonUrlCast.
     */
    @Override
    public void mapEditGeoJsonUrl(String sourceId, String url, Function1 callback) {
        call(callback, MapHostApi::mapEditGeoJsonUrlCast,
                result -> mapEditGeoJsonUrlBody(this, sourceId, url, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void mapForceOnlineMode(Function1 callback) {
        unit(callback, result -> mapForceOnlineModeBody(this, (Result) result));
    }

    /**
     * The cast is MapHostApiKt.stringMap, so the callback receives a converted map.
     */
    @Override
    public void mapGetCustomHeaders(Function1 callback) {
        call(callback, MapHostApiKt::stringMap, result -> mapGetCustomHeadersBody(this, (Result) result));
    }

    /**
     * Replies with a double, accepting only an exact Double reply.
     */
    @Override
    public void mapGetMetersPerPixelAtLatitude(double latitude, Function1 callback) {
        call(callback, MapHostApi::mapGetMetersPerPixelAtLatitudeCast,
                result -> mapGetMetersPerPixelAtLatitudeBody(this, latitude, (Result) result));
    }

    /**
     * Replies with the style string or null.
     */
    @Override
    public void mapGetStyle(Function1 callback) {
        call(callback, MapHostApi::mapGetStyleCast, result -> mapGetStyleBody(this, (Result) result));
    }

    /**
     * Replies with a primitive boolean.
     */
    @Override
    public void mapGetTelemetryEnabled(Function1 callback) {
        call(callback, MapHostApi::mapGetTelemetryEnabledCast,
                result -> mapGetTelemetryEnabledBody(this, (Result) result));
    }

    /**
     * Replies with the visible bounds or null.
     */
    @Override
    public void mapGetVisibleRegion(Function1 callback) {
        call(callback, MapHostApi::mapGetVisibleRegionCast,
                result -> mapGetVisibleRegionBody(this, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void mapInvalidateAmbientCache(Function1 callback) {
        unit(callback, result -> mapInvalidateAmbientCacheBody(this, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void mapMatchMapLanguageWithDeviceDefault(Function1 callback) {
        unit(callback, result -> mapMatchMapLanguageWithDeviceDefaultBody(this, (Result) result));
    }

    /**
     * Calls answer directly instead of withMap, so exceptions are still caught and logged, but
     * isMapReady is never consulted.
     */
    @Override
    public void mapPause(Function1 callback) {
        answer(PigeonMethodResult.Companion.unit(callback), result -> mapPauseBody(this, (Result) result));
    }

    /**
     * Replies with a PgCameraPosition or null.
     */
    @Override
    public void mapQueryCameraPosition(Function1 callback) {
        call(callback, MapHostApi::mapQueryCameraPositionCast,
                result -> mapQueryCameraPositionBody(this, (Result) result));
    }

    /**
     * The reply is converted by MapHostApiKt.strings.
     */
    @Override
    public void mapQueryRenderedFeaturesAtPoint(double x, double y, List<String> layerIds, String filter,
            Function1 callback) {
        call(callback, MapHostApiKt::strings,
                result -> mapQueryRenderedFeaturesAtPointBody(this, x, y, layerIds, filter, (Result) result));
    }

    /**
     * The reply is converted by MapHostApiKt.strings.
     */
    @Override
    public void mapQueryRenderedFeaturesInRect(double left, double top, double right, double bottom,
            List<String> layerIds, String filter, Function1 callback) {
        call(callback, MapHostApiKt::strings,
                result -> mapQueryRenderedFeaturesInRectBody(this, left, top, right, bottom, layerIds, filter,
                        (Result) result));
    }

    /**
     * The reply is converted by MapHostApiKt.strings.
     */
    @Override
    public void mapQuerySourceFeatures(String sourceId, String sourceLayer, String filter, Function1 callback) {
        call(callback, MapHostApiKt::strings,
                result -> mapQuerySourceFeaturesBody(this, sourceId, sourceLayer, filter, (Result) result));
    }

    /**
     * Like mapPause, this bypasses the readiness gate but keeps the exception handling of answer.
     */
    @Override
    public void mapResume(Function1 callback) {
        answer(PigeonMethodResult.Companion.unit(callback), result -> mapResumeBody(this, (Result) result));
    }

    /**
     * Goes through unit, so only the readiness gate applies.
     */
    @Override
    public void mapSetCameraBounds(double west, double south, double east, double north, long padding,
            Function1 callback) {
        unit(callback,
                result -> mapSetCameraBoundsBody(this, west, south, east, north, padding, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void mapSetCustomHeaders(Map<String, String> headers, List<String> urlFilter, Function1 callback) {
        unit(callback, result -> mapSetCustomHeadersBody(this, headers, urlFilter, (Result) result));
    }

    /**
     * Replies with a primitive boolean through mapSetLayerFilterCast.
     */
    @Override
    public void mapSetLayerFilter(String layerId, String filter, Function1 callback) {
        call(callback, MapHostApi::mapSetLayerFilterCast,
                result -> mapSetLayerFilterBody(this, layerId, filter, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void mapSetMapLanguage(String language, Function1 callback) {
        unit(callback, result -> mapSetMapLanguageBody(this, language, (Result) result));
    }

    /**
     * The range check happens inside the readiness gate, so an out-of-range fps on an unready map
     * gets MAP_NOT_READY, not INVALID_ARGUMENT.
     */
    @Override
    public void mapSetMaximumFps(long fps, Function1 callback) {
        unit(callback, result -> mapSetMaximumFpsBody(fps, this, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void mapSetTelemetryEnabled(boolean enabled, Function1 callback) {
        unit(callback, result -> mapSetTelemetryEnabledBody(this, enabled, (Result) result));
    }

    /**
     * Replies with the snapshot bytes or null.
     */
    @Override
    public void mapTakeSnapshot(Long width, Long height, Function1 callback) {
        call(callback, MapHostApi::mapTakeSnapshotCast,
                result -> mapTakeSnapshotBody(this, width, height, (Result) result));
    }

    /**
     * Replies with a PgLatLng or null.
     */
    @Override
    public void mapToLatLng(double x, double y, Function1 callback) {
        call(callback, MapHostApi::mapToLatLngCast, result -> mapToLatLngBody(this, x, y, (Result) result));
    }

    /**
     * Replies with a PgScreenPoint or null.
     */
    @Override
    public void mapToScreenLocation(double latitude, double longitude, Function1 callback) {
        call(callback, MapHostApi::mapToScreenLocationCast,
                result -> mapToScreenLocationBody(this, latitude, longitude, (Result) result));
    }

    /**
     * Replies with a double array or null.
     */
    @Override
    public void mapToScreenLocationBatch(double[] coordinates, Function1 callback) {
        call(callback, MapHostApi::mapToScreenLocationBatchCast,
                result -> mapToScreenLocationBatchBody(this, coordinates, (Result) result));
    }

    /**
     * Replies with the resulting camera position through mapUpdateCast.
     */
    @Override
    public void mapUpdate(PgMapOptions options, Function1 callback) {
        call(callback, MapHostApi::mapUpdateCast, result -> mapUpdateBody(this, options, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void mapUpdateContentInsets(PgEdgeInsets insets, boolean animated, Function1 callback) {
        unit(callback, result -> mapUpdateContentInsetsBody(this, insets, animated, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void mapUpdateMyLocationTrackingMode(PgMyLocationTrackingMode mode, Function1 callback) {
        unit(callback, result -> mapUpdateMyLocationTrackingModeBody(this, mode, (Result) result));
    }

    /**
     * Bypasses withMap, so it can be called before the map is ready. For example, if three calls
     * arrive before MapCalls replies, the first makes the size 1 and starts the wait, the next two
     * see sizes 2 and 3 and only queue, and the single reply then answers all three.
     */
    @Override
    public void mapWaitForMap(Function1 callback) {
        // Queued before the size test, so the first caller's own result is part of the batch that
        // allMapWaiters drains.
        mapWaiters.add(PigeonMethodResult.Companion.unit(callback));
        // Only the first waiter starts the wait; later ones share its outcome.
        if (mapWaiters.size() == 1) {
            // If MapCalls replies synchronously, the list is already empty when this returns, so
            // the next call starts a fresh wait. An exception in the body reaches every queued
            // waiter through allMapWaiters.error.
            answer(allMapWaiters, result -> mapWaitForMapBody(this, (Result) result));
        }
    }

    /**
     * Layer add through addLayer with the duplicate check on layerId.
     */
    @Override
    public void rasterLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> rasterLayerAddBody(this, sourceId, layerId, belowLayerId, minzoom,
                maxzoom, properties, (Result) result));
    }

    /**
     * Source add through addSource, so a reused sourceId never reaches MapCalls.sourceAddGeoJson.
     */
    @Override
    public void sourceAddGeoJson(String sourceId, String geoJson, Function1 callback) {
        addSource(sourceId, callback, result -> sourceAddGeoJsonBody(this, sourceId, geoJson, (Result) result));
    }

    /**
     * The reply is converted by MapHostApiKt.strings.
     */
    @Override
    public void sourceGetClusterChildren(String sourceId, long clusterId, Function1 callback) {
        call(callback, MapHostApiKt::strings,
                result -> sourceGetClusterChildrenBody(this, sourceId, clusterId, (Result) result));
    }

    /**
     * Replies with a primitive long through the Number-based cast.
     */
    @Override
    public void sourceGetClusterExpansionZoom(String sourceId, long clusterId, Function1 callback) {
        call(callback, MapHostApi::sourceGetClusterExpansionZoomCast,
                result -> sourceGetClusterExpansionZoomBody(this, sourceId, clusterId, (Result) result));
    }

    /**
     * The reply is converted by MapHostApiKt.strings.
     */
    @Override
    public void sourceGetClusterLeaves(String sourceId, long clusterId, long limit, long offset, Function1 callback) {
        call(callback, MapHostApiKt::strings,
                result -> sourceGetClusterLeavesBody(this, sourceId, clusterId, limit, offset, (Result) result));
    }

    /**
     * Replies with the feature state string or null.
     */
    @Override
    public void sourceGetFeatureState(String sourceId, String featureId, String sourceLayer, Function1 callback) {
        call(callback, MapHostApi::sourceGetFeatureStateCast,
                result -> sourceGetFeatureStateBody(this, sourceId, featureId, sourceLayer, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void sourceRemoveFeatureState(String sourceId, String featureId, String sourceLayer, String stateKey,
            Function1 callback) {
        unit(callback, result -> sourceRemoveFeatureStateBody(this, sourceId, featureId, sourceLayer, stateKey,
                (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void sourceSetFeature(String sourceId, String geoJsonFeature, Function1 callback) {
        unit(callback, result -> sourceSetFeatureBody(this, sourceId, geoJsonFeature, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void sourceSetFeatureState(String sourceId, String featureId, Map<String, ? extends Object> state,
            String sourceLayer, Function1 callback) {
        unit(callback, result -> sourceSetFeatureStateBody(this, sourceId, featureId, state, sourceLayer,
                (Result) result));
    }

    /**
     * Goes through unit, so unlike sourceAddGeoJson it makes no duplicate-id check.
     */
    @Override
    public void sourceSetGeoJson(String sourceId, String geoJson, Function1 callback) {
        unit(callback, result -> sourceSetGeoJsonBody(this, sourceId, geoJson, (Result) result));
    }

    /**
     * Goes through unit; images have no duplicate-name check here.
     */
    @Override
    public void styleAddImage(String name, byte[] bytes, long length, boolean sdf, Double pixelRatio,
            Function1 callback) {
        unit(callback, result -> styleAddImageBody(this, name, bytes, length, sdf, pixelRatio, (Result) result));
    }

    /**
     * Source add through addSource, keyed on imageSourceId.
     */
    @Override
    public void styleAddImageSource(String imageSourceId, byte[] bytes, long length, PgLatLngQuad coordinates,
            Function1 callback) {
        addSource(imageSourceId, callback, result -> styleAddImageSourceBody(this, imageSourceId, bytes, length,
                coordinates, (Result) result));
    }

    /**
     * Layer add through addLayer with the duplicate check on layerId.
     */
    @Override
    public void styleAddLayer(String layerId, String layerJson, Double minzoom, Double maxzoom, Function1 callback) {
        addLayer(layerId, callback,
                result -> styleAddLayerBody(this, layerId, layerJson, minzoom, maxzoom, (Result) result));
    }

    /**
     * Layer add through addLayer with the duplicate check on layerId.
     */
    @Override
    public void styleAddLayerBelow(String layerId, String layerJson, String belowLayerId, Double minzoom,
            Double maxzoom, Function1 callback) {
        addLayer(layerId, callback, result -> styleAddLayerBelowBody(this, layerId, layerJson, belowLayerId,
                minzoom, maxzoom, (Result) result));
    }

    /**
     * Source add through addSource with the duplicate check on sourceId.
     */
    @Override
    public void styleAddSource(String sourceId, Map<String, ? extends Object> properties, Function1 callback) {
        addSource(sourceId, callback,
                result -> styleAddSourceBody(this, sourceId, properties, (Result) result));
    }

    /**
     * Replies with the filter string or null.
     */
    @Override
    public void styleGetFilter(String layerId, Function1 callback) {
        call(callback, MapHostApi::styleGetFilterCast,
                result -> styleGetFilterBody(this, layerId, (Result) result));
    }

    /**
     * Replies with the global state string or null.
     */
    @Override
    public void styleGetGlobalState(Function1 callback) {
        call(callback, MapHostApi::styleGetGlobalStateCast,
                result -> styleGetGlobalStateBody(this, (Result) result));
    }

    /**
     * The reply is converted by MapHostApiKt.strings.
     */
    @Override
    public void styleGetLayerIds(Function1 callback) {
        call(callback, MapHostApiKt::strings, result -> styleGetLayerIdsBody(this, (Result) result));
    }

    /**
     * Replies with the layer properties string or null.
     */
    @Override
    public void styleGetLayerProperties(String layerId, Function1 callback) {
        call(callback, MapHostApi::styleGetLayerPropertiesCast,
                result -> styleGetLayerPropertiesBody(this, layerId, (Result) result));
    }

    /**
     * The reply is converted by MapHostApiKt.strings.
     */
    @Override
    public void styleGetSourceIds(Function1 callback) {
        call(callback, MapHostApiKt::strings, result -> styleGetSourceIdsBody(this, (Result) result));
    }

    /**
     * Replies with the source properties string or null.
     */
    @Override
    public void styleGetSourceProperties(String sourceId, Function1 callback) {
        call(callback, MapHostApi::styleGetSourcePropertiesCast,
                result -> styleGetSourcePropertiesBody(this, sourceId, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void styleMoveLayer(String layerId, String belowLayerId, Function1 callback) {
        unit(callback, result -> styleMoveLayerBody(this, layerId, belowLayerId, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void styleRemoveLayer(String layerId, Function1 callback) {
        unit(callback, result -> styleRemoveLayerBody(this, layerId, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void styleRemoveSource(String sourceId, Function1 callback) {
        unit(callback, result -> styleRemoveSourceBody(this, sourceId, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void styleSetFilter(String layerId, String filter, Function1 callback) {
        unit(callback, result -> styleSetFilterBody(this, layerId, filter, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void styleSetGlobalStateProperty(String name, String value, Function1 callback) {
        unit(callback, result -> styleSetGlobalStatePropertyBody(this, name, value, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void styleSetLight(Map<String, ? extends Object> properties, Function1 callback) {
        unit(callback, result -> styleSetLightBody(this, properties, (Result) result));
    }

    /**
     * Goes through unit.
     */
    @Override
    public void styleSetStyle(String style, Function1 callback) {
        unit(callback, result -> styleSetStyleBody(this, style, (Result) result));
    }

    /**
     * Goes through unit, so no duplicate-id check is made.
     */
    @Override
    public void styleUpdateImageSource(String imageSourceId, byte[] bytes, Long length, PgLatLngQuad coordinates,
            Function1 callback) {
        unit(callback, result -> styleUpdateImageSourceBody(this, imageSourceId, bytes, length, coordinates,
                (Result) result));
    }

    /**
     * Layer add through addLayer with the duplicate check on layerId.
     */
    @Override
    public void symbolLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, boolean enableInteraction,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> symbolLayerAddBody(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, enableInteraction, properties, (Result) result));
    }

    /**
     * Stateless holder for callName, reached through the static Companion field.
     */
    public static final class Companion {
        // Name of the first host API method of this class found in the throwable's stack trace.
        public final String callName(Throwable e) {
            // Index 0 is the innermost frame, so the scan finds the matching host method nearest
            // the throw.
            StackTraceElement[] stackTrace = e.getStackTrace();
            int i = 0;
            StackTraceElement element;
            // A linear scan that ends with element set to null when no frame matches, as with an
            // empty trace.
            while (true) {
                if (i >= stackTrace.length) {
                    element = null;
                    break;
                }
                element = stackTrace[i];
                // The exact class-name match skips frames of nested classes, such as Companion and
                // the anonymous Result, and frames inside the map. Helpers such as answer,
                // withMap, unit and the Body and Cast methods are not in callNames. The first hit is
                // therefore the public entry point, for example cameraMove.
                if (MapHostApi.class.getName().equals(element.getClassName())
                        && MapHostApi.callNames.contains(element.getMethodName())) {
                    break;
                }
                i++;
            }
            // Falls back to "unknown" when nothing matched, so the log line in answer always has a
            // name.
            if (element != null) {
                String methodName = element.getMethodName();
                if (methodName != null) {
                    return methodName;
                }
            }
            return "unknown";
        }

        /**
         * Private, so the static Companion field holds the only instance.
         */
        private Companion() {}
    }
}
