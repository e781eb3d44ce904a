package org.maplibre.maplibregl

/** A channel value that must be a list of strings. */
fun strings(value: Any?): List<String> = (value as List<*>).map { it as String }

/** A channel value that must be a map of strings to strings. */
fun stringMap(value: Any?): Map<String, String> =
  (value as Map<*, *>).entries.associate { (key, item) -> key as String to item as String }
