/*
 * Chooses the location engine for a location component from the last non-null request it was
 * given. High-accuracy requests try the fused provider first and then a GPS engine; anything else
 * gets the library default.
 */
package org.maplibre.maplibregl;

import android.content.Context;

import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.location.engine.LocationEngine;
import org.maplibre.android.location.engine.LocationEngineDefault;
import org.maplibre.android.location.engine.LocationEngineProxy;
import org.maplibre.android.location.engine.LocationEngineRequest;

public final class LocationEngineFactory {
    /**
     * Kept across calls, because initLocationComponent replaces it only with a non-null request.
     */
    private LocationEngineRequest locationEngineRequest;

    public final LocationEngine getLocationEngine(Context context) {
        LocationEngineRequest request = this.locationEngineRequest;
        // Only a stored request with PRIORITY_HIGH_ACCURACY tries the fused provider. No request yet,
        // or any other priority, uses the library default engine.
        if (request != null && request.getPriority() == LocationEngineRequest.PRIORITY_HIGH_ACCURACY) {
            FusedLocationEngineProvider provider = FusedLocationEngineProvider.Companion.getInstance();
            if (provider != null) {
                LocationEngine engine = provider.createFusedLocationEngine(context);
                if (engine != null) {
                    return engine;
                }
            }
            // Reached when no provider instance exists or the provider gives no engine; the GPS
            // engine is wrapped in a proxy like the fused one.
            return new LocationEngineProxy<>(new MapLibreGPSLocationEngine(context));
        }
        return LocationEngineDefault.INSTANCE.getDefaultLocationEngine(context);
    }

    public final void initLocationComponent(Context context, LocationComponent locationComponent, LocationEngineRequest locationEngineRequest) {
        // A null request keeps the stored one: a call with PRIORITY_HIGH_ACCURACY followed by a
        // call with null still takes the fused path, though only the first call sets a request on
        // the component.
        if (locationEngineRequest != null) {
            this.locationEngineRequest = locationEngineRequest;
        }

        // The request is stored before getLocationEngine runs, so a new priority decides the
        // engine on this same call.
        if (locationComponent != null) {
            locationComponent.setLocationEngine(this.getLocationEngine(context));
            if (locationEngineRequest != null) {
                locationComponent.setLocationEngineRequest(locationEngineRequest);
            }
        }

    }
}
