/*
 * A PgCameraUpdate variant that carries a whole PgCameraPosition. toList puts the nested object
 * into the list as one element rather than flattening its four fields, and fromList expects that
 * same object back at index 0.
 */
package org.maplibre.maplibregl

/** Generated class from Pigeon that represents data sent in messages. */
data class PgCameraUpdateNewCameraPosition(val cameraPosition: PgCameraPosition) :
    PgCameraUpdate()
{

  companion object {
    fun fromList(pigeonVar_list: List<Any>): PgCameraUpdateNewCameraPosition {
      val cameraPosition = pigeonVar_list[0] as PgCameraPosition
      return PgCameraUpdateNewCameraPosition(cameraPosition)
    }
  }
  fun toList(): List<Any> {
    return listOf(
      cameraPosition,
    )
  }
  override fun equals(other: Any?): Boolean {
    // Because javaClass is checked first, another PgCameraUpdate variant never compares equal to
    // this one, even when its contents match.
    if (other == null || other.javaClass != this.javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    return MessagesPigeonUtils.deepEquals(
      cameraPosition,
      (other as PgCameraUpdateNewCameraPosition).cameraPosition
    )
  }

  override fun hashCode(): Int {
    var pigeonVar_result = javaClass.hashCode()
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(cameraPosition)
    return pigeonVar_result
  }
}
