/*
 * A PgCameraUpdate variant that sets tilt alone. It round-trips as a one-element list, and its
 * equals and hashCode depend only on the class and the tilt value.
 */
package org.maplibre.maplibregl

/** Generated class from Pigeon that represents data sent in messages. */
data class PgCameraUpdateTiltTo(val tilt: Double) : PgCameraUpdate()
{

  companion object {
    fun fromList(pigeonVar_list: List<Any>): PgCameraUpdateTiltTo {
      // A missing element throws IndexOutOfBoundsException, and a non-Double element throws
      // ClassCastException.
      val tilt = pigeonVar_list[0] as Double
      return PgCameraUpdateTiltTo(tilt)
    }
  }
  fun toList(): List<Any> {
    return listOf(
      tilt,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != this.javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    return MessagesPigeonUtils.deepEquals(tilt, (other as PgCameraUpdateTiltTo).tilt)
  }

  override fun hashCode(): Int {
    var pigeonVar_result = javaClass.hashCode()
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(tilt)
    return pigeonVar_result
  }
}
