/*
 * Checks how reply objects from PigeonMethodResult and event replies from MapLibreMapFlutterApi
 * become Kotlin Result values. Each outcome goes through record into the shared results list, so
 * tests read them back by index in call order. The error helper casts a failure to PigeonError so
 * its code, message and details can be compared.
 */
package org.maplibre.maplibregl

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PigeonPlumbingTest {
  private val results = mutableListOf<Result<Any?>>()
  private val record: (Result<Any?>) -> Unit = { results.add(it) }

  // Kotlin reads PigeonMethodResult.Companion as the nested class; the Java field holds the factories.
  private val factories = PigeonMethodResult::class.java.getField("Companion").get(null) as PigeonMethodResult.Companion

  /**
   * Fails with an exception when the result at index succeeded, because exceptionOrNull then gives
   * null.
   */
  private fun error(index: Int = 0) = results[index].exceptionOrNull() as PigeonError

  @Test
  fun theFirstAnswerWins() {
    val result = factories.string(record)
    result.error("first", "one", null)
    result.success("late")
    result.notImplemented()
    assertEquals(1, results.size)
    assertEquals("first", error().code)
  }

  @Test
  fun aValueOfTheWrongTypeBecomesAnError() {
    factories.string(record).success(42L)
    assertEquals("error", error().code)
    factories.string(record).success("ok")
    assertEquals("ok", results[1].getOrNull())
  }

  @Test
  fun notImplementedIsAnError() {
    factories.unit(record).notImplemented()
    assertEquals("notImplemented", error().code)
  }

  @Test
  fun eventRepliesAreParsed() {
    MapLibreMapFlutterApi.handleMapIdle(record, "c", emptyList<Any?>())
    assertEquals(Unit, results[0].getOrNull())
    // A three-element reply is read as the error's code, message and details, in that order.
    MapLibreMapFlutterApi.handleMapIdle(record, "c", listOf("code", "message", "details"))
    assertEquals(listOf("code", "message", "details"), error(1).let { listOf(it.code, it.message, it.details) })
    MapLibreMapFlutterApi.handleMapIdle(record, "some.channel", null)
    assertEquals("channel-error", error(2).code)
    assertTrue(error(2).message!!.contains("some.channel"))
  }
}
