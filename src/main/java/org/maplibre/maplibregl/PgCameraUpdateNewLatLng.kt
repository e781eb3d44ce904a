/*
 * A PgCameraUpdate variant that moves the camera to a single PgLatLng, stored whole at index 0 of
 * the message list. fromList and toList must agree on that position.
 */
package org.maplibre.maplibregl

/** Generated class from Pigeon that represents data sent in messages. */
data class PgCameraUpdateNewLatLng(val latLng: PgLatLng) : PgCameraUpdate()
{

  companion object {
    fun fromList(pigeonVar_list: List<Any>): PgCameraUpdateNewLatLng {
      val latLng = pigeonVar_list[0] as PgLatLng
      return PgCameraUpdateNewLatLng(latLng)
    }
  }
  fun toList(): List<Any> {
    return listOf(
      latLng,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != this.javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    return MessagesPigeonUtils.deepEquals(
      latLng,
      (other as PgCameraUpdateNewLatLng).latLng
    )
  }

  override fun hashCode(): Int {
    // Starting from the class hash mixes the type into the result, so this hash is unlikely to
    // match that of another single-field variant holding an equal value.
    var pigeonVar_result = javaClass.hashCode()
    pigeonVar_result = 31 * pigeonVar_result + MessagesPigeonUtils.deepHash(latLng)
    return pigeonVar_result
  }
}
