/*
 * A PgCameraUpdate variant that holds a pair of offsets, dx and dy, sent as a two-element list in
 * that order. Swapping them in toList or fromList would silently exchange the axes.
 */
package org.maplibre.maplibregl

/** Generated class from Pigeon that represents data sent in messages. */
data class PgCameraUpdateScrollBy(val dx: Double, val dy: Double) : PgCameraUpdate()
{

  companion object {
    fun fromList(pigeonVar_list: List<Any>): PgCameraUpdateScrollBy {
      val dx = pigeonVar_list[0] as Double
      val dy = pigeonVar_list[1] as Double
      return PgCameraUpdateScrollBy(dx, dy)
    }
  }
  fun toList(): List<Any> {
    return listOf(
      dx,
      dy,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != this.javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    // dx is compared first, and dy only if dx matched, using MessagesPigeonUtils.deepEquals rather
    // than ==.
    return MessagesPigeonUtils.deepEquals(dx, (other as PgCameraUpdateScrollBy).dx) &&
      MessagesPigeonUtils.deepEquals(dy, other.dy)
  }

  override fun hashCode(): Int {
    var pigeonVar_result = javaClass.hashCode()
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(dx)
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(dy)
    return pigeonVar_result
  }
}
