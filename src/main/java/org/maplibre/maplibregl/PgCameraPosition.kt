/*
 * Carries a camera state made of bearing, target, tilt and zoom across a message channel as a
 * positional list. fromList rebuilds it from the same order that toList writes. equals and
 * hashCode compare and hash all four fields through MessagesPigeonUtils, in that same order.
 */
package org.maplibre.maplibregl

/** Generated class from Pigeon that represents data sent in messages. */
data class PgCameraPosition(val bearing: Double, val target: PgLatLng, val tilt: Double, val zoom: Double)
{

  companion object {
    /**
     * Indexes 0 to 3 must hold bearing, target, tilt and zoom in that order. A shorter list throws
     * IndexOutOfBoundsException, and a wrongly typed element throws ClassCastException.
     */
    fun fromList(pigeonVar_list: List<Any>): PgCameraPosition {
      val bearing = pigeonVar_list[0] as Double
      val target = pigeonVar_list[1] as PgLatLng
      val tilt = pigeonVar_list[2] as Double
      val zoom = pigeonVar_list[3] as Double
      return PgCameraPosition(bearing, target, tilt, zoom)
    }
  }
  fun toList(): List<Any> {
    return listOf(
      bearing,
      target,
      tilt,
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
    return MessagesPigeonUtils.deepEquals(bearing, (other as PgCameraPosition).bearing) &&
      MessagesPigeonUtils.deepEquals(
        target,
        other.target
      ) &&
      MessagesPigeonUtils.deepEquals(
        tilt,
        other.tilt
      ) &&
      MessagesPigeonUtils.deepEquals(
        zoom,
        other.zoom
      )
  }

  override fun hashCode(): Int {
    // The hash is seeded with the class hash, and each field is then folded in as 31 times the
    // running value plus that field's hash, so field order matters. Int overflow wraps silently.
    var pigeonVar_result = javaClass.hashCode()
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(bearing)
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(target)
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(tilt)
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(zoom)
    return pigeonVar_result
  }
}
