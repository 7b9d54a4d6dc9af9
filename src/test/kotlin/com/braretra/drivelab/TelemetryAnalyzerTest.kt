/*
 * Feeds TelemetryAnalyzer hand-built frames and checks what it publishes in state.value for drag
 * timing, braking, drift scoring, vehicle dynamics, shift coaching and engine status. Every frame
 * moves the shared clock t forward, by 20 ms through ramp and slide or by an explicit offset from
 * t. Without that, frame times would not advance. JUnit builds a new instance for each test, so
 * every test starts with a fresh analyzer and with t back at 1,000,000 ms.
 */
package com.braretra.drivelab

import com.braretra.drivelab.TelemetryPackets.drive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TelemetryAnalyzerTest {
    private val analyzer = TelemetryAnalyzer(onCrashCompleted = {}, onSessionCompleted = {})
    private var t = 1_000_000L

    /** Frames every 20 ms while the speed changes by [accel] m/s² from [from] until [until] is true. */
    private fun ramp(from: Double, accel: Double, brake: Double = 0.0, until: (Double) -> Boolean): Double {
        var speed = from
        while (!until(speed)) {
            t += 20
            // Each 20 ms frame adds accel × 0.02 m/s, which is 0.12 m/s at 6 m/s². The clamp at
            // zero makes a braking ramp land on exactly 0.0, and the `it == 0.0` stop conditions
            // depend on that.
            speed = (speed + accel * 0.02).coerceAtLeast(0.0)
            // Throttle is full only while speeding up, so a hold or a braking ramp runs with the
            // pedal off.
            analyzer.update(drive(t, speed, throttle = if (accel > 0) 1.0 else 0.0, brake = brake))
        }
        return speed
    }

    @Test
    fun aDriveGivesDragTimesBrakeDistancesDriftScoreAndDynamics() {
        val estimator = MotionDerivedEstimator()
        fun slide(yawDeg: Double, accY: Double, rollRad: Double) {
            t += 20
            val motion = MotionData(velX = 15.0, accY = accY, yawRad = Math.toRadians(yawDeg), rollRad = rollRad, receivedAtMs = t)
            analyzer.update(TelemetryFrame(motion = motion, motionDerived = estimator.update(motion)))
        }

        // Fifty frames at rest fill the first second before the launch.
        ramp(0.0, 0.0) { t >= 1_001_000L }
        // Launch at 6 m/s² to 105 mph, then hold it past the quarter mile.
        var speed = ramp(0.0, 6.0) { it >= 46.94 }
        // The launch above stops at 46.94 m/s (105 mph) after 392 frames, about 7.8 s. This hold
        // keeps that speed until the quarter mile has been timed.
        speed = ramp(speed, 0.0) { analyzer.state.value.drag.quarterMile != null }
        val drag = analyzer.state.value.drag
        // Timing starts on the first frame at 1 m/s or more (1.08 m/s).
        assertEquals((26.8224 - 1.08) / 6.0, drag.zeroTo60!!, 0.03)
        assertTrue(drag.eighthMile!! < drag.quarterMile!!)
        assertEquals(105.0, drag.quarterTrapMph!!, 0.3)

        // Full brake at 9 m/s² from 105 mph to a stop.
        ramp(speed, -9.0, brake = 1.0) { it == 0.0 }
        val brake = analyzer.state.value.brake
        // 44.704 m/s is 100 mph, so the expected time is (44.704 − 0.447) / 9 ≈ 4.92 s.
        assertEquals((44.704 - 0.447) / 9.0, brake.hundredToZeroSeconds!!, 0.05)
        // Stopping distance is v² / (2a), so 1998.4 / 18 ≈ 111 m.
        assertEquals((44.704 * 44.704) / 18.0, brake.hundredToZeroMeters!!, 1.5)
        // After a single timed stop, the best time equals the last one.
        assertEquals(brake.hundredToZeroSeconds, brake.bestHundredToZeroSeconds)
        assertFalse(brake.active)

        // Straight running calibrates the heading, then 2 s at 30° of slip with 6 m/s² sideways.
        repeat(50) { slide(0.0, 0.0, 0.0) }
        // These are 100 frames of 20 ms, making the 2 s slide. Only velX is set, so travel stays
        // along X while the yaw turns 30°.
        repeat(100) { slide(30.0, 6.0, 0.1) }
        val drifting = analyzer.state.value.drift
        assertTrue(drifting.active)
        // The score asserted next sums to 240 + 150 + 67.2 = 457.2, where 67.2 comes from 15 m/s
        // (33.6 mph); that lies inside the tolerance of 6.
        assertEquals(30.0, drifting.maxAngleDeg, 0.5)
        // 30° × 8 + 2 s × 75 + 33.6 mph × 2
        assertEquals(455.0, drifting.score.toDouble(), 6.0)
        // Sixty straight frames (1.2 s) end the slide, and the finished drift counts as a combo of
        // one.
        repeat(60) { slide(0.0, 0.0, 0.0) }
        assertEquals(1, analyzer.state.value.drift.combo)

        val dynamics = analyzer.state.value.dynamics
        // 6 m/s² is 0.612 g.
        assertEquals(6.0 / 9.80665, dynamics.maxLateralG, 0.01)
        // 0.1 rad is about 5.73°.
        assertEquals(Math.toDegrees(0.1), dynamics.maxRollDeg, 0.01)
    }

    @Test
    fun stopsAreTimedOnlyWithTheBrakeAndTheBestSurvivesAReset() {
        // Crossing 60 mph without the pedal times nothing.
        ramp(28.0, -9.0) { it == 0.0 }
        // 28 m/s starts just above 60 mph (26.8224 m/s), so each of these ramps crosses 60 mph on
        // the way down.
        assertNull(analyzer.state.value.brake.sixtyToZeroSeconds)
        ramp(28.0, -9.0, brake = 1.0) { it == 0.0 }
        val fast = analyzer.state.value.brake.sixtyToZeroSeconds!!
        // Half pedal at 6 m/s² gives a slower stop than the 9 m/s² stop before it.
        ramp(28.0, -6.0, brake = 0.5) { it == 0.0 }
        val brake = analyzer.state.value.brake
        // 26.37 is 26.8224 less 0.447, the same reduction used for the 100 mph stop, so the
        // expected time is about 4.40 s.
        assertEquals(26.37 / 6.0, brake.sixtyToZeroSeconds!!, 0.05)
        // The best stays at the faster 9 m/s² stop, about 2.93 s, even though the last stop was
        // slower.
        assertEquals(fast, brake.bestSixtyToZeroSeconds!!, 0.0)
        // resetBrake clears the last result but keeps the best.
        analyzer.resetBrake()
        assertNull(analyzer.state.value.brake.sixtyToZeroSeconds)
        assertEquals(fast, analyzer.state.value.brake.bestSixtyToZeroSeconds!!, 0.0)
    }

    @Test
    fun shiftCoachAndEngineLabelTheirVerdicts() {
        // With a redline of 7000, the 6000 rpm shift point is 86 % of the redline.
        analyzer.setRedline(7000)
        analyzer.update(drive(t, 15.0, throttle = 1.0, gearRaw = 2, rpm = 6000.0))
        analyzer.update(drive(t + 20, 15.0, throttle = 0.0, gearRaw = 2, rpm = 6000.0, clutch = 1.0))
        analyzer.update(drive(t + 200, 15.0, throttle = 1.0, gearRaw = 3, rpm = 4200.0))
        val shift = analyzer.state.value.shift
        assertEquals("PERFECT SHIFT", shift.lastVerdict)
        // 180 = (t + 200) − (t + 20), the time from the clutch frame to the first frame in the new
        // gear.
        assertEquals(180L, shift.lastShiftMs)
        assertEquals(100, shift.score)
        // About 3 s at the limiter, at 9 points a second, reach PUSHING (18 to 41).
        repeat(20) { analyzer.update(drive(t + 300 + it * 150L, 15.0, throttle = 1.0, gearRaw = 3, rpm = 6900.0)) }
        // The 20 frames above are 150 ms apart, so they span 19 × 150 = 2850 ms at 6900 rpm (98.6
        // % of the redline). At 9 points a second that gives about 26 points, inside the PUSHING
        // band.
        assertEquals("PUSHING", analyzer.state.value.engine.status)
    }
}
