/*
 * A PgCameraUpdate variant that gives a target position and a zoom level together, serialized as
 * the list latLng then zoom.
 */
package org.maplibre.maplibregl

/** Generated class from Pigeon that represents data sent in messages. */
data class PgCameraUpdateNewLatLngZoom(val latLng: PgLatLng, val zoom: Double) : PgCameraUpdate()
{

  companion object {
    fun fromList(pigeonVar_list: List<Any>): PgCameraUpdateNewLatLngZoom {
      val latLng = pigeonVar_list[0] as PgLatLng
      // The zoom element must arrive as a Double. An integer-typed value fails the cast with
      // ClassCastException rather than being converted.
      val zoom = pigeonVar_list[1] as Double
      return PgCameraUpdateNewLatLngZoom(latLng, zoom)
    }
  }
  fun toList(): List<Any> {
    return listOf(
      latLng,
      zoom,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != this.javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    return MessagesPigeonUtils.deepEquals(latLng, (other as PgCameraUpdateNewLatLngZoom).latLng) &&
      MessagesPigeonUtils.deepEquals(zoom, other.zoom)
  }

  override fun hashCode(): Int {
    var pigeonVar_result = javaClass.hashCode()
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(latLng)
    // For example, with class hash h the result is 31*(31*h + hash(latLng)) + hash(zoom), computed
    // in wrapping Int arithmetic.
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(zoom)
    return pigeonVar_result
  }
}
