/*
 * A PgCameraUpdate variant that pairs target bounds with edge padding. The list holds bounds at
 * index 0 and padding at index 1, and fromList, toList, equals and hashCode all walk the fields in
 * that same order.
 */
package org.maplibre.maplibregl

/** Generated class from Pigeon that represents data sent in messages. */
data class PgCameraUpdateNewLatLngBounds(
    val bounds: PgLatLngBounds,
    val padding: PgEdgeInsets
) : PgCameraUpdate()
{

  companion object {
    fun fromList(pigeonVar_list: List<Any>): PgCameraUpdateNewLatLngBounds {
      val bounds = pigeonVar_list[0] as PgLatLngBounds
      val padding = pigeonVar_list[1] as PgEdgeInsets
      return PgCameraUpdateNewLatLngBounds(bounds, padding)
    }
  }
  fun toList(): List<Any> {
    return listOf(
      bounds,
      padding,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != this.javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    // The && short-circuits, so padding is compared only when the bounds already match.
    return MessagesPigeonUtils.deepEquals(
      bounds,
      (other as PgCameraUpdateNewLatLngBounds).bounds
    ) && MessagesPigeonUtils.deepEquals(padding, other.padding)
  }

  override fun hashCode(): Int {
    var pigeonVar_result = javaClass.hashCode()
    // Swapping the bounds and padding lines would change the hash, since each step multiplies the
    // running value by 31.
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(bounds)
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(padding)
    return pigeonVar_result
  }
}
