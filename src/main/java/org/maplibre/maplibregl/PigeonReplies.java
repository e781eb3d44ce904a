package org.maplibre.maplibregl;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shared reply callbacks for calls whose outcome nothing consumes.
 */
public final class PigeonReplies {
    /**
     * Stateless holder. IGNORE is one shared callback instance.
     */
    public static final PigeonReplies INSTANCE = new PigeonReplies();

    /**
     * Ignores the outcome, success or failure.
     */
    public static final Function1<Result<Unit>, Unit> IGNORE = new Function1<Result<Unit>, Unit>() {
        @Override
        public Unit invoke(Result<Unit> ignored) {
            // Returns Unit for both success and failure, so failures are dropped silently.
            return Unit.INSTANCE;
        }
    };

    private PigeonReplies() {}
}
