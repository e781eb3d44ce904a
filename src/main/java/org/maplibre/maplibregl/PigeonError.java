package org.maplibre.maplibregl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Structured (code, message, details) error surfaced over the Flutter channels.
 */
@SuppressWarnings("WeakerAccess")
public final class PigeonError extends RuntimeException {
    private final String code;
    private final Object details;

    /**
     * @param code structured error code
     * @param message human-readable message, or <code>null</code>
     * @param details structured details, or <code>null</code>
     */
    public PigeonError(@NonNull String code, @Nullable String message, @Nullable Object details) {
        // No message goes to the superclass. getMessage is overridden to return the stored field
        // instead.
        super();
        this.code = code;
        this.message = message;
        this.details = details;
    }

    private final String message;

    @Override
    public String getMessage() {
        return message;
    }

    public final String getCode() {
        return code;
    }

    /**
     * Structured details for the Dart side, or <code>null</code>.
     */
    public final Object getDetails() {
        return details;
    }
}
