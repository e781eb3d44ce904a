/*
 * A PgCameraUpdate variant that sets a bearing, serialized as a one-element list holding the
 * Double.
 */
package org.maplibre.maplibregl

/** Generated class from Pigeon that represents data sent in messages. */
data class PgCameraUpdateBearingTo(val bearing: Double) : PgCameraUpdate()
{

  companion object {
    fun fromList(pigeonVar_list: List<Any>): PgCameraUpdateBearingTo {
      val bearing = pigeonVar_list[0] as Double
      return PgCameraUpdateBearingTo(bearing)
    }
  }
  fun toList(): List<Any> {
    return listOf(
      bearing,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != this.javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    // The cast cannot throw here, because the earlier javaClass check already proved that other is
    // this exact class.
    return MessagesPigeonUtils.deepEquals(bearing, (other as PgCameraUpdateBearingTo).bearing)
  }

  override fun hashCode(): Int {
    var pigeonVar_result = javaClass.hashCode()
    // With one field, the hash is 31 times the class hash plus the bearing's hash.
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(bearing)
    return pigeonVar_result
  }
}
