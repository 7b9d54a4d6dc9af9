/*
 * Checks OutGaugeParser and MotionSimParser field by field against packets from TelemetryPackets,
 * including NaN handling and short or mislabelled packets. It also checks the drift angle from
 * MotionDerivedEstimator.
 */
package com.braretra.drivelab

import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TelemetryParsersTest {
    @Test
    fun outGaugeReadsTheLfsLayoutAndRejectsShortPackets() {
        val bytes = TelemetryPackets.outGauge(gearRaw = 3, throttle = 1.5f)
        val data = OutGaugeParser.parse(bytes, bytes.size, "10.0.0.2", 99L)!!
        assertEquals("beam", data.car)
        assertEquals(49152, data.flags)
        // Gear 3 in the packet reads as "2", the raw value less one.
        assertEquals("2", data.gearText)
        assertEquals(20.0, data.speedMps, 0.0)
        assertEquals(4000.0, data.rpm, 0.0)
        // The oil pressure float before the oil temperature is skipped.
        assertEquals(101.0, data.oilTempC, 1e-4)
        assertEquals(1815L, data.dashLights)
        assertEquals(5L, data.showLights)
        // The 1.5 throttle written into the packet comes back clamped to 1.0.
        assertEquals(1.0, data.throttle, 0.0)
        assertEquals(0.25, data.brake, 0.0)
        assertEquals("HELLO", data.display1)
        assertNull(data.optionalId)
        val withId = TelemetryPackets.outGauge(withId = true)
        assertEquals(42, OutGaugeParser.parse(withId, withId.size, "", 0L)!!.optionalId)
        // Offset 12 is just past the 12-byte header, so this overwrites the speed float with NaN,
        // which then parses as 0.0.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putFloat(12, Float.NaN)
        assertEquals(0.0, OutGaugeParser.parse(bytes, bytes.size, "", 0L)!!.speedMps, 0.0)
        // 91 bytes is one short of the 92-byte layout, so the packet is rejected.
        assertNull(OutGaugeParser.parse(bytes, 91, "", 0L))
    }

    @Test
    fun motionSimReadsBeamNgOrderAfterTheMagic() {
        val bytes = TelemetryPackets.motion()
        val m = MotionSimParser.parse(bytes, bytes.size, "10.0.0.3", 77L)!!
        // The default floats 1 to 21 map onto the fields in exactly this order.
        assertEquals(
            listOf(m.posX, m.posY, m.posZ, m.velX, m.velY, m.velZ, m.accX, m.accY, m.accZ, m.upX, m.upY, m.upZ,
                m.rollRad, m.pitchRad, m.yawRad, m.rollVel, m.pitchVel, m.yawVel, m.rollAcc, m.pitchAcc, m.yawAcc),
            (1..21).map { it.toDouble() },
        )
        assertEquals(77L, m.receivedAtMs)
        assertEquals("10.0.0.3", m.sourceAddress)
        val nan = TelemetryPackets.motion(FloatArray(21) { Float.NaN })
        assertEquals(0.0, MotionSimParser.parse(nan, 88, "", 0L)!!.velX, 0.0)
        // A packet of 87 bytes (one short of 88) is rejected, and so is a packet with a different
        // magic.
        assertNull(MotionSimParser.parse(bytes, 87, "", 0L))
        assertNull(MotionSimParser.parse(TelemetryPackets.motion(magic = "BNG2"), 88, "", 0L))
    }

    @Test
    fun driftAngleFoldsBackwardsTravelAndIsZeroWhenSlow() {
        // A yaw rate above 0.28 rad/s keeps the estimator from calibrating on these samples.
        val backwards = MotionData(velX = 10.0, yawRad = Math.toRadians(170.0), yawVel = 0.5)
        // Travel is along +X while the body points 170° away, so the angle folds to −10° rather
        // than 170°.
        assertEquals(-10.0, MotionDerivedEstimator().update(backwards).driftAngleDeg, 1e-9)
        // At 1 m/s the angle is reported as 0.
        assertEquals(0.0, MotionDerivedEstimator().update(backwards.copy(velX = 1.0)).driftAngleDeg, 0.0)
    }
}
