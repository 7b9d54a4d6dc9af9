package com.braretra.drivelab

import java.math.BigDecimal
import java.math.BigInteger

import org.json.JSONArray
import org.json.JSONObject

const val LIFECYCLE_CLIENT_VERSION = "1.0.0"
private const val MAX_BATCH_EVENTS = 50
private const val MAX_LOCAL_EVENTS = 250
private const val MAX_TEXT = 240

/**
 * Keys are sorted and spacing is fixed, so equal data always yields the same string.
 */
fun lifecycleCanonicalJson(value: Any?): String {
    return when (value) {
        null, JSONObject.NULL -> "null"
        is JSONObject -> {
            val keys = mutableSetOf<String>()
            val iterator = value.keys()
            while (iterator.hasNext()) keys += iterator.next()
            keys.sorted().joinToString(",", "{", "}") { key ->
                "${lifecycleJsonString(key)}:${lifecycleCanonicalJson(value.opt(key))}"
            }
        }
        is JSONArray -> (0 until value.length()).joinToString(",", "[", "]") { index ->
            lifecycleCanonicalJson(value.opt(index))
        }
        is String -> lifecycleJsonString(value)
        is Boolean -> if (value) "true" else "false"
        is Number -> lifecycleCanonicalNumber(value)
        else -> lifecycleJsonString(value.toString())
    }
}

private fun lifecycleCanonicalNumber(value: Number): String {
    val raw = value.toDouble()
    // NaN and infinities have no JSON form and are written as 0.
    if (!raw.isFinite()) return "0"
    // -0.0 and every zero print as "0". Others lose trailing zeros without an exponent, e.g. 2.50
    // gives "2.5" and 1e10 gives "10000000000".
    val decimal = BigDecimal.valueOf(if (raw == -0.0) 0.0 else raw)
    return (if (decimal.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else decimal.stripTrailingZeros()).toPlainString()
}

private fun lifecycleJsonString(value: String): String {
    val builder = StringBuilder(value.length + 8).append('"')
    value.forEach { character ->
        when (character) {
            '\\' -> builder.append("\\\\")
            '"' -> builder.append("\\\"")
            '\b' -> builder.append("\\b")
            '\u000c' -> builder.append("\\f")
            '\n' -> builder.append("\\n")
            '\r' -> builder.append("\\r")
            '\t' -> builder.append("\\t")
            else -> if (character.code < 32 || character.code >= 127) {
                builder.append("\\u").append(character.code.toString(16).padStart(4, '0'))
            } else {
                builder.append(character)
            }
        }
    }
    return builder.append('"').toString()
}

internal fun lifecycleNumber(value: Double, min: Double, max: Double): Number {
    // Non-finite input becomes 0; other values are clamped to [min, max].
    val safe = value.takeIf(Double::isFinite)?.coerceIn(min, max) ?: return 0
    // Rounds to 4 decimals, ties to even: 1.23456 gives 1.2346.
    val rounded = Math.rint(safe * 10_000.0) / 10_000.0
    // Whole values become Long, so 3.0 is written as 3.
    return if (rounded % 1.0 == 0.0) rounded.toLong() else rounded
}
