/*
 * Forwards map, camera, feature and user-location events from the Android side to Flutter through
 * Flutter message channels, then turns each reply into a success or failure for the caller. Each
 * public event method builds a channel name from a fixed prefix, the event name and the instance's
 * optional suffix. It opens a channel with the shared lazily built codec, sends its arguments as a
 * list (or null when there are none), and routes the reply through a static handle method to a
 * private reply method. The only per-instance state is the messenger and suffix, so instances for
 * different suffixes reach separate Flutter listeners.
 */
package org.maplibre.maplibregl;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Sends map and camera events from the platform side to Flutter, one message channel per event.
 * Each send reports back through its Function1 exactly once, as a Kotlin Result: success carries
 * Unit, and failure carries either a PigeonError or a connection error.
 */
public final class MapLibreMapFlutterApi {
    /**
     * Single shared instance through which every send reaches the shared codec.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Kotlin lazy holder: the codec is created on the first getValue call and the same instance is
     * returned afterwards, so all channels of all instances encode with one codec object.
     */
    private static final Lazy<MessagesPigeonCodec> codecDelegate;
    /**
     * Messenger every channel is opened on; fixed for the life of the instance.
     */
    private final BinaryMessenger binaryMessenger;
    /**
     * Appended to each channel name after a dot when non-empty, so an empty suffix means the bare
     * channel name.
     */
    private final String messageChannelSuffix;

    static {
        // Runs once at class load and only records how to build the codec; no codec exists until
        // the first send asks for it.
        codecDelegate = LazyKt.lazy(MapLibreMapFlutterApi::createCodec);
    }

    /**
     * Stores both values as given; nothing is sent until one of the event methods is called.
     */
    public MapLibreMapFlutterApi(@NotNull BinaryMessenger binaryMessenger, @NotNull String messageChannelSuffix) {
        this.binaryMessenger = binaryMessenger;
        this.messageChannelSuffix = messageChannelSuffix;
    }

    // Default-argument constructor: bit 2 of the mask selects an empty channel suffix.
    public MapLibreMapFlutterApi(BinaryMessenger binaryMessenger, String messageChannelSuffix, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 or 3 ignores the passed suffix and uses "", while mask 0 keeps it.
        this(binaryMessenger, (mask & 2) != 0 ? "" : messageChannelSuffix);
    }

    /**
     * Public static entry used by the cameraOnMove reply lambda; it only forwards to the private
     * reply method with the same three arguments.
     */
    public static void handleCameraMove(Function1 callback, String channelName, Object reply) {
        cameraOnMoveReply(callback, channelName, reply);
    }

    public static void handleUserLocationUpdated(Function1 callback, String channelName, Object reply) {
        mapOnUserLocationUpdatedReply(callback, channelName, reply);
    }

    public static void handleStyleLoaded(Function1 callback, String channelName, Object reply) {
        mapOnStyleLoadedReply(callback, channelName, reply);
    }

    public static void handleMapLongClick(Function1 callback, String channelName, Object reply) {
        mapOnMapLongClickReply(callback, channelName, reply);
    }

    public static void handleCameraIdle(Function1 callback, String channelName, Object reply) {
        cameraOnIdleReply(callback, channelName, reply);
    }

    public static void handleCameraTrackingChanged(Function1 callback, String channelName, Object reply) {
        mapOnCameraTrackingChangedReply(callback, channelName, reply);
    }

    public static void handleMapIdle(Function1 callback, String channelName, Object reply) {
        mapOnIdleReply(callback, channelName, reply);
    }

    public static void handleFeatureTap(Function1 callback, String channelName, Object reply) {
        featureOnTapReply(callback, channelName, reply);
    }

    public static void handleCameraMoveStarted(Function1 callback, String channelName, Object reply) {
        cameraOnMoveStartedReply(callback, channelName, reply);
    }

    public static void handleCameraTrackingDismissed(Function1 callback, String channelName, Object reply) {
        mapOnCameraTrackingDismissedReply(callback, channelName, reply);
    }

    /**
     * Supplier passed to the lazy holder in the static block; each call returns a fresh codec, but
     * the holder calls it only once.
     */
    public static MessagesPigeonCodec createCodec() {
        return newCodec();
    }

    public static void handleMapClick(Function1 callback, String channelName, Object reply) {
        mapOnMapClickReply(callback, channelName, reply);
    }

    public static void handleFeatureDrag(Function1 callback, String channelName, Object reply) {
        featureOnDragReply(callback, channelName, reply);
    }

    /**
     * Builds the codec with its no-argument constructor and no further setup.
     */
    private static final MessagesPigeonCodec newCodec() {
        return new MessagesPigeonCodec();
    }

    /**
     * The position is not marked non-null, so a null position is sent as a one-element list
     * holding null. The callback is not invoked here, only later from the reply.
     */
    public final void cameraOnIdle(PgCameraPosition cameraPosition, @NotNull Function1 callback) {
        // With suffix "map1" this yields the prefix plus "cameraOnIdle.map1"; with suffix "" it is
        // the prefix plus "cameraOnIdle" with no trailing dot.
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.cameraOnIdle" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        // A new channel object is made on every call; only the messenger, name and codec tie it to
        // the Flutter side.
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        // The reply handler gets the channel name so that a connection error can name the channel.
        channel.send(Arrays.asList(cameraPosition), reply -> handleCameraIdle(callback, channelName, reply));
    }

    // A reply list with more than one element carries an error as (code, message, details).
    private static final void cameraOnIdleReply(Function1 callback, String channelName, Object reply) {
        // A null reply, or any value that is not a list, takes the connection-error branch below.
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                // Traced example: reply ["E1", "bad", "x"] has size 3 and gives PigeonError("E1",
                // "bad", "x") passed to the callback as a failure.
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                // An empty list or a one-element list, such as [null], counts as success, and the
                // callback gets Unit.
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            // The error is built from the channel name alone, so it records which event and suffix
            // failed to get a list reply.
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }


    /**
     * Same flow as cameraOnIdle, but the position is marked non-null; the Flutter side receives a
     * one-element list.
     */
    public final void cameraOnMove(@NotNull PgCameraPosition cameraPosition, @NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.cameraOnMove" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        channel.send(Arrays.asList(cameraPosition), reply -> handleCameraMove(callback, channelName, reply));
    }

    private static final void cameraOnMoveReply(Function1 callback, String channelName, Object reply) {
        // Same three outcomes as the other reply methods: non-list is a connection error, a list
        // longer than one is an error, any other list is success.
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }

    /**
     * The boolean is boxed into a one-element list, so Flutter receives [true] or [false].
     */
    public final void cameraOnMoveStarted(boolean gesturesInitiated, @NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.cameraOnMoveStarted" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        channel.send(Arrays.asList(gesturesInitiated), reply -> handleCameraMoveStarted(callback, channelName, reply));
    }

    /**
     * Reply handling matches cameraOnIdleReply; the channel name is only used if the reply is not
     * a list.
     */
    private static final void cameraOnMoveStartedReply(Function1 callback, String channelName, Object reply) {
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }

    /**
     * Sends the drag object as the only list element; its encoding is left to the shared codec.
     */
    public final void featureOnDrag(@NotNull PgFeatureDrag drag, @NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.featureOnDrag" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        channel.send(Arrays.asList(drag), reply -> handleFeatureDrag(callback, channelName, reply));
    }

    /**
     * A size-2 reply still reads three elements, code from index 0, message from 1 and details
     * from 2.
     */
    private static final void featureOnDragReply(Function1 callback, String channelName, Object reply) {
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }

    /**
     * Sends [tap] on the featureOnTap channel; the reply goes through handleFeatureTap to
     * featureOnTapReply.
     */
    public final void featureOnTap(@NotNull PgFeatureTap tap, @NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.featureOnTap" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        channel.send(Arrays.asList(tap), reply -> handleFeatureTap(callback, channelName, reply));
    }

    /**
     * Success passes Unit to the callback because the event carries no return value.
     */
    private static final void featureOnTapReply(Function1 callback, String channelName, Object reply) {
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }

    /**
     * The tracking mode is sent as the single element of the argument list and encoded by the
     * shared codec.
     */
    public final void mapOnCameraTrackingChanged(@NotNull PgMyLocationTrackingMode mode, @NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.mapOnCameraTrackingChanged" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        channel.send(Arrays.asList(mode), reply -> handleCameraTrackingChanged(callback, channelName, reply));
    }

    /**
     * Same decision order as the other reply methods: check for a list first, then check its size.
     */
    private static final void mapOnCameraTrackingChangedReply(Function1 callback, String channelName, Object reply) {
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }


    /**
     * Takes only a callback because the event has no data.
     */
    public final void mapOnCameraTrackingDismissed(@NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.mapOnCameraTrackingDismissed" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        // No argument list is built; the message body is null rather than an empty list.
        channel.send(null, reply -> handleCameraTrackingDismissed(callback, channelName, reply));
    }

    /**
     * Only the reply is checked; the null request has no effect on how the reply is decoded.
     */
    private static final void mapOnCameraTrackingDismissedReply(Function1 callback, String channelName, Object reply) {
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }

    /**
     * Like mapOnCameraTrackingDismissed, sends a null message; only the channel name tells Flutter
     * which event happened.
     */
    public final void mapOnIdle(@NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.mapOnIdle" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        channel.send(null, reply -> handleMapIdle(callback, channelName, reply));
    }

    /**
     * Success and failure both reach the same callback; the caller tells them apart by the Result
     * it receives.
     */
    private static final void mapOnIdleReply(Function1 callback, String channelName, Object reply) {
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }


    /**
     * The screen point and the coordinate are sent in this order, and the receiver reads them by
     * position, so the order must not change.
     */
    public final void mapOnMapClick(@NotNull PgScreenPoint point, @NotNull PgLatLng latLng, @NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.mapOnMapClick" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        // Element 0 is the point and element 1 is the coordinate.
        channel.send(Arrays.asList(point, latLng), reply -> handleMapClick(callback, channelName, reply));
    }

    /**
     * Same reply rules as the other events; the two-argument request does not change how the reply
     * is read.
     */
    private static final void mapOnMapClickReply(Function1 callback, String channelName, Object reply) {
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }


    /**
     * Same payload shape as mapOnMapClick, [point, latLng], but on the mapOnMapLongClick channel,
     * so the two events never share a listener.
     */
    public final void mapOnMapLongClick(@NotNull PgScreenPoint point, @NotNull PgLatLng latLng, @NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.mapOnMapLongClick" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        channel.send(Arrays.asList(point, latLng), reply -> handleMapLongClick(callback, channelName, reply));
    }

    /**
     * A non-list reply yields a connection error naming the long-click channel.
     */
    private static final void mapOnMapLongClickReply(Function1 callback, String channelName, Object reply) {
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }

    /**
     * Sends a null message on the mapOnStyleLoaded channel; the reply goes through
     * handleStyleLoaded.
     */
    public final void mapOnStyleLoaded(@NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.mapOnStyleLoaded" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        channel.send(null, reply -> handleStyleLoaded(callback, channelName, reply));
    }

    /**
     * As in the other reply methods, only the list size decides between error and success, so the
     * element values are not checked.
     */
    private static final void mapOnStyleLoadedReply(Function1 callback, String channelName, Object reply) {
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }


    /**
     * The heading has no non-null mark, so with a null heading the list is [location, null], and
     * it still has two elements.
     */
    public final void mapOnUserLocationUpdated(@NotNull PgUserLocation location, PgUserHeading heading, @NotNull Function1 callback) {
        String channelName = "dev.flutter.pigeon.maplibre_gl.MapLibreMapFlutterApi.mapOnUserLocationUpdated" + (messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "");
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
        // Location is element 0 and heading is element 1 on the Flutter side.
        channel.send(Arrays.asList(location, heading), reply -> handleUserLocationUpdated(callback, channelName, reply));
    }

    /**
     * The final reply method follows the same success, error and connection-error rules as all the
     * others.
     */
    private static final void mapOnUserLocationUpdatedReply(Function1 callback, String channelName, Object reply) {
        if (reply instanceof List) {
            List<Object> list = (List) reply;
            if (list.size() > 1) {
                String code = (String) list.get(0);
                String message = (String) list.get(1);
                String details = (String) list.get(2);
                PigeonError error = new PigeonError(code, message, details);
                callback.invoke(PigeonResults.failure(error));
            } else {
                callback.invoke(PigeonResults.success(Unit.INSTANCE));
            }
        } else {
            callback.invoke(PigeonResults.failure(MessagesPigeonUtils.INSTANCE.createConnectionError(channelName)));
        }
    }


    /**
     * Holds no state of its own and only reads the outer class's lazy codec holder.
     */
    public static final class Companion {
        /**
         * Marker-taking constructor used for the static Companion field; it only delegates to the
         * private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final MessageCodec<Object> getCodec() {
            // Every send method gets its codec from here.
            return MapLibreMapFlutterApi.codecDelegate.getValue();
        }

        /**
         * Private so the Companion can only be created through the marker constructor, which the
         * static field already does.
         */
        private Companion() {
        }
    }
}
