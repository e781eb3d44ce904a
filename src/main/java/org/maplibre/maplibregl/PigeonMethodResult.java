package org.maplibre.maplibregl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import io.flutter.plugin.common.MethodChannel;

/**
 * One-shot bridge from a {@link MethodChannel.Result} to a typed callback.
 *
 * <p>Every answer is guarded by a single {@link AtomicBoolean}, so only the first call to
 * {@code success}, {@code error} or {@code notImplemented} reaches the callback; later calls are
 * silent no-ops.
 */
@SuppressWarnings("WeakerAccess")
public final class PigeonMethodResult<T> implements MethodChannel.Result {
    public static final Companion Companion = new Companion();
    private final AtomicBoolean answered = new AtomicBoolean(false);
    private final Function1<Result<T>, Unit> callback;
    private final Function1<Object, T> convert;

    /**
     * @param callback receives the typed outcome, at most once.
     * @param convert maps the raw channel result to the typed success value.
     */
    public PigeonMethodResult(
            @NonNull Function1<Result<T>, Unit> callback, @NonNull Function1<Object, T> convert) {
        this.callback = callback;
        this.convert = convert;
    }

    /**
     * Converts the value and passes it on; a conversion that throws is passed on as an
     * {@code "error"} {@link PigeonError} instead.
     */
    @Override
    public void success(@Nullable Object pigeonResult) {
        // compareAndSet lets exactly one answer through, even across threads. The flag is set
        // before conversion, so a conversion that throws still uses up the answer.
        if (!answered.compareAndSet(false, true)) return;
        T value;
        try {
            value = convert.invoke(pigeonResult);
        } catch (RuntimeException e) {
            callback.invoke(PigeonResults.failure(new PigeonError("error", e.getMessage(), null)));
            return;
        }
        callback.invoke(PigeonResults.success(value));
    }

    @Override
    public void error(
            @NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        if (!answered.compareAndSet(false, true)) return;
        callback.invoke(PigeonResults.failure(new PigeonError(errorCode, errorMessage, errorDetails)));
    }

    @Override
    public void notImplemented() {
        // Routed through error, so it shares the same one-shot guard and is reported with the code
        // "notImplemented".
        error("notImplemented", "Not implemented on Android.", null);
    }

    /**
     * Factories for results whose success value is a {@link String} or {@link Unit}, reached
     * through {@code PigeonMethodResult.Companion}.
     */
    public static final class Companion {
        private static String castToString(@Nullable Object value) {
            // A value that is not a String throws ClassCastException, which success turns into an
            // "error" failure. null passes the cast and arrives as success.
            return (String) value;
        }

        private static Unit toUnit(@Nullable Object value) {
            // Whatever the channel returned is discarded, so every success reaches the callback as
            // Unit.
            return Unit.INSTANCE;
        }

        /**
         * Result whose success value is cast to {@link String}; a value of another type is
         * reported as an {@code "error"} failure.
         */
        public @NonNull PigeonMethodResult<String> string(@NonNull Function1<Result<String>, Unit> res) {
            return new PigeonMethodResult<>(res, value -> castToString(value));
        }

        /**
         * Result for a {@link Unit} callback; the success value is ignored.
         */
        public @NonNull PigeonMethodResult<Unit> unit(@NonNull Function1<Result<Unit>, Unit> res) {
            return new PigeonMethodResult<>(res, value -> toUnit(value));
        }

        private Companion() {}
    }
}
