/*
 * Turns each MotionData sample into MotionDerivedData while keeping a running calibration of
 * heading against the GPS velocity heading. On samples with steady, low-load motion it smooths an
 * offset and an error for both yaw sign conventions, and after eight samples it picks the
 * convention with the lower error. Calls to update are expected in time order, and reset clears
 * the calibration. Roll and pitch fall back to the up vector when the reported angles are near
 * zero.
 */
package com.braretra.drivelab

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class MotionDerivedEstimator {
    private var samples = 0
    private var positiveOffset = 0.0
    private var negativeOffset = 0.0
    /**
     * Smoothed absolute heading residuals in radians; both start at 1.0, so a tie keeps the
     * positive convention.
     */
    private var positiveError = 1.0
    private var negativeError = 1.0

    fun reset() {
        samples = 0
        positiveOffset = 0.0
        negativeOffset = 0.0
        positiveError = 1.0
        negativeError = 1.0
    }

    fun update(motion: MotionData): MotionDerivedData {
        val speed = motion.horizontalSpeedMps
        val gpsHeading = motion.velocityHeadingRad
        val forwardX = cos(gpsHeading)
        val forwardY = sin(gpsHeading)
        // Projects acceleration onto the unit forward vector from the GPS heading and its left
        // perpendicular, in standard g; at heading 0 this gives longitudinal = accX/g and lateral
        // = accY/g.
        val longitudinalG = ((motion.accX * forwardX) + (motion.accY * forwardY)) / 9.80665
        val lateralG = ((-motion.accX * forwardY) + (motion.accY * forwardX)) / 9.80665

        // Calibration runs only above 4 m/s, with lateral load under 0.35 g and yaw rate magnitude
        // under 0.28.
        val lowLateralLoad = speed > 4.0 &&
            kotlin.math.abs(lateralG) < 0.35 &&
            kotlin.math.abs(motion.yawVel) < 0.28

        // Track offsets for both yaw sign conventions and keep the one that follows the GPS heading better.
        if (lowLateralLoad) {
            val positiveCandidate = normalizeRadians(gpsHeading - motion.yawRad)
            val negativeCandidate = normalizeRadians(gpsHeading + motion.yawRad)
            // The first sample seeds the offsets directly, so smoothing does not start from zero.
            if (samples == 0) {
                positiveOffset = positiveCandidate
                negativeOffset = negativeCandidate
            } else {
                // Moves each offset 6% toward its candidate along the shorter arc, so a wrap at ±π
                // does not drag it the long way round.
                positiveOffset = circularLerp(positiveOffset, positiveCandidate, 0.06)
                negativeOffset = circularLerp(negativeOffset, negativeCandidate, 0.06)
            }

            // Exponential averages of the residual, computed with the offsets just updated.
            positiveError = 0.94 * positiveError + 0.06 * kotlin.math.abs(normalizeRadians(motion.yawRad + positiveOffset - gpsHeading))
            negativeError = 0.94 * negativeError + 0.06 * kotlin.math.abs(normalizeRadians(-motion.yawRad + negativeOffset - gpsHeading))
            // Capped at 10000; only the calibrated flag reads this count.
            samples = (samples + 1).coerceAtMost(10000)
        }

        // Until eight samples are collected, the positive convention is always used.
        val useNegative = samples >= 8 && negativeError < positiveError
        val headingRad = if (useNegative) {
            -motion.yawRad + negativeOffset
        } else {
            motion.yawRad + positiveOffset
        }

        // Folds drift into ±90 degrees, so driving backwards reads near zero: 170° becomes -10°.
        // Below 1.5 m/s, drift is forced to 0.
        var drift = normalizeRadians(headingRad - gpsHeading) * 180.0 / Math.PI
        while (drift > 90.0) drift -= 180.0
        while (drift < -90.0) drift += 180.0
        if (speed < 1.5) drift = 0.0

        // Reported angles count as missing when |roll| + |pitch| ≤ 0.0005; an up vector of (0, 0,
        // 1) then gives roll 0 and pitch 0.
        val hasUsefulRollPitch = kotlin.math.abs(motion.rollDeg) + kotlin.math.abs(motion.pitchDeg) > 0.0005
        val roll = if (hasUsefulRollPitch) {
            motion.rollDeg
        } else {
            atan2(motion.upX, motion.upZ) * 180.0 / Math.PI
        }
        val pitch = if (hasUsefulRollPitch) {
            motion.pitchDeg
        } else {
            atan2(-motion.upY, sqrt(motion.upX * motion.upX + motion.upZ * motion.upZ)) * 180.0 / Math.PI
        }

        // Heading is wrapped into [0, 360): -90° becomes (-90 % 360 + 360) % 360 = 270.
        return MotionDerivedData(
            driftAngleDeg = drift.coerceIn(-90.0, 90.0),
            rollDeg = roll,
            pitchDeg = pitch,
            yawDeg = motion.yawDeg,
            headingDeg = (headingRad * 180.0 / Math.PI % 360.0 + 360.0) % 360.0,
            totalG = motion.accelerationG,
            longitudinalG = longitudinalG,
            lateralG = lateralG,
            verticalG = motion.accZ / 9.80665,
            verticalSpeedMps = motion.velZ,
            rollRateDegPerSec = motion.rollVel * 180.0 / Math.PI,
            pitchRateDegPerSec = motion.pitchVel * 180.0 / Math.PI,
            yawRateDegPerSec = motion.yawVel * 180.0 / Math.PI,
            calibrationSamples = samples,
            headingCalibrated = samples >= 8
        )
    }

    /**
     * Returns a value in [-π, π]; each loop pass removes one full turn.
     */
    private fun normalizeRadians(rad: Double): Double {
        var value = rad
        while (value > Math.PI) value -= 2.0 * Math.PI
        while (value < -Math.PI) value += 2.0 * Math.PI
        return value
    }

    private fun circularLerp(a: Double, b: Double, amount: Double): Double {
        return normalizeRadians(a + normalizeRadians(b - a) * amount)
    }
}
