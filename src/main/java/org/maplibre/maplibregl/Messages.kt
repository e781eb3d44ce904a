/*
 * Defines the Pigeon message types exchanged between Dart and the Android map plugin, and the
 * plumbing that carries them. Enums travel as their raw int, and data classes travel as positional
 * lists written by toList and rebuilt by fromList in the same order. MessagesPigeonCodec tags each
 * custom value with a type byte from 129 to 162, so the standard codec can nest these values
 * inside lists. Host methods are registered through PigeonChannels. It hands each call's arguments
 * to a handler and turns the handler's kotlin.Result into a reply list of either one value or of
 * code, message and details.
 */
@file:Suppress("UNCHECKED_CAST")

package org.maplibre.maplibregl

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Widens whatever number arrives to Long, because the standard codec delivers small integers as
 * Integer and large ones as Long, so 5 becomes 5L either way; null stays null, and a non-number
 * fails the cast.
 */
private fun long(v: Any?): Long? = (v as Number?)?.toLong()

enum class PgLocationSource(val raw: Int) {
  // The raw numbers, not the ordinals, cross the wire, so renumbering a constant changes which
  // constant a received number decodes to.
  PLATFORM(0), MANUAL(1);
  // Finds the constant by scanning all values; an unknown number yields null rather than throwing,
  // so ofRaw(2) here returns null.
  companion object { fun ofRaw(raw: Int) = values().firstOrNull { it.raw == raw } }
}

enum class PgLocationPriority(val raw: Int) {
  HIGH_ACCURACY(0), BALANCED(1), LOW_POWER(2), NO_POWER(3);
  companion object { fun ofRaw(raw: Int) = values().firstOrNull { it.raw == raw } }
}

enum class PgPanInertia(val raw: Int) {
  NONE(0), LOW(1), NORMAL(2), HIGH(3);
  companion object { fun ofRaw(raw: Int) = values().firstOrNull { it.raw == raw } }
}

enum class PgMyLocationTrackingMode(val raw: Int) {
  NONE(0), TRACKING(1), TRACKING_COMPASS(2), TRACKING_GPS(3);
  companion object { fun ofRaw(raw: Int) = values().firstOrNull { it.raw == raw } }
}

enum class PgMyLocationRenderMode(val raw: Int) {
  NORMAL(0), COMPASS(1), GPS(2);
  companion object { fun ofRaw(raw: Int) = values().firstOrNull { it.raw == raw } }
}

enum class PgOrnamentPosition(val raw: Int) {
  TOP_LEFT(0), TOP_RIGHT(1), BOTTOM_LEFT(2), BOTTOM_RIGHT(3);
  companion object { fun ofRaw(raw: Int) = values().firstOrNull { it.raw == raw } }
}

enum class PgCameraAnimationInterpolation(val raw: Int) {
  LINEAR(0), EASE(1);
  companion object { fun ofRaw(raw: Int) = values().firstOrNull { it.raw == raw } }
}

data class PgLatLng(val latitude: Double, val longitude: Double) {
  /**
   * Slot 0 is latitude and slot 1 is longitude; both must already be Double, so an Integer in
   * either slot fails the cast.
   */
  companion object { fun fromList(l: List<Any?>) = PgLatLng(l[0] as Double, l[1] as Double) }
  fun toList(): List<Any?> = listOf(latitude, longitude)
}

data class PgLatLngBounds(val southwest: PgLatLng, val northeast: PgLatLng) {
  /**
   * The nested points are already PgLatLng here, because the codec decodes each list element
   * through its own readValueOfType before fromList sees the list.
   */
  companion object { fun fromList(l: List<Any?>) = PgLatLngBounds(l[0] as PgLatLng, l[1] as PgLatLng) }
  fun toList(): List<Any?> = listOf(southwest, northeast)
}

/**
 * Corners run clockwise from top left, and toList keeps that order, so fromList(q.toList())
 * rebuilds q.
 */
data class PgLatLngQuad(val topLeft: PgLatLng, val topRight: PgLatLng, val bottomRight: PgLatLng, val bottomLeft: PgLatLng) {
  companion object {
    fun fromList(l: List<Any?>) = PgLatLngQuad(l[0] as PgLatLng, l[1] as PgLatLng, l[2] as PgLatLng, l[3] as PgLatLng)
  }
  fun toList(): List<Any?> = listOf(topLeft, topRight, bottomRight, bottomLeft)
}

data class PgEdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double) {
  companion object { fun fromList(l: List<Any?>) = PgEdgeInsets(l[0] as Double, l[1] as Double, l[2] as Double, l[3] as Double) }
  fun toList(): List<Any?> = listOf(top, left, bottom, right)
}

data class PgScreenPoint(val x: Double, val y: Double) {
  companion object { fun fromList(l: List<Any?>) = PgScreenPoint(l[0] as Double, l[1] as Double) }
  fun toList(): List<Any?> = listOf(x, y)
}

/**
 * Sealed, so every camera update kind must be a subclass in this module, and the codec gives each
 * kind its own type byte.
 */
sealed class PgCameraUpdate

data class PgCameraUpdateZoomBy(val amount: Double, val focus: PgScreenPoint? = null) : PgCameraUpdate() {
  companion object { fun fromList(l: List<Any?>) = PgCameraUpdateZoomBy(l[0] as Double, l[1] as PgScreenPoint?) }
  fun toList(): List<Any?> = listOf(amount, focus)
}

/**
 * Has no fields, so toList is empty, and equals treats any two instances as equal, with a
 * class-based hash code to match.
 */
class PgCameraUpdateZoomIn : PgCameraUpdate() {
  companion object { fun fromList(l: List<Any?>) = PgCameraUpdateZoomIn() }
  fun toList(): List<Any?> = emptyList()
  override fun equals(other: Any?) = other is PgCameraUpdateZoomIn
  override fun hashCode() = javaClass.hashCode()
}

class PgCameraUpdateZoomOut : PgCameraUpdate() {
  companion object { fun fromList(l: List<Any?>) = PgCameraUpdateZoomOut() }
  fun toList(): List<Any?> = emptyList()
  override fun equals(other: Any?) = other is PgCameraUpdateZoomOut
  override fun hashCode() = javaClass.hashCode()
}

data class PgCameraUpdateZoomTo(val zoom: Double) : PgCameraUpdate() {
  companion object { fun fromList(l: List<Any?>) = PgCameraUpdateZoomTo(l[0] as Double) }
  fun toList(): List<Any?> = listOf(zoom)
}

/**
 * Every option is nullable with a null default, so a message can leave any of the 30 options
 * unset.
 */
data class PgMapOptions(
  val locationEngineProperties: PgLocationEngineProperties? = null,
  val locationSource: PgLocationSource? = null,
  val cameraTargetBounds: PgCameraTargetBounds? = null,
  val compassEnabled: Boolean? = null,
  val styleString: String? = null,
  val minMaxZoomPreference: PgMinMaxZoomPreference? = null,
  val rotateGesturesEnabled: Boolean? = null,
  val scrollGesturesEnabled: Boolean? = null,
  val tiltGesturesEnabled: Boolean? = null,
  val panInertia: PgPanInertia? = null,
  val trackCameraPosition: Boolean? = null,
  val zoomGesturesEnabled: Boolean? = null,
  val doubleClickZoomEnabled: Boolean? = null,
  val myLocationEnabled: Boolean? = null,
  val myLocationTrackingMode: PgMyLocationTrackingMode? = null,
  val myLocationRenderMode: PgMyLocationRenderMode? = null,
  val myLocationStyle: PgMyLocationStyle? = null,
  val logoEnabled: Boolean? = null,
  val logoViewPosition: PgOrnamentPosition? = null,
  val logoViewMargins: PgScreenPoint? = null,
  val compassViewPosition: PgOrnamentPosition? = null,
  val compassViewMargins: PgScreenPoint? = null,
  val attributionEnabled: Boolean? = null,
  val attributionButtonPosition: PgOrnamentPosition? = null,
  val attributionButtonMargins: PgScreenPoint? = null,
  val attributionButtonColor: Long? = null,
  val foregroundLoadColor: Long? = null,
  val translucentTextureSurface: Boolean? = null,
  val featureTapsTriggersMapClick: Boolean? = null,
  val symbolPlacementTransitionsEnabled: Boolean? = null,
) {
  companion object {
    /**
     * Slots 0 to 29 follow the constructor order and must match toList exactly. The two color
     * slots, 25 and 26, go through long. A color that fits in 32 signed bits, such as 0x00FF00,
     * arrives as Integer, while 0xFF0000FF (4278190335) arrives as Long.
     */
    fun fromList(l: List<Any?>) = PgMapOptions(
      l[0] as PgLocationEngineProperties?, l[1] as PgLocationSource?, l[2] as PgCameraTargetBounds?,
      l[3] as Boolean?, l[4] as String?, l[5] as PgMinMaxZoomPreference?, l[6] as Boolean?, l[7] as Boolean?,
      l[8] as Boolean?, l[9] as PgPanInertia?, l[10] as Boolean?, l[11] as Boolean?, l[12] as Boolean?,
      l[13] as Boolean?, l[14] as PgMyLocationTrackingMode?, l[15] as PgMyLocationRenderMode?,
      l[16] as PgMyLocationStyle?, l[17] as Boolean?, l[18] as PgOrnamentPosition?, l[19] as PgScreenPoint?,
      l[20] as PgOrnamentPosition?, l[21] as PgScreenPoint?, l[22] as Boolean?, l[23] as PgOrnamentPosition?,
      l[24] as PgScreenPoint?, long(l[25]), long(l[26]), l[27] as Boolean?, l[28] as Boolean?, l[29] as Boolean?)
  }
  fun toList(): List<Any?> = listOf(
    locationEngineProperties, locationSource, cameraTargetBounds, compassEnabled, styleString,
    minMaxZoomPreference, rotateGesturesEnabled, scrollGesturesEnabled, tiltGesturesEnabled, panInertia,
    trackCameraPosition, zoomGesturesEnabled, doubleClickZoomEnabled, myLocationEnabled, myLocationTrackingMode,
    myLocationRenderMode, myLocationStyle, logoEnabled, logoViewPosition, logoViewMargins, compassViewPosition,
    compassViewMargins, attributionEnabled, attributionButtonPosition, attributionButtonMargins,
    attributionButtonColor, foregroundLoadColor, translucentTextureSurface, featureTapsTriggersMapClick,
    symbolPlacementTransitionsEnabled)
}

data class PgLocationEngineProperties(val interval: Long? = null, val priority: PgLocationPriority? = null, val displacement: Long? = null) {
  /**
   * Interval and displacement use long for the same Integer-or-Long reason; priority is already an
   * enum decoded by the codec.
   */
  companion object { fun fromList(l: List<Any?>) = PgLocationEngineProperties(long(l[0]), l[1] as PgLocationPriority?, long(l[2])) }
  fun toList(): List<Any?> = listOf(interval, priority, displacement)
}

data class PgMinMaxZoomPreference(val minZoom: Double? = null, val maxZoom: Double? = null) {
  companion object { fun fromList(l: List<Any?>) = PgMinMaxZoomPreference(l[0] as Double?, l[1] as Double?) }
  fun toList(): List<Any?> = listOf(minZoom, maxZoom)
}

data class PgMyLocationStyle(
  val fillColor: Long? = null,
  val bearingColor: Long? = null,
  val accuracyColor: Long? = null,
  val accuracyCircleEnabled: Boolean,
  val pulseEnabled: Boolean? = null,
  val pulseColor: Long? = null,
) {
  companion object {
    /**
     * accuracyCircleEnabled is the one required slot: a null at index 3 fails the non-null Boolean
     * cast, while the other five slots may be null.
     */
    fun fromList(l: List<Any?>) =
      PgMyLocationStyle(long(l[0]), long(l[1]), long(l[2]), l[3] as Boolean, l[4] as Boolean?, long(l[5]))
  }
  fun toList(): List<Any?> = listOf(fillColor, bearingColor, accuracyColor, accuracyCircleEnabled, pulseEnabled, pulseColor)
}

data class PgFeatureTap(val id: String, val layerId: String?, val point: PgScreenPoint, val latLng: PgLatLng) {
  /**
   * id, point and latLng are required; only layerId may be null.
   */
  companion object { fun fromList(l: List<Any?>) = PgFeatureTap(l[0] as String, l[1] as String?, l[2] as PgScreenPoint, l[3] as PgLatLng) }
  fun toList(): List<Any?> = listOf(id, layerId, point, latLng)
}

data class PgFeatureDrag(
  val id: String,
  val layerId: String?,
  val eventType: String,
  val point: PgScreenPoint,
  val origin: PgLatLng,
  val current: PgLatLng,
  val delta: PgLatLng,
) {
  companion object {
    /**
     * Seven fixed slots where only layerId may be null; eventType is a free string that is not
     * checked here.
     */
    fun fromList(l: List<Any?>) = PgFeatureDrag(
      l[0] as String, l[1] as String?, l[2] as String, l[3] as PgScreenPoint, l[4] as PgLatLng, l[5] as PgLatLng, l[6] as PgLatLng)
  }
  fun toList(): List<Any?> = listOf(id, layerId, eventType, point, origin, current, delta)
}

data class PgUserLocation(
  val position: PgLatLng,
  val altitude: Double?,
  val bearing: Double?,
  val speed: Double?,
  val horizontalAccuracy: Double?,
  val verticalAccuracy: Double?,
  val timestamp: Long,
) {
  companion object {
    fun fromList(l: List<Any?>) = PgUserLocation(
      l[0] as PgLatLng, l[1] as Double?, l[2] as Double?, l[3] as Double?, l[4] as Double?, l[5] as Double?, long(l[6])!!)
  }
  fun toList(): List<Any?> = listOf(position, altitude, bearing, speed, horizontalAccuracy, verticalAccuracy, timestamp)
}

data class PgUserHeading(
  val magneticHeading: Double?,
  val trueHeading: Double?,
  val headingAccuracy: Double?,
  val x: Double?,
  val y: Double?,
  val z: Double?,
  val timestamp: Long,
) {
  companion object {
    fun fromList(l: List<Any?>) = PgUserHeading(
      l[0] as Double?, l[1] as Double?, l[2] as Double?, l[3] as Double?, l[4] as Double?, l[5] as Double?, long(l[6])!!)
  }
  fun toList(): List<Any?> = listOf(magneticHeading, trueHeading, headingAccuracy, x, y, z, timestamp)
}

data class PgManualLocationUpdate(
  val position: PgLatLng,
  val altitude: Double? = null,
  val bearing: Double? = null,
  val speed: Double? = null,
  val horizontalAccuracy: Double? = null,
  val verticalAccuracy: Double? = null,
  val timestamp: Long? = null,
) {
  companion object {
    /**
     * Unlike PgUserLocation, the timestamp is optional here, so long(l[6]) is passed on without
     * !!.
     */
    fun fromList(l: List<Any?>) = PgManualLocationUpdate(
      l[0] as PgLatLng, l[1] as Double?, l[2] as Double?, l[3] as Double?, l[4] as Double?, l[5] as Double?, long(l[6]))
  }
  fun toList(): List<Any?> = listOf(position, altitude, bearing, speed, horizontalAccuracy, verticalAccuracy, timestamp)
}

/** Lets Java build boxed kotlin.Result values; a non-null Result<T> return would reach Java unboxed. */
object PigeonResults {
  /**
   * JvmName fixes the Java-visible names as plain success and failure, which Kotlin would
   * otherwise mangle for functions involving Result.
   */
  @JvmStatic @JvmName("success") fun <T> success(value: T): Result<T>? = Result.success(value)
  @JvmStatic @JvmName("failure") fun <T> failure(error: Throwable): Result<T>? = Result.failure(error)
}

object MessagesPigeonUtils {
  /**
   * One shared codec instance serves the channels built by PigeonChannels and by
   * MapLibreOfflineDownloadFlutterApi.
   */
  @JvmField val codec = MessagesPigeonCodec()

  /**
   * Used when a reply is not a list, as in MapLibreOfflineDownloadFlutterApi.reply; the message
   * quotes the full channel name.
   */
  @JvmStatic fun createConnectionError(channelName: String) =
    PigeonError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")

  /**
   * A success reply is always a one-element list. Unit becomes null, so a void method answers
   * [null], which readers treat as success because its size is not above 1.
   */
  @JvmStatic fun wrapResult(value: Any?): List<Any?> = listOf(if (value == Unit) null else value)

  /**
   * An error reply has three elements. A PigeonError keeps its own code, message and details. Any
   * other exception uses its simple class name as the code, for example IllegalStateException, its
   * toString as the message, and its cause and stack trace as the details.
   */
  @JvmStatic fun wrapError(exception: Throwable): List<Any?> = if (exception is PigeonError) {
    listOf(exception.code, exception.message, exception.details)
  } else {
    listOf(exception.javaClass.simpleName, exception.toString(),
      "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}")
  }

  /** The callback a host method answers through: replies [value] or [code, message, details]. */
  @JvmStatic fun <T> replyWith(reply: BasicMessageChannel.Reply<Any?>): (Result<T>) -> Unit =
    { r -> reply.reply(r.fold({ wrapResult(it) }, { wrapError(it) })) }

  /**
   * Both ends must build identical names. For example, ("MapLibreOfflineDownloadFlutterApi",
   * "onDownloadStarted", "3") gives
   * dev.flutter.pigeon.maplibre_gl.MapLibreOfflineDownloadFlutterApi.onDownloadStarted.3, and a
   * null or empty suffix appends no dot.
   */
  @JvmStatic fun channelName(api: String, method: String, suffix: String?) =
    "dev.flutter.pigeon.maplibre_gl.$api.$method" + if (suffix.isNullOrEmpty()) "" else ".$suffix"

  /**
   * Compares arrays and collections by content, recursing into elements, so two lists that hold
   * equal ByteArrays are equal even though the arrays are distinct objects. Maps must match in
   * size, and every key of a must be in b with a deep-equal value; mismatched kinds fall through
   * to ==.
   */
  @JvmStatic fun deepEquals(a: Any?, b: Any?): Boolean = when {
    a is ByteArray && b is ByteArray -> a.contentEquals(b)
    a is IntArray && b is IntArray -> a.contentEquals(b)
    a is LongArray && b is LongArray -> a.contentEquals(b)
    a is DoubleArray && b is DoubleArray -> a.contentEquals(b)
    a is Array<*> && b is Array<*> -> a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    a is List<*> && b is List<*> -> a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    a is Map<*, *> && b is Map<*, *> -> a.size == b.size && a.all { (k, v) -> b.containsKey(k) && deepEquals(v, b[k]) }
    else -> a == b
  }

  /**
   * Hashes in step with deepEquals. List and array elements fold as 31*h + hash, so listOf(1, 2)
   * gives 31*(31*1+1)+2 = 994. Map entries are summed, which makes the result independent of entry
   * order.
   */
  @JvmStatic fun deepHash(value: Any?): Int = when (value) {
    is ByteArray -> value.contentHashCode()
    is IntArray -> value.contentHashCode()
    is LongArray -> value.contentHashCode()
    is DoubleArray -> value.contentHashCode()
    is Array<*> -> value.fold(1) { h, e -> 31 * h + deepHash(e) }
    is List<*> -> value.fold(1) { h, e -> 31 * h + deepHash(e) }
    is Map<*, *> -> value.entries.sumOf { deepHash(it.key) xor deepHash(it.value) }
    else -> value?.hashCode() ?: 0
  }
}

/** Positional arguments of one host call; numbers may arrive as Integer or Long. */
class PigeonCallArgs(private val list: List<Any?>) {
  /**
   * Unchecked cast: a wrong T is not caught here but where the caller first uses the value as T.
   */
  fun <T> o(i: Int): T = list[i] as T
  /**
   * Accepts Integer or Long, so 3 and 3L both give 3L; a null slot fails the non-null Number cast.
   */
  fun l(i: Int): Long = (list[i] as Number).toLong()
  /**
   * Nullable form of l, where a null slot gives null.
   */
  fun n(i: Int): Long? = long(list[i])
}

fun interface PigeonHandler {
  /**
   * Answers through reply, which may be called after handle returns; an exception thrown from
   * handle itself becomes an error reply in PigeonChannels.on.
   */
  @Throws(Exception::class) fun handle(args: PigeonCallArgs, reply: (Result<Any?>) -> Unit)
}

fun interface PigeonSyncHandler {
  /**
   * The returned value, even null, is sent as a success, and a thrown exception becomes an error
   * reply.
   */
  @Throws(Exception::class) fun call(args: PigeonCallArgs): Any?
}

/** Puts host methods of one API on their channels, or clears the channels when [active] is false. */
class PigeonChannels(private val messenger: BinaryMessenger, private val api: String, private val suffix: String?, private val active: Boolean) {
  fun on(method: String, handler: PigeonHandler) =
    BasicMessageChannel<Any?>(messenger, MessagesPigeonUtils.channelName(api, method, suffix), MessagesPigeonUtils.codec)
      .setMessageHandler(if (!active) null else BasicMessageChannel.MessageHandler<Any?> { message, reply ->
        try {
          // A message that is not a list becomes an empty argument list, so any index read throws
          // and is answered as an error below.
          handler.handle(PigeonCallArgs(message as? List<Any?> ?: emptyList()), MessagesPigeonUtils.replyWith(reply))
        } catch (e: Throwable) {
          // Only exceptions thrown while handle runs are caught here; a failure inside a later
          // asynchronous reply is not.
          reply.reply(MessagesPigeonUtils.wrapError(e))
        }
      })

  /**
   * Replies with the synchronous handler's return value at once as a success, while any exception
   * it throws lands in the catch of on.
   */
  fun sync(method: String, handler: PigeonSyncHandler) = on(method) { a, r -> r(Result.success(handler.call(a))) }
}

/**
 * Extends the standard codec with type bytes 129 to 162. Bytes 129 to 135 carry an enum's raw
 * number, and bytes 136 to 162 carry a data class as a positional list; every other byte falls
 * back to the standard types.
 */
class MessagesPigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    // Type bytes are signed, so 129 arrives as -127, and masking with 0xff restores 129 for the
    // range checks.
    val t = type.toInt() and 0xff
    if (t < 129 || t > 162) return super.readValueOfType(type, buffer)
    // The payload is read with readValue, so nested custom values inside a list are decoded first;
    // a null payload yields null for any tag.
    val v = readValue(buffer) ?: return null
    if (t < 136) {
      // Enum tags carry a number that goes through ofRaw, so an unknown raw value yields null; tag
      // 135 is the else branch.
      val raw = (v as Number).toInt()
      return when (t) {
        129 -> PgLocationSource.ofRaw(raw)
        130 -> PgLocationPriority.ofRaw(raw)
        131 -> PgPanInertia.ofRaw(raw)
        132 -> PgMyLocationTrackingMode.ofRaw(raw)
        133 -> PgMyLocationRenderMode.ofRaw(raw)
        134 -> PgOrnamentPosition.ofRaw(raw)
        else -> PgCameraAnimationInterpolation.ofRaw(raw)
      }
    }
    // Tags 136 to 162 carry lists; 162 is the else branch, so adding a tag means moving that else.
    val l = v as List<Any>
    return when (t) {
      136 -> PgLatLng.fromList(l)
      137 -> PgLatLngBounds.fromList(l)
      138 -> PgLatLngQuad.fromList(l)
      139 -> PgEdgeInsets.fromList(l)
      140 -> PgScreenPoint.fromList(l)
      141 -> PgCameraPosition.fromList(l)
      142 -> PgCameraTargetBounds.fromList(l)
      143 -> PgCameraUpdateNewCameraPosition.fromList(l)
      144 -> PgCameraUpdateNewLatLng.fromList(l)
      145 -> PgCameraUpdateNewLatLngBounds.fromList(l)
      146 -> PgCameraUpdateNewLatLngZoom.fromList(l)
      147 -> PgCameraUpdateScrollBy.fromList(l)
      148 -> PgCameraUpdateZoomBy.fromList(l)
      149 -> PgCameraUpdateZoomIn.fromList(l)
      150 -> PgCameraUpdateZoomOut.fromList(l)
      151 -> PgCameraUpdateZoomTo.fromList(l)
      152 -> PgCameraUpdateBearingTo.fromList(l)
      153 -> PgCameraUpdateTiltTo.fromList(l)
      154 -> PgMapOptions.fromList(l)
      155 -> PgLocationEngineProperties.fromList(l)
      156 -> PgMinMaxZoomPreference.fromList(l)
      157 -> PgMyLocationStyle.fromList(l)
      158 -> PgFeatureTap.fromList(l)
      159 -> PgFeatureDrag.fromList(l)
      160 -> PgUserLocation.fromList(l)
      161 -> PgUserHeading.fromList(l)
      else -> PgManualLocationUpdate.fromList(l)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    // Emits the tag byte and then the payload through the standard codec, which calls back into
    // this override for each list element, so nested Pg values get their own tags; unknown types
    // go straight to the standard codec.
    val (t, v) = when (value) {
      is PgLocationSource -> 129 to value.raw
      is PgLocationPriority -> 130 to value.raw
      is PgPanInertia -> 131 to value.raw
      is PgMyLocationTrackingMode -> 132 to value.raw
      is PgMyLocationRenderMode -> 133 to value.raw
      is PgOrnamentPosition -> 134 to value.raw
      is PgCameraAnimationInterpolation -> 135 to value.raw
      is PgLatLng -> 136 to value.toList()
      is PgLatLngBounds -> 137 to value.toList()
      is PgLatLngQuad -> 138 to value.toList()
      is PgEdgeInsets -> 139 to value.toList()
      is PgScreenPoint -> 140 to value.toList()
      is PgCameraPosition -> 141 to value.toList()
      is PgCameraTargetBounds -> 142 to value.toList()
      is PgCameraUpdateNewCameraPosition -> 143 to value.toList()
      is PgCameraUpdateNewLatLng -> 144 to value.toList()
      is PgCameraUpdateNewLatLngBounds -> 145 to value.toList()
      is PgCameraUpdateNewLatLngZoom -> 146 to value.toList()
      is PgCameraUpdateScrollBy -> 147 to value.toList()
      is PgCameraUpdateZoomBy -> 148 to value.toList()
      is PgCameraUpdateZoomIn -> 149 to value.toList()
      is PgCameraUpdateZoomOut -> 150 to value.toList()
      is PgCameraUpdateZoomTo -> 151 to value.toList()
      is PgCameraUpdateBearingTo -> 152 to value.toList()
      is PgCameraUpdateTiltTo -> 153 to value.toList()
      is PgMapOptions -> 154 to value.toList()
      is PgLocationEngineProperties -> 155 to value.toList()
      is PgMinMaxZoomPreference -> 156 to value.toList()
      is PgMyLocationStyle -> 157 to value.toList()
      is PgFeatureTap -> 158 to value.toList()
      is PgFeatureDrag -> 159 to value.toList()
      is PgUserLocation -> 160 to value.toList()
      is PgUserHeading -> 161 to value.toList()
      is PgManualLocationUpdate -> 162 to value.toList()
      else -> return super.writeValue(stream, value)
    }
    // write takes an Int but stores only its low 8 bits, so 162 becomes one byte.
    stream.write(t)
    // Enum raw values are widened to Long, so PgPanInertia.HIGH is written as byte 131 followed by
    // a Long 3; the reader accepts either Integer or Long through Number.
    super.writeValue(stream, if (v is Int) v.toLong() else v)
  }
}
