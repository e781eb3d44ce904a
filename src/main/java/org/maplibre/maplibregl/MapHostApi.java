package org.maplibre.maplibregl;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import io.flutter.plugin.common.MethodChannel.Result;
import kotlin.jvm.functions.Function1;

/**
 * Implements the host API by forwarding each call to MapCalls. Every reply goes through answer, so
 * an exception becomes an error reply. All calls except mapPause, mapResume and mapWaitForMap must
 * first pass the isMapReady check in withMap.
 */
public final class MapHostApi implements MapLibreMapHostApi {
    /**
     * This code is sent by withMap whenever isMapReady is false. Callers can match on it to tell a
     * map that is not ready apart from a failed call.
     */
    private static final String MAP_NOT_READY = "MAP_NOT_READY";
    private static final String MAP_NOT_READY_MESSAGE = "Map is not ready (activity may have been recreated)";
    private static final String TAG = "MapHostApi";
    public static final MapHostApi.Companion Companion = new MapHostApi.Companion();
    // Names of all host API methods, used to find the failing call in a stack trace.
    private static final Set<String> callNames;

    private final MapCalls map;
    /**
     * These are replies from mapWaitForMap still waiting on the current wait. The list is empty
     * when no wait is in flight.
     */
    private final List<Result> mapWaiters;
    /**
     * This one shared Result is handed to the map for the whole queue. Any outcome empties the
     * queue.
     */
    private final Result allMapWaiters;

    static {
        // For an interface, getMethods returns its public methods, including inherited ones, but
        // not those of Object. Only names are kept, so overloads share one entry. The set only
        // gates the stack-trace lookup; a host call whose name is missing here is logged as
        // unknown.
        Method[] methods = MapLibreMapHostApi.class.getMethods();
        Collection<String> collection = new ArrayList<>(methods.length);
        for (Method method : methods) {
            collection.add(method.getName());
        }
        callNames = new LinkedHashSet<>(collection);
    }

    public MapHostApi(MapCalls map) {
        this.map = map;
        this.mapWaiters = new ArrayList<>();
        // Forwards one outcome to every waiter queued so far and empties the queue.
        this.allMapWaiters = new Result() {
            private List<Result> takeAll() {
                // The list is copied and cleared before any waiter is notified. A waiter that
                // calls mapWaitForMap again from its callback lands in an empty list and starts a
                // new wait. Iteration runs over the copy, so that re-entrant add cannot disturb
                // the loop.
                List<Result> list = new ArrayList<>(MapHostApi.this.mapWaiters);
                MapHostApi.this.mapWaiters.clear();
                return list;
            }

            @Override
            public void error(String code, String message, Object details) {
                // Every waiter gets the same code, message and details.
                Iterator<Result> iterator = takeAll().iterator();
                while (iterator.hasNext()) {
                    iterator.next().error(code, message, details);
                }
            }

            @Override
            public void notImplemented() {
                Iterator<Result> iterator = takeAll().iterator();
                while (iterator.hasNext()) {
                    iterator.next().notImplemented();
                }
            }

            @Override
            public void success(Object value) {
                Iterator<Result> iterator = takeAll().iterator();
                while (iterator.hasNext()) {
                    iterator.next().success(value);
                }
            }
        };
    }

    /**
     * Readiness is checked first, because unit wraps this in withMap; the duplicate layer id is
     * checked second. When rejectDuplicateLayerId returns true, the add body is skipped and the
     * reply is left to that call. The reply carries no value.
     */
    private final void addLayer(String layerId, Function1 callback, Function1 body) {
        unit(callback, result -> addLayer$lambda$0(this, layerId, body, (Result) result));
    }

    private static final Unit addLayer$lambda$0(MapHostApi api, String layerId, Function1 body, Result result) {
        // A duplicate id is never handed to the layer-specific add.
        if (!api.map.rejectDuplicateLayerId(layerId, result)) {
            body.invoke(result);
        }
        return Unit.INSTANCE;
    }

    /**
     * Same order as addLayer: readiness first, then the duplicate source id. A true return from
     * rejectDuplicateSourceId skips body.
     */
    private final void addSource(String sourceId, Function1 callback, Function1 body) {
        unit(callback, result -> addSource$lambda$0(this, sourceId, body, (Result) result));
    }

    private static final Unit addSource$lambda$0(MapHostApi api, String sourceId, Function1 body, Result result) {
        if (!api.map.rejectDuplicateSourceId(sourceId, result)) {
            body.invoke(result);
        }
        return Unit.INSTANCE;
    }

    /**
     * Runs body and turns any RuntimeException it throws synchronously into an error reply. The
     * reply has code "error", the exception message, and the full stack trace string as details.
     * Errors, and exceptions thrown after body has returned, are not caught here.
     */
    private final void answer(Result result, Function1 body) {
        try {
            body.invoke(result);
        } catch (RuntimeException e) {
            // The log takes the host call name from the exception's own stack trace. A failure
            // inside a shared map helper is still tied to the call that reached it.
            Log.e(TAG,
                    "The map call " + Companion.callName$org_maplibre_maplibregl_maplibre_gl_release(e) + " failed", e);
            result.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }

    private static final Unit backgroundLayerAdd$lambda$0(MapHostApi api, String layerId, String belowLayerId,
            Double minzoom, Double maxzoom, Map properties, Result result) {
        api.map.backgroundLayerAdd(layerId, belowLayerId, minzoom, maxzoom, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * The cast function converts the raw value given to success into the type the callback
     * expects. The type parameter plays no part in this body.
     */
    private final <T> void call(Function1 callback, Function1 cast, Function1 body) {
        withMap(new PigeonMethodResult<>(callback, cast), body);
    }

    /**
     * The cast returns Boolean, so a null value passes through instead of failing on unboxing.
     */
    private static final Boolean cameraAnimate$lambda$0(Object value) {
        return (Boolean) value;
    }

    private static final Unit cameraAnimate$lambda$1(MapHostApi api, PgCameraUpdate cameraUpdate, Long duration,
            Result result) {
        api.map.cameraAnimate(cameraUpdate, duration, result);
        return Unit.INSTANCE;
    }

    /**
     * This returns a primitive, so a null value throws NullPointerException on unboxing. The
     * cameraAnimate and cameraMove casts return Boolean and pass null through.
     */
    private static final boolean cameraEase$lambda$0(Object value) {
        return (Boolean) value;
    }

    private static final Unit cameraEase$lambda$1(MapHostApi api, PgCameraUpdate cameraUpdate, Long duration,
            PgCameraAnimationInterpolation interpolation, Result result) {
        api.map.cameraEase(cameraUpdate, duration, interpolation, result);
        return Unit.INSTANCE;
    }

    private static final Boolean cameraMove$lambda$0(Object value) {
        return (Boolean) value;
    }

    private static final Unit cameraMove$lambda$1(MapHostApi api, PgCameraUpdate cameraUpdate, Result result) {
        api.map.cameraMove(cameraUpdate, result);
        return Unit.INSTANCE;
    }

    private static final Unit circleLayerAdd$lambda$0(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter,
            boolean enableInteraction, Map properties, Result result) {
        api.map.circleLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
                enableInteraction, properties, result);
        return Unit.INSTANCE;
    }

    private static final Unit colorReliefLayerAdd$lambda$0(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, Double minzoom, Double maxzoom, Map properties, Result result) {
        api.map.colorReliefLayerAdd(sourceId, layerId, belowLayerId, minzoom, maxzoom, properties, result);
        return Unit.INSTANCE;
    }

    private static final Unit fillExtrusionLayerAdd$lambda$0(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter,
            boolean enableInteraction, Map properties, Result result) {
        api.map.fillExtrusionLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
                enableInteraction, properties, result);
        return Unit.INSTANCE;
    }

    private static final Unit fillLayerAdd$lambda$0(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter,
            boolean enableInteraction, Map properties, Result result) {
        api.map.fillLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
                enableInteraction, properties, result);
        return Unit.INSTANCE;
    }

    private static final Unit heatmapLayerAdd$lambda$0(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter, Map properties,
            Result result) {
        api.map.heatmapLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter, properties,
                result);
        return Unit.INSTANCE;
    }

    private static final Unit hillshadeLayerAdd$lambda$0(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, Double minzoom, Double maxzoom, Map properties, Result result) {
        api.map.hillshadeLayerAdd(sourceId, layerId, belowLayerId, minzoom, maxzoom, properties, result);
        return Unit.INSTANCE;
    }

    private static final Boolean layerGetVisibility$lambda$0(Object value) {
        return (Boolean) value;
    }

    private static final Unit layerGetVisibility$lambda$1(MapHostApi api, String layerId, Result result) {
        api.map.layerGetVisibility(layerId, result);
        return Unit.INSTANCE;
    }

    private static final Unit layerSetProperties$lambda$0(MapHostApi api, String layerId, Map properties,
            Result result) {
        api.map.layerSetProperties(layerId, properties, result);
        return Unit.INSTANCE;
    }

    private static final Unit layerSetVisibility$lambda$0(MapHostApi api, String layerId, boolean visible,
            Result result) {
        api.map.layerSetVisibility(layerId, visible, result);
        return Unit.INSTANCE;
    }

    /**
     * Null is returned as null; any other value is converted by strings.
     */
    private static final List layerSetVisibilityBatch$lambda$0(Object value) {
        if (value != null) {
            return MapHostApiKt.strings(value);
        }
        return null;
    }

    private static final Unit layerSetVisibilityBatch$lambda$1(MapHostApi api, List layerIds, boolean visible,
            Result result) {
        api.map.layerSetVisibilityBatch(layerIds, visible, result);
        return Unit.INSTANCE;
    }

    private static final Unit layerSetZoomRange$lambda$0(MapHostApi api, String layerId, double minzoom,
            double maxzoom, Result result) {
        api.map.layerSetZoomRange(layerId, minzoom, maxzoom, result);
        return Unit.INSTANCE;
    }

    private static final Unit lineLayerAdd$lambda$0(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter,
            boolean enableInteraction, Map properties, Result result) {
        api.map.lineLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
                enableInteraction, properties, result);
        return Unit.INSTANCE;
    }

    private static final PgLatLng locationComponentGetLastLocation$lambda$0(Object value) {
        return (PgLatLng) value;
    }

    private static final Unit locationComponentGetLastLocation$lambda$1(MapHostApi api, Result result) {
        api.map.locationComponentGetLastLocation(result);
        return Unit.INSTANCE;
    }

    private static final Unit locationComponentSetManualLocation$lambda$0(MapHostApi api,
            PgManualLocationUpdate update, Result result) {
        api.map.locationComponentSetManualLocation(update, result);
        return Unit.INSTANCE;
    }

    private static final Boolean locationComponentSetTrackingCameraOptions$lambda$0(Object value) {
        return (Boolean) value;
    }

    private static final Unit locationComponentSetTrackingCameraOptions$lambda$1(MapHostApi api, double zoom,
            Long animationDuration, Result result) {
        api.map.locationComponentSetTrackingCameraOptions(zoom, animationDuration, result);
        return Unit.INSTANCE;
    }

    private static final Unit mapClearAmbientCache$lambda$0(MapHostApi api, Result result) {
        api.map.mapClearAmbientCache(result);
        return Unit.INSTANCE;
    }

    /**
     * The primitive return means a null value throws NullPointerException, and a non-Boolean value
     * throws ClassCastException.
     */
    private static final boolean mapEditGeoJsonSource$lambda$0(Object value) {
        return (Boolean) value;
    }

    private static final Unit mapEditGeoJsonSource$lambda$1(MapHostApi api, String sourceId, String geoJson,
            Result result) {
        api.map.mapEditGeoJsonSource(sourceId, geoJson, result);
        return Unit.INSTANCE;
    }

    private static final boolean mapEditGeoJsonUrl$lambda$0(Object value) {
        return (Boolean) value;
    }

    private static final Unit mapEditGeoJsonUrl$lambda$1(MapHostApi api, String sourceId, String url,
            Result result) {
        api.map.mapEditGeoJsonUrl(sourceId, url, result);
        return Unit.INSTANCE;
    }

    private static final Unit mapForceOnlineMode$lambda$0(MapHostApi api, Result result) {
        api.map.mapForceOnlineMode(result);
        return Unit.INSTANCE;
    }

    private static final Unit mapGetCustomHeaders$lambda$0(MapHostApi api, Result result) {
        api.map.mapGetCustomHeaders(result);
        return Unit.INSTANCE;
    }

    /**
     * The value must be a Double. An Integer or a Long throws ClassCastException, and null throws
     * NullPointerException on unboxing.
     */
    private static final double mapGetMetersPerPixelAtLatitude$lambda$0(Object value) {
        return (Double) value;
    }

    private static final Unit mapGetMetersPerPixelAtLatitude$lambda$1(MapHostApi api, double latitude,
            Result result) {
        api.map.mapGetMetersPerPixelAtLatitude(latitude, result);
        return Unit.INSTANCE;
    }

    private static final String mapGetStyle$lambda$0(Object value) {
        return (String) value;
    }

    private static final Unit mapGetStyle$lambda$1(MapHostApi api, Result result) {
        api.map.mapGetStyle(result);
        return Unit.INSTANCE;
    }

    private static final boolean mapGetTelemetryEnabled$lambda$0(Object value) {
        return (Boolean) value;
    }

    private static final Unit mapGetTelemetryEnabled$lambda$1(MapHostApi api, Result result) {
        api.map.mapGetTelemetryEnabled(result);
        return Unit.INSTANCE;
    }

    private static final PgLatLngBounds mapGetVisibleRegion$lambda$0(Object value) {
        return (PgLatLngBounds) value;
    }

    private static final Unit mapGetVisibleRegion$lambda$1(MapHostApi api, Result result) {
        api.map.mapGetVisibleRegion(result);
        return Unit.INSTANCE;
    }

    private static final Unit mapInvalidateAmbientCache$lambda$0(MapHostApi api, Result result) {
        api.map.mapInvalidateAmbientCache(result);
        return Unit.INSTANCE;
    }

    private static final Unit mapMatchMapLanguageWithDeviceDefault$lambda$0(MapHostApi api, Result result) {
        api.map.mapMatchMapLanguageWithDeviceDefault(result);
        return Unit.INSTANCE;
    }

    private static final Unit mapPause$lambda$0(MapHostApi api, Result result) {
        api.map.mapPause(result);
        return Unit.INSTANCE;
    }

    private static final PgCameraPosition mapQueryCameraPosition$lambda$0(Object value) {
        return (PgCameraPosition) value;
    }

    private static final Unit mapQueryCameraPosition$lambda$1(MapHostApi api, Result result) {
        api.map.mapQueryCameraPosition(result);
        return Unit.INSTANCE;
    }

    private static final Unit mapQueryRenderedFeaturesAtPoint$lambda$0(MapHostApi api, double x, double y,
            List layerIds, String filter, Result result) {
        api.map.mapQueryRenderedFeaturesAtPoint(x, y, layerIds, filter, result);
        return Unit.INSTANCE;
    }

    private static final Unit mapQueryRenderedFeaturesInRect$lambda$0(MapHostApi api, double left, double top,
            double right, double bottom, List layerIds, String filter, Result result) {
        api.map.mapQueryRenderedFeaturesInRect(left, top, right, bottom, layerIds, filter, result);
        return Unit.INSTANCE;
    }

    private static final Unit mapQuerySourceFeatures$lambda$0(MapHostApi api, String sourceId, String sourceLayer,
            String filter, Result result) {
        api.map.mapQuerySourceFeatures(sourceId, sourceLayer, filter, result);
        return Unit.INSTANCE;
    }

    private static final Unit mapResume$lambda$0(MapHostApi api, Result result) {
        api.map.mapResume(result);
        return Unit.INSTANCE;
    }

    private static final Unit mapSetCameraBounds$lambda$0(MapHostApi api, double west, double south, double east,
            double north, long padding, Result result) {
        api.map.mapSetCameraBounds(west, south, east, north, padding, result);
        return Unit.INSTANCE;
    }

    private static final Unit mapSetCustomHeaders$lambda$0(MapHostApi api, Map headers, List urlFilter,
            Result result) {
        api.map.mapSetCustomHeaders(headers, urlFilter, result);
        return Unit.INSTANCE;
    }

    private static final boolean mapSetLayerFilter$lambda$0(Object value) {
        return (Boolean) value;
    }

    private static final Unit mapSetLayerFilter$lambda$1(MapHostApi api, String layerId, String filter,
            Result result) {
        api.map.mapSetLayerFilter(layerId, filter, result);
        return Unit.INSTANCE;
    }

    private static final Unit mapSetMapLanguage$lambda$0(MapHostApi api, String language, Result result) {
        api.map.mapSetMapLanguage(language, result);
        return Unit.INSTANCE;
    }

    /**
     * The range check runs only after the readiness check, so a map that is not ready answers
     * MAP_NOT_READY even for a bad fps. Example: 60 casts to 60 and is passed on. 4294967356 casts
     * to 60, which differs from the original, so it is rejected with INVALID_ARGUMENT and never
     * reaches the map. Negative values that fit in an int are passed on.
     */
    private static final Unit mapSetMaximumFps$lambda$0(long fps, MapHostApi api, Result result) {
        // Only values that fit in an int are passed on.
        if ((int) fps == fps) {
            api.map.mapSetMaximumFps(fps, result);
        } else {
            result.error("INVALID_ARGUMENT", "fps does not fit in a 32-bit int (got " + fps + ")", null);
        }
        return Unit.INSTANCE;
    }

    private static final Unit mapSetTelemetryEnabled$lambda$0(MapHostApi api, boolean enabled, Result result) {
        api.map.mapSetTelemetryEnabled(enabled, result);
        return Unit.INSTANCE;
    }

    /**
     * The cast lets null through as null; any other value must already be a byte array.
     */
    private static final byte[] mapTakeSnapshot$lambda$0(Object value) {
        return (byte[]) value;
    }

    private static final Unit mapTakeSnapshot$lambda$1(MapHostApi api, Long width, Long height, Result result) {
        api.map.mapTakeSnapshot(width, height, result);
        return Unit.INSTANCE;
    }

    private static final PgLatLng mapToLatLng$lambda$0(Object value) {
        return (PgLatLng) value;
    }

    private static final Unit mapToLatLng$lambda$1(MapHostApi api, double x, double y, Result result) {
        api.map.mapToLatLng(x, y, result);
        return Unit.INSTANCE;
    }

    private static final PgScreenPoint mapToScreenLocation$lambda$0(Object value) {
        return (PgScreenPoint) value;
    }

    private static final Unit mapToScreenLocation$lambda$1(MapHostApi api, double latitude, double longitude,
            Result result) {
        api.map.mapToScreenLocation(latitude, longitude, result);
        return Unit.INSTANCE;
    }

    /**
     * The value must already be a double array; it is not copied or converted.
     */
    private static final double[] mapToScreenLocationBatch$lambda$0(Object value) {
        return (double[]) value;
    }

    private static final Unit mapToScreenLocationBatch$lambda$1(MapHostApi api, double[] coordinates,
            Result result) {
        api.map.mapToScreenLocationBatch(coordinates, result);
        return Unit.INSTANCE;
    }

    private static final PgCameraPosition mapUpdate$lambda$0(Object value) {
        return (PgCameraPosition) value;
    }

    private static final Unit mapUpdate$lambda$1(MapHostApi api, PgMapOptions options, Result result) {
        api.map.mapUpdate(options, result);
        return Unit.INSTANCE;
    }

    private static final Unit mapUpdateContentInsets$lambda$0(MapHostApi api, PgEdgeInsets insets, boolean animated,
            Result result) {
        api.map.mapUpdateContentInsets(insets, animated, result);
        return Unit.INSTANCE;
    }

    private static final Unit mapUpdateMyLocationTrackingMode$lambda$0(MapHostApi api, PgMyLocationTrackingMode mode,
            Result result) {
        api.map.mapUpdateMyLocationTrackingMode(mode, result);
        return Unit.INSTANCE;
    }

    private static final Unit mapWaitForMap$lambda$0(MapHostApi api, Result result) {
        api.map.mapWaitForMap(result);
        return Unit.INSTANCE;
    }

    private static final Unit rasterLayerAdd$lambda$0(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, Double minzoom, Double maxzoom, Map properties, Result result) {
        api.map.rasterLayerAdd(sourceId, layerId, belowLayerId, minzoom, maxzoom, properties, result);
        return Unit.INSTANCE;
    }

    private static final Unit sourceAddGeoJson$lambda$0(MapHostApi api, String sourceId, String geoJson,
            Result result) {
        api.map.sourceAddGeoJson(sourceId, geoJson, result);
        return Unit.INSTANCE;
    }

    private static final Unit sourceGetClusterChildren$lambda$0(MapHostApi api, String sourceId, long clusterId,
            Result result) {
        api.map.sourceGetClusterChildren(sourceId, clusterId, result);
        return Unit.INSTANCE;
    }

    /**
     * Any Number is accepted, so an Integer 7 and a Long 7 both become 7L. A non-number throws
     * ClassCastException, and null throws NullPointerException.
     */
    private static final long sourceGetClusterExpansionZoom$lambda$0(Object value) {
        return ((Number) value).longValue();
    }

    private static final Unit sourceGetClusterExpansionZoom$lambda$1(MapHostApi api, String sourceId, long clusterId,
            Result result) {
        api.map.sourceGetClusterExpansionZoom(sourceId, clusterId, result);
        return Unit.INSTANCE;
    }

    private static final Unit sourceGetClusterLeaves$lambda$0(MapHostApi api, String sourceId, long clusterId,
            long limit, long offset, Result result) {
        api.map.sourceGetClusterLeaves(sourceId, clusterId, limit, offset, result);
        return Unit.INSTANCE;
    }

    private static final String sourceGetFeatureState$lambda$0(Object value) {
        return (String) value;
    }

    private static final Unit sourceGetFeatureState$lambda$1(MapHostApi api, String sourceId, String featureId,
            String sourceLayer, Result result) {
        api.map.sourceGetFeatureState(sourceId, featureId, sourceLayer, result);
        return Unit.INSTANCE;
    }

    private static final Unit sourceRemoveFeatureState$lambda$0(MapHostApi api, String sourceId, String featureId,
            String sourceLayer, String stateKey, Result result) {
        api.map.sourceRemoveFeatureState(sourceId, featureId, sourceLayer, stateKey, result);
        return Unit.INSTANCE;
    }

    private static final Unit sourceSetFeature$lambda$0(MapHostApi api, String sourceId, String geoJsonFeature,
            Result result) {
        api.map.sourceSetFeature(sourceId, geoJsonFeature, result);
        return Unit.INSTANCE;
    }

    private static final Unit sourceSetFeatureState$lambda$0(MapHostApi api, String sourceId, String featureId,
            Map state, String sourceLayer, Result result) {
        api.map.sourceSetFeatureState(sourceId, featureId, state, sourceLayer, result);
        return Unit.INSTANCE;
    }

    private static final Unit sourceSetGeoJson$lambda$0(MapHostApi api, String sourceId, String geoJson,
            Result result) {
        api.map.sourceSetGeoJson(sourceId, geoJson, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleAddImage$lambda$0(MapHostApi api, String name, byte[] bytes, long length,
            boolean sdf, Double pixelRatio, Result result) {
        api.map.styleAddImage(name, bytes, length, sdf, pixelRatio, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleAddImageSource$lambda$0(MapHostApi api, String imageSourceId, byte[] bytes,
            long length, PgLatLngQuad coordinates, Result result) {
        api.map.styleAddImageSource(imageSourceId, bytes, length, coordinates, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleAddLayer$lambda$0(MapHostApi api, String layerId, String layerJson,
            Double minzoom, Double maxzoom, Result result) {
        api.map.styleAddLayer(layerId, layerJson, minzoom, maxzoom, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleAddLayerBelow$lambda$0(MapHostApi api, String layerId, String layerJson,
            String belowLayerId, Double minzoom, Double maxzoom, Result result) {
        api.map.styleAddLayerBelow(layerId, layerJson, belowLayerId, minzoom, maxzoom, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleAddSource$lambda$0(MapHostApi api, String sourceId, Map properties,
            Result result) {
        api.map.styleAddSource(sourceId, properties, result);
        return Unit.INSTANCE;
    }

    private static final String styleGetFilter$lambda$0(Object value) {
        return (String) value;
    }

    private static final Unit styleGetFilter$lambda$1(MapHostApi api, String layerId, Result result) {
        api.map.styleGetFilter(layerId, result);
        return Unit.INSTANCE;
    }

    private static final String styleGetGlobalState$lambda$0(Object value) {
        return (String) value;
    }

    private static final Unit styleGetGlobalState$lambda$1(MapHostApi api, Result result) {
        api.map.styleGetGlobalState(result);
        return Unit.INSTANCE;
    }

    private static final Unit styleGetLayerIds$lambda$0(MapHostApi api, Result result) {
        api.map.styleGetLayerIds(result);
        return Unit.INSTANCE;
    }

    private static final String styleGetLayerProperties$lambda$0(Object value) {
        return (String) value;
    }

    private static final Unit styleGetLayerProperties$lambda$1(MapHostApi api, String layerId, Result result) {
        api.map.styleGetLayerProperties(layerId, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleGetSourceIds$lambda$0(MapHostApi api, Result result) {
        api.map.styleGetSourceIds(result);
        return Unit.INSTANCE;
    }

    private static final String styleGetSourceProperties$lambda$0(Object value) {
        return (String) value;
    }

    private static final Unit styleGetSourceProperties$lambda$1(MapHostApi api, String sourceId, Result result) {
        api.map.styleGetSourceProperties(sourceId, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleMoveLayer$lambda$0(MapHostApi api, String layerId, String belowLayerId,
            Result result) {
        api.map.styleMoveLayer(layerId, belowLayerId, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleRemoveLayer$lambda$0(MapHostApi api, String layerId, Result result) {
        api.map.styleRemoveLayer(layerId, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleRemoveSource$lambda$0(MapHostApi api, String sourceId, Result result) {
        api.map.styleRemoveSource(sourceId, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleSetFilter$lambda$0(MapHostApi api, String layerId, String filter, Result result) {
        api.map.styleSetFilter(layerId, filter, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleSetGlobalStateProperty$lambda$0(MapHostApi api, String name, String value,
            Result result) {
        api.map.styleSetGlobalStateProperty(name, value, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleSetLight$lambda$0(MapHostApi api, Map properties, Result result) {
        api.map.styleSetLight(properties, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleSetStyle$lambda$0(MapHostApi api, String style, Result result) {
        api.map.styleSetStyle(style, result);
        return Unit.INSTANCE;
    }

    private static final Unit styleUpdateImageSource$lambda$0(MapHostApi api, String imageSourceId, byte[] bytes,
            Long length, PgLatLngQuad coordinates, Result result) {
        api.map.styleUpdateImageSource(imageSourceId, bytes, length, coordinates, result);
        return Unit.INSTANCE;
    }

    private static final Unit symbolLayerAdd$lambda$0(MapHostApi api, String sourceId, String layerId,
            String belowLayerId, String sourceLayer, Double minzoom, Double maxzoom, String filter,
            boolean enableInteraction, Map properties, Result result) {
        api.map.symbolLayerAdd(sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
                enableInteraction, properties, result);
        return Unit.INSTANCE;
    }

    /**
     * This is for calls whose reply carries no value. The reply comes from
     * PigeonMethodResult.unit, and no cast function is involved.
     */
    private final void unit(Function1 callback, Function1 body) {
        withMap(PigeonMethodResult.Companion.unit(callback), body);
    }

    /**
     * Readiness is checked before anything in body runs, including argument range checks and
     * duplicate-id checks.
     */
    private final void withMap(Result result, Function1 body) {
        answer(result, given -> withMap$lambda$0(this, body, (Result) given));
    }

    /**
     * This check runs inside answer, so an exception from isMapReady also becomes an error reply.
     * When the map is not ready, body never runs and the caller gets MAP_NOT_READY with null
     * details.
     */
    private static final Unit withMap$lambda$0(MapHostApi api, Function1 body, Result result) {
        if (api.map.isMapReady()) {
            body.invoke(result);
        } else {
            result.error(MAP_NOT_READY, MAP_NOT_READY_MESSAGE, null);
        }
        return Unit.INSTANCE;
    }

    /**
     * Like every layer add here, this passes layerId to addLayer, so a duplicate is rejected
     * before the map's add method is called.
     */
    @Override
    public void backgroundLayerAdd(String layerId, String belowLayerId, Double minzoom, Double maxzoom,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> backgroundLayerAdd$lambda$0(this, layerId, belowLayerId, minzoom,
                maxzoom, properties, (Result) result));
    }

    @Override
    public void cameraAnimate(PgCameraUpdate cameraUpdate, Long duration, Function1 callback) {
        call(callback, MapHostApi::cameraAnimate$lambda$0,
                result -> cameraAnimate$lambda$1(this, cameraUpdate, duration, (Result) result));
    }

    @Override
    public void cameraEase(PgCameraUpdate cameraUpdate, Long duration, PgCameraAnimationInterpolation interpolation,
            Function1 callback) {
        call(callback, MapHostApi::cameraEase$lambda$0,
                result -> cameraEase$lambda$1(this, cameraUpdate, duration, interpolation, (Result) result));
    }

    @Override
    public void cameraMove(PgCameraUpdate cameraUpdate, Function1 callback) {
        call(callback, MapHostApi::cameraMove$lambda$0,
                result -> cameraMove$lambda$1(this, cameraUpdate, (Result) result));
    }

    @Override
    public void circleLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, boolean enableInteraction,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> circleLayerAdd$lambda$0(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, enableInteraction, properties, (Result) result));
    }

    @Override
    public void colorReliefLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom,
            Double maxzoom, Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> colorReliefLayerAdd$lambda$0(this, sourceId, layerId, belowLayerId,
                minzoom, maxzoom, properties, (Result) result));
    }

    @Override
    public void fillExtrusionLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, boolean enableInteraction,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> fillExtrusionLayerAdd$lambda$0(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, enableInteraction, properties, (Result) result));
    }

    @Override
    public void fillLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, boolean enableInteraction,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> fillLayerAdd$lambda$0(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, enableInteraction, properties, (Result) result));
    }

    @Override
    public void heatmapLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, Map<String, ? extends Object> properties,
            Function1 callback) {
        addLayer(layerId, callback, result -> heatmapLayerAdd$lambda$0(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, properties, (Result) result));
    }

    @Override
    public void hillshadeLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom,
            Double maxzoom, Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> hillshadeLayerAdd$lambda$0(this, sourceId, layerId, belowLayerId,
                minzoom, maxzoom, properties, (Result) result));
    }

    @Override
    public void layerGetVisibility(String layerId, Function1 callback) {
        call(callback, MapHostApi::layerGetVisibility$lambda$0,
                result -> layerGetVisibility$lambda$1(this, layerId, (Result) result));
    }

    @Override
    public void layerSetProperties(String layerId, Map<String, ? extends Object> properties, Function1 callback) {
        unit(callback, result -> layerSetProperties$lambda$0(this, layerId, properties, (Result) result));
    }

    @Override
    public void layerSetVisibility(String layerId, boolean visible, Function1 callback) {
        unit(callback, result -> layerSetVisibility$lambda$0(this, layerId, visible, (Result) result));
    }

    @Override
    public void layerSetVisibilityBatch(List<String> layerIds, boolean visible, Function1 callback) {
        call(callback, MapHostApi::layerSetVisibilityBatch$lambda$0,
                result -> layerSetVisibilityBatch$lambda$1(this, layerIds, visible, (Result) result));
    }

    @Override
    public void layerSetZoomRange(String layerId, double minzoom, double maxzoom, Function1 callback) {
        unit(callback, result -> layerSetZoomRange$lambda$0(this, layerId, minzoom, maxzoom, (Result) result));
    }

    @Override
    public void lineLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, boolean enableInteraction,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> lineLayerAdd$lambda$0(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, enableInteraction, properties, (Result) result));
    }

    @Override
    public void locationComponentGetLastLocation(Function1 callback) {
        call(callback, MapHostApi::locationComponentGetLastLocation$lambda$0,
                result -> locationComponentGetLastLocation$lambda$1(this, (Result) result));
    }

    @Override
    public void locationComponentSetManualLocation(PgManualLocationUpdate update, Function1 callback) {
        unit(callback, result -> locationComponentSetManualLocation$lambda$0(this, update, (Result) result));
    }

    @Override
    public void locationComponentSetTrackingCameraOptions(double zoom, Long animationDuration, Function1 callback) {
        call(callback, MapHostApi::locationComponentSetTrackingCameraOptions$lambda$0,
                result -> locationComponentSetTrackingCameraOptions$lambda$1(this, zoom, animationDuration,
                        (Result) result));
    }

    @Override
    public void mapClearAmbientCache(Function1 callback) {
        unit(callback, result -> mapClearAmbientCache$lambda$0(this, (Result) result));
    }

    @Override
    public void mapEditGeoJsonSource(String sourceId, String geoJson, Function1 callback) {
        call(callback, MapHostApi::mapEditGeoJsonSource$lambda$0,
                result -> mapEditGeoJsonSource$lambda$1(this, sourceId, geoJson, (Result) result));
    }

    @Override
    public void mapEditGeoJsonUrl(String sourceId, String url, Function1 callback) {
        call(callback, MapHostApi::mapEditGeoJsonUrl$lambda$0,
                result -> mapEditGeoJsonUrl$lambda$1(this, sourceId, url, (Result) result));
    }

    @Override
    public void mapForceOnlineMode(Function1 callback) {
        unit(callback, result -> mapForceOnlineMode$lambda$0(this, (Result) result));
    }

    @Override
    public void mapGetCustomHeaders(Function1 callback) {
        // The reply value is converted by stringMap before it reaches the callback.
        call(callback, MapHostApiKt::stringMap, result -> mapGetCustomHeaders$lambda$0(this, (Result) result));
    }

    @Override
    public void mapGetMetersPerPixelAtLatitude(double latitude, Function1 callback) {
        call(callback, MapHostApi::mapGetMetersPerPixelAtLatitude$lambda$0,
                result -> mapGetMetersPerPixelAtLatitude$lambda$1(this, latitude, (Result) result));
    }

    @Override
    public void mapGetStyle(Function1 callback) {
        call(callback, MapHostApi::mapGetStyle$lambda$0, result -> mapGetStyle$lambda$1(this, (Result) result));
    }

    @Override
    public void mapGetTelemetryEnabled(Function1 callback) {
        call(callback, MapHostApi::mapGetTelemetryEnabled$lambda$0,
                result -> mapGetTelemetryEnabled$lambda$1(this, (Result) result));
    }

    @Override
    public void mapGetVisibleRegion(Function1 callback) {
        call(callback, MapHostApi::mapGetVisibleRegion$lambda$0,
                result -> mapGetVisibleRegion$lambda$1(this, (Result) result));
    }

    @Override
    public void mapInvalidateAmbientCache(Function1 callback) {
        unit(callback, result -> mapInvalidateAmbientCache$lambda$0(this, (Result) result));
    }

    @Override
    public void mapMatchMapLanguageWithDeviceDefault(Function1 callback) {
        unit(callback, result -> mapMatchMapLanguageWithDeviceDefault$lambda$0(this, (Result) result));
    }

    /**
     * Calls answer directly rather than unit, so pause is forwarded even when isMapReady is false.
     * An exception is still turned into an error reply.
     */
    @Override
    public void mapPause(Function1 callback) {
        answer(PigeonMethodResult.Companion.unit(callback), result -> mapPause$lambda$0(this, (Result) result));
    }

    @Override
    public void mapQueryCameraPosition(Function1 callback) {
        call(callback, MapHostApi::mapQueryCameraPosition$lambda$0,
                result -> mapQueryCameraPosition$lambda$1(this, (Result) result));
    }

    @Override
    public void mapQueryRenderedFeaturesAtPoint(double x, double y, List<String> layerIds, String filter,
            Function1 callback) {
        // The query result is converted by strings before it reaches the callback. The same
        // conversion is used for the other feature queries and the id lists.
        call(callback, MapHostApiKt::strings,
                result -> mapQueryRenderedFeaturesAtPoint$lambda$0(this, x, y, layerIds, filter, (Result) result));
    }

    @Override
    public void mapQueryRenderedFeaturesInRect(double left, double top, double right, double bottom,
            List<String> layerIds, String filter, Function1 callback) {
        call(callback, MapHostApiKt::strings,
                result -> mapQueryRenderedFeaturesInRect$lambda$0(this, left, top, right, bottom, layerIds, filter,
                        (Result) result));
    }

    @Override
    public void mapQuerySourceFeatures(String sourceId, String sourceLayer, String filter, Function1 callback) {
        call(callback, MapHostApiKt::strings,
                result -> mapQuerySourceFeatures$lambda$0(this, sourceId, sourceLayer, filter, (Result) result));
    }

    /**
     * Like mapPause, this skips the readiness check, so resume is forwarded on a map that is not
     * ready.
     */
    @Override
    public void mapResume(Function1 callback) {
        answer(PigeonMethodResult.Companion.unit(callback), result -> mapResume$lambda$0(this, (Result) result));
    }

    @Override
    public void mapSetCameraBounds(double west, double south, double east, double north, long padding,
            Function1 callback) {
        unit(callback,
                result -> mapSetCameraBounds$lambda$0(this, west, south, east, north, padding, (Result) result));
    }

    @Override
    public void mapSetCustomHeaders(Map<String, String> headers, List<String> urlFilter, Function1 callback) {
        unit(callback, result -> mapSetCustomHeaders$lambda$0(this, headers, urlFilter, (Result) result));
    }

    @Override
    public void mapSetLayerFilter(String layerId, String filter, Function1 callback) {
        call(callback, MapHostApi::mapSetLayerFilter$lambda$0,
                result -> mapSetLayerFilter$lambda$1(this, layerId, filter, (Result) result));
    }

    @Override
    public void mapSetMapLanguage(String language, Function1 callback) {
        unit(callback, result -> mapSetMapLanguage$lambda$0(this, language, (Result) result));
    }

    @Override
    public void mapSetMaximumFps(long fps, Function1 callback) {
        unit(callback, result -> mapSetMaximumFps$lambda$0(fps, this, (Result) result));
    }

    @Override
    public void mapSetTelemetryEnabled(boolean enabled, Function1 callback) {
        unit(callback, result -> mapSetTelemetryEnabled$lambda$0(this, enabled, (Result) result));
    }

    /**
     * Width and height are boxed and may be null; they are passed on as given.
     */
    @Override
    public void mapTakeSnapshot(Long width, Long height, Function1 callback) {
        call(callback, MapHostApi::mapTakeSnapshot$lambda$0,
                result -> mapTakeSnapshot$lambda$1(this, width, height, (Result) result));
    }

    @Override
    public void mapToLatLng(double x, double y, Function1 callback) {
        call(callback, MapHostApi::mapToLatLng$lambda$0, result -> mapToLatLng$lambda$1(this, x, y, (Result) result));
    }

    @Override
    public void mapToScreenLocation(double latitude, double longitude, Function1 callback) {
        call(callback, MapHostApi::mapToScreenLocation$lambda$0,
                result -> mapToScreenLocation$lambda$1(this, latitude, longitude, (Result) result));
    }

    @Override
    public void mapToScreenLocationBatch(double[] coordinates, Function1 callback) {
        call(callback, MapHostApi::mapToScreenLocationBatch$lambda$0,
                result -> mapToScreenLocationBatch$lambda$1(this, coordinates, (Result) result));
    }

    @Override
    public void mapUpdate(PgMapOptions options, Function1 callback) {
        call(callback, MapHostApi::mapUpdate$lambda$0, result -> mapUpdate$lambda$1(this, options, (Result) result));
    }

    @Override
    public void mapUpdateContentInsets(PgEdgeInsets insets, boolean animated, Function1 callback) {
        unit(callback, result -> mapUpdateContentInsets$lambda$0(this, insets, animated, (Result) result));
    }

    @Override
    public void mapUpdateMyLocationTrackingMode(PgMyLocationTrackingMode mode, Function1 callback) {
        unit(callback, result -> mapUpdateMyLocationTrackingMode$lambda$0(this, mode, (Result) result));
    }

    @Override
    public void mapWaitForMap(Function1 callback) {
        // The waiter is queued before the size check, so a size of 1 means no wait is in flight.
        // This call does not go through withMap, so it reaches the map even while isMapReady is
        // false.
        mapWaiters.add(PigeonMethodResult.Companion.unit(callback));
        // Only the first waiter starts the wait; later ones share its outcome.
        if (mapWaiters.size() == 1) {
            // The wait starts with allMapWaiters, so its one outcome reaches every waiter queued
            // while it was pending. A waiter added after that outcome finds the list empty and
            // starts a new wait of its own.
            answer(allMapWaiters, result -> mapWaitForMap$lambda$0(this, (Result) result));
        }
    }

    @Override
    public void rasterLayerAdd(String sourceId, String layerId, String belowLayerId, Double minzoom, Double maxzoom,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> rasterLayerAdd$lambda$0(this, sourceId, layerId, belowLayerId, minzoom,
                maxzoom, properties, (Result) result));
    }

    @Override
    public void sourceAddGeoJson(String sourceId, String geoJson, Function1 callback) {
        // The source id is checked for duplicates before the map is called.
        addSource(sourceId, callback, result -> sourceAddGeoJson$lambda$0(this, sourceId, geoJson, (Result) result));
    }

    @Override
    public void sourceGetClusterChildren(String sourceId, long clusterId, Function1 callback) {
        call(callback, MapHostApiKt::strings,
                result -> sourceGetClusterChildren$lambda$0(this, sourceId, clusterId, (Result) result));
    }

    @Override
    public void sourceGetClusterExpansionZoom(String sourceId, long clusterId, Function1 callback) {
        call(callback, MapHostApi::sourceGetClusterExpansionZoom$lambda$0,
                result -> sourceGetClusterExpansionZoom$lambda$1(this, sourceId, clusterId, (Result) result));
    }

    @Override
    public void sourceGetClusterLeaves(String sourceId, long clusterId, long limit, long offset, Function1 callback) {
        call(callback, MapHostApiKt::strings,
                result -> sourceGetClusterLeaves$lambda$0(this, sourceId, clusterId, limit, offset, (Result) result));
    }

    @Override
    public void sourceGetFeatureState(String sourceId, String featureId, String sourceLayer, Function1 callback) {
        call(callback, MapHostApi::sourceGetFeatureState$lambda$0,
                result -> sourceGetFeatureState$lambda$1(this, sourceId, featureId, sourceLayer, (Result) result));
    }

    @Override
    public void sourceRemoveFeatureState(String sourceId, String featureId, String sourceLayer, String stateKey,
            Function1 callback) {
        unit(callback, result -> sourceRemoveFeatureState$lambda$0(this, sourceId, featureId, sourceLayer, stateKey,
                (Result) result));
    }

    @Override
    public void sourceSetFeature(String sourceId, String geoJsonFeature, Function1 callback) {
        unit(callback, result -> sourceSetFeature$lambda$0(this, sourceId, geoJsonFeature, (Result) result));
    }

    @Override
    public void sourceSetFeatureState(String sourceId, String featureId, Map<String, ? extends Object> state,
            String sourceLayer, Function1 callback) {
        unit(callback, result -> sourceSetFeatureState$lambda$0(this, sourceId, featureId, state, sourceLayer,
                (Result) result));
    }

    /**
     * This goes through unit, not addSource, so no duplicate-id check runs, unlike
     * sourceAddGeoJson.
     */
    @Override
    public void sourceSetGeoJson(String sourceId, String geoJson, Function1 callback) {
        unit(callback, result -> sourceSetGeoJson$lambda$0(this, sourceId, geoJson, (Result) result));
    }

    /**
     * Images go through unit, not addSource, so a repeated name is not rejected here.
     */
    @Override
    public void styleAddImage(String name, byte[] bytes, long length, boolean sdf, Double pixelRatio,
            Function1 callback) {
        unit(callback, result -> styleAddImage$lambda$0(this, name, bytes, length, sdf, pixelRatio, (Result) result));
    }

    @Override
    public void styleAddImageSource(String imageSourceId, byte[] bytes, long length, PgLatLngQuad coordinates,
            Function1 callback) {
        // The image source id is checked for duplicates, like any other source add.
        addSource(imageSourceId, callback, result -> styleAddImageSource$lambda$0(this, imageSourceId, bytes, length,
                coordinates, (Result) result));
    }

    @Override
    public void styleAddLayer(String layerId, String layerJson, Double minzoom, Double maxzoom, Function1 callback) {
        addLayer(layerId, callback,
                result -> styleAddLayer$lambda$0(this, layerId, layerJson, minzoom, maxzoom, (Result) result));
    }

    @Override
    public void styleAddLayerBelow(String layerId, String layerJson, String belowLayerId, Double minzoom,
            Double maxzoom, Function1 callback) {
        addLayer(layerId, callback, result -> styleAddLayerBelow$lambda$0(this, layerId, layerJson, belowLayerId,
                minzoom, maxzoom, (Result) result));
    }

    @Override
    public void styleAddSource(String sourceId, Map<String, ? extends Object> properties, Function1 callback) {
        addSource(sourceId, callback,
                result -> styleAddSource$lambda$0(this, sourceId, properties, (Result) result));
    }

    @Override
    public void styleGetFilter(String layerId, Function1 callback) {
        call(callback, MapHostApi::styleGetFilter$lambda$0,
                result -> styleGetFilter$lambda$1(this, layerId, (Result) result));
    }

    @Override
    public void styleGetGlobalState(Function1 callback) {
        call(callback, MapHostApi::styleGetGlobalState$lambda$0,
                result -> styleGetGlobalState$lambda$1(this, (Result) result));
    }

    @Override
    public void styleGetLayerIds(Function1 callback) {
        call(callback, MapHostApiKt::strings, result -> styleGetLayerIds$lambda$0(this, (Result) result));
    }

    @Override
    public void styleGetLayerProperties(String layerId, Function1 callback) {
        call(callback, MapHostApi::styleGetLayerProperties$lambda$0,
                result -> styleGetLayerProperties$lambda$1(this, layerId, (Result) result));
    }

    @Override
    public void styleGetSourceIds(Function1 callback) {
        call(callback, MapHostApiKt::strings, result -> styleGetSourceIds$lambda$0(this, (Result) result));
    }

    @Override
    public void styleGetSourceProperties(String sourceId, Function1 callback) {
        call(callback, MapHostApi::styleGetSourceProperties$lambda$0,
                result -> styleGetSourceProperties$lambda$1(this, sourceId, (Result) result));
    }

    @Override
    public void styleMoveLayer(String layerId, String belowLayerId, Function1 callback) {
        unit(callback, result -> styleMoveLayer$lambda$0(this, layerId, belowLayerId, (Result) result));
    }

    @Override
    public void styleRemoveLayer(String layerId, Function1 callback) {
        unit(callback, result -> styleRemoveLayer$lambda$0(this, layerId, (Result) result));
    }

    @Override
    public void styleRemoveSource(String sourceId, Function1 callback) {
        unit(callback, result -> styleRemoveSource$lambda$0(this, sourceId, (Result) result));
    }

    @Override
    public void styleSetFilter(String layerId, String filter, Function1 callback) {
        unit(callback, result -> styleSetFilter$lambda$0(this, layerId, filter, (Result) result));
    }

    @Override
    public void styleSetGlobalStateProperty(String name, String value, Function1 callback) {
        unit(callback, result -> styleSetGlobalStateProperty$lambda$0(this, name, value, (Result) result));
    }

    @Override
    public void styleSetLight(Map<String, ? extends Object> properties, Function1 callback) {
        unit(callback, result -> styleSetLight$lambda$0(this, properties, (Result) result));
    }

    @Override
    public void styleSetStyle(String style, Function1 callback) {
        unit(callback, result -> styleSetStyle$lambda$0(this, style, (Result) result));
    }

    /**
     * Unlike styleAddImageSource, this goes through unit, so the id is not checked against
     * existing sources.
     */
    @Override
    public void styleUpdateImageSource(String imageSourceId, byte[] bytes, Long length, PgLatLngQuad coordinates,
            Function1 callback) {
        unit(callback, result -> styleUpdateImageSource$lambda$0(this, imageSourceId, bytes, length, coordinates,
                (Result) result));
    }

    @Override
    public void symbolLayerAdd(String sourceId, String layerId, String belowLayerId, String sourceLayer,
            Double minzoom, Double maxzoom, String filter, boolean enableInteraction,
            Map<String, ? extends Object> properties, Function1 callback) {
        addLayer(layerId, callback, result -> symbolLayerAdd$lambda$0(this, sourceId, layerId, belowLayerId,
                sourceLayer, minzoom, maxzoom, filter, enableInteraction, properties, (Result) result));
    }

    /**
     * Holds the stack-trace lookup used by answer; its only instance is the Companion field.
     */
    public static final class Companion {
        // Name of the first host API method of this class found in the throwable's stack trace.
        public final String callName$org_maplibre_maplibregl_maplibre_gl_release(Throwable e) {
            // Frames run from the throw site outward, so the innermost matching host call wins. A
            // name is found only when the exception was thrown while that public method was still
            // on the stack.
            StackTraceElement[] stackTrace = e.getStackTrace();
            int length = stackTrace.length;
            int i = 0;
            StackTraceElement element;
            while (true) {
                if (i >= length) {
                    element = null;
                    break;
                }
                element = stackTrace[i];
                // The exact class-name match skips frames of nested classes, such as Companion and
                // the anonymous Result, and frames inside the map. Helpers such as answer,
                // withMap, unit and the $lambda$ methods are not in callNames. The first hit is
                // therefore the public entry point, for example cameraMove.
                if (MapHostApi.class.getName().equals(element.getClassName())
                        && MapHostApi.callNames.contains(element.getMethodName())) {
                    break;
                }
                i++;
            }
            if (element != null) {
                String methodName = element.getMethodName();
                if (methodName != null) {
                    return methodName;
                }
            }
            // Returned when no frame matches, for example when an exception's trace holds no
            // public host method of this class.
            return "unknown";
        }

        /**
         * The constructor is private, so the Companion field is the only instance.
         */
        private Companion() {}
    }
}
