/*
 * Persists settings data. Doubles go into SharedPreferences as the raw bits of a Long, and
 * dashboard layouts and achievement stats go in as JSON strings. Each decoder turns null, blank or
 * malformed input into an empty map, so callers never see a parse error.
 */
package com.braretra.drivelab

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

internal fun SharedPreferences.getStoredDouble(key: String, default: Double): Double {
    return if (contains(key)) {
        // Reads back the bit pattern written by putStoredDouble, so the exact double round-trips.
        Double.fromBits(getLong(key, default.toBits()))
    } else {
        default
    }
}

internal fun SharedPreferences.Editor.putStoredDouble(key: String, value: Double): SharedPreferences.Editor {
    return putLong(key, value.toBits())
}

internal fun encodeDashboardLayouts(layouts: Map<DashboardPage, List<String>>): String =
    JSONObject().apply {
        layouts.forEach { (page, ids) ->
            put(page.name, JSONArray().apply { ids.forEach { put(it) } })
        }
    }.toString()

internal fun decodeDashboardLayouts(encoded: String?): Map<DashboardPage, List<String>> {
    if (encoded.isNullOrBlank()) return emptyMap()
    return runCatching {
        val json = JSONObject(encoded)
        // Only known pages are read. Unknown page names in the JSON are dropped, and pages absent
        // from the JSON are left out of the result.
        DashboardPage.entries.mapNotNull { page ->
            json.optJSONArray(page.name)?.let { array ->
                val ids = buildList {
                    for (index in 0 until array.length()) {
                        array.optString(index)?.takeIf { it.isNotBlank() }
                            ?.let { add(it) }
                    }
                }
                page to normalizedDashboardOrder(page, ids)
            }
        }.toMap()
    }.getOrDefault(emptyMap())
}

internal fun encodeAchievementStats(stats: Map<String, Double>): String =
    JSONObject().apply {
        stats.forEach { (key, value) ->
            if (key.isNotBlank() && value.isFinite()) put(key, value)
        }
    }.toString()

internal fun decodeAchievementStats(encoded: String?): Map<String, Double> {
    if (encoded.isNullOrBlank()) return emptyMap()
    return runCatching {
        val json = JSONObject(encoded)
        buildMap {
            json.keys().forEach { key ->
                json.optDouble(key, Double.NaN).takeIf(Double::isFinite)?.let { put(key, it) }
            }
        }
    }.getOrDefault(emptyMap())
}

/**
 * Returns null when the key is missing, holds JSON null, or holds a non-finite number.
 */
internal fun JSONObject.optNullableDouble(key: String): Double? =
    if (!has(key) || isNull(key)) null else optDouble(key).takeIf(Double::isFinite)

internal fun JSONObject.putNullable(key: String, value: Double?) {
    // Writes an explicit JSON null, so the key stays present and optNullableDouble reads it back
    // as null.
    if (value == null) put(key, JSONObject.NULL) else put(key, value)
}
