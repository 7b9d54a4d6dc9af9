/*
 * Builds raw little-endian UDP payloads for the parser and repository tests, and OutGauge-only
 * TelemetryFrame values for the analyzer tests.
 */
package com.braretra.drivelab

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Raw game packets and frames for the telemetry tests. */
object TelemetryPackets {
    fun outGauge(
        gearRaw: Int = 3,
        speed: Float = 20f,
        rpm: Float = 4000f,
        throttle: Float = 0.5f,
        withId: Boolean = false,
    ): ByteArray {
        // The fields add up to 92 bytes: a 4 + 4 + 2 + 1 + 1 header, seven 4-byte floats, two
        // ints, three floats and two 16-byte text fields. withId appends a 4-byte int, making 96.
        val buffer = ByteBuffer.allocate(if (withId) 96 else 92).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(1234).put("beam".toByteArray()).putShort(49152.toShort())
        buffer.put(gearRaw.toByte()).put(7)
        // speed, rpm, turbo, engine temp, fuel, oil pressure, oil temp
        floatArrayOf(speed, rpm, 0.8f, 90f, 0.5f, 3.5f, 101f).forEach { buffer.putFloat(it) }
        buffer.putInt(1815).putInt(5)
        floatArrayOf(throttle, 0.25f, 0.1f).forEach { buffer.putFloat(it) }
        // "HELLO" plus 11 zero bytes fills the first 16-byte text field, and the second field is
        // left all zero.
        buffer.put("HELLO".toByteArray()).put(ByteArray(11)).put(ByteArray(16))
        if (withId) buffer.putInt(42)
        return buffer.array()
    }

    fun motion(values: FloatArray = FloatArray(21) { it + 1f }, magic: String = "BNG1"): ByteArray {
        // Four magic bytes plus 21 floats make 88 bytes. The default values run from 1 to 21, so
        // each parsed field shows its position.
        val buffer = ByteBuffer.allocate(88).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(magic.toByteArray())
        values.forEach { buffer.putFloat(it) }
        return buffer.array()
    }

    /** An OutGauge-only frame at time [t] ms. */
    fun drive(t: Long, speed: Double, throttle: Double = 0.0, brake: Double = 0.0, gearRaw: Int = 3, rpm: Double = 3000.0, clutch: Double = 0.0) =
        TelemetryFrame(
            outGauge = OutGaugeData(gearRaw = gearRaw, speedMps = speed, rpm = rpm, throttle = throttle, brake = brake, clutch = clutch, receivedAtMs = t, sourceAddress = "10.0.0.2"),
        )
}
