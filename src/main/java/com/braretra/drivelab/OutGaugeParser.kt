/*
 * Decodes a little-endian byte packet into OutGaugeData by reading a ByteBuffer whose position
 * advances with each read, so the argument order of the constructor call is the wire layout.
 * Packets under 92 bytes are rejected before any reading. Any exception during decoding yields
 * null instead of propagating. A trailing 4-byte id is read only when the packet reaches 96 bytes.
 */
package com.braretra.drivelab

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets

object OutGaugeParser {
    const val BASE_PACKET_SIZE = 92
    const val PACKET_WITH_ID_SIZE = 96

    fun parse(
        bytes: ByteArray,
        length: Int,
        sourceAddress: String,
        receivedAtMs: Long,
    ): OutGaugeData? {
        // Below 92 bytes the fixed fields cannot all be present.
        if (length < BASE_PACKET_SIZE) return null
        // Wrapping with length sets the buffer limit, so bytes past length in a larger reused
        // array are never read.
        val buffer = ByteBuffer.wrap(bytes, 0, length).order(ByteOrder.LITTLE_ENDIAN)
        return runCatching {
            OutGaugeData(
                timeMs = buffer.int.toLong() and 0xffff_ffffL,
                car = decodeCString(ByteArray(4).also(buffer::get)),
                flags = buffer.short.toInt() and 0xffff,
                // The byte after the gear is not used.
                gearRaw = (buffer.get().toInt() and 0xff).also { buffer.get() },
                speedMps = safeFinite(buffer.float.toDouble()),
                rpm = safeFinite(buffer.float.toDouble()),
                turboBar = safeFinite(buffer.float.toDouble()),
                engineTempC = safeFinite(buffer.float.toDouble()),
                fuelFraction = safeFinite(buffer.float.toDouble()),
                // One unused float precedes the oil temperature.
                oilTempC = run {
                    buffer.float
                    safeFinite(buffer.float.toDouble())
                },
                dashLights = buffer.int.toLong() and 0xffff_ffffL,
                showLights = buffer.int.toLong() and 0xffff_ffffL,
                throttle = safeFinite(buffer.float.toDouble()).coerceIn(0.0, 1.0),
                brake = safeFinite(buffer.float.toDouble()).coerceIn(0.0, 1.0),
                clutch = safeFinite(buffer.float.toDouble()).coerceIn(0.0, 1.0),
                display1 = decodeCString(ByteArray(16).also(buffer::get)),
                display2 = decodeCString(ByteArray(16).also(buffer::get)),
                optionalId = if (length >= PACKET_WITH_ID_SIZE && buffer.remaining() >= 4) {
                    // Read as a signed int, unlike the masked unsigned fields above.
                    buffer.int
                } else {
                    null
                },
                receivedAtMs = receivedAtMs,
                sourceAddress = sourceAddress,
            )
        }.getOrNull()
    }

    private fun decodeCString(bytes: ByteArray): String {
        // Without a zero byte the whole array is used. For example, bytes 'X','R','T',0 give end
        // 3.
        val end = bytes.indexOfFirst { it == 0.toByte() }.takeIf { it >= 0 } ?: bytes.size
        // Trimming removes space padding around the text.
        return String(bytes, 0, end, StandardCharsets.US_ASCII).trim()
    }
}
