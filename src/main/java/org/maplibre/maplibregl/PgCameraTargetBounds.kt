/*
 * Wraps an optional bounds value for messaging. A null bounds survives the round trip as a null
 * first list element, which is why toList returns List<Any?>.
 */
package org.maplibre.maplibregl

/** Generated class from Pigeon that represents data sent in messages. */
data class PgCameraTargetBounds(val bounds: PgLatLngBounds? = null)
{

  companion object {
    fun fromList(pigeonVar_list: List<Any>): PgCameraTargetBounds {
      // The nullable cast accepts a null element and yields a PgCameraTargetBounds with no bounds.
      val bounds = pigeonVar_list[0] as PgLatLngBounds?
      return PgCameraTargetBounds(bounds)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      bounds,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != this.javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    return MessagesPigeonUtils.deepEquals(bounds, (other as PgCameraTargetBounds).bounds)
  }

  override fun hashCode(): Int {
    var pigeonVar_result = javaClass.hashCode()
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(bounds)
    return pigeonVar_result
  }
}
