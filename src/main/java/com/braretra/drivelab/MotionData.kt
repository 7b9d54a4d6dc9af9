/*
 * Holds one motion sample (position, velocity, acceleration, up vector, roll/pitch/yaw with their
 * rates, receive time and source). Getters derive G load, horizontal speed, degree angles and a
 * slip angle from yaw against velocity heading.
 */
package com.braretra.drivelab

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.sqrt

data class MotionData(
    val posX: Double = 0.0, val posY: Double = 0.0, val posZ: Double = 0.0,
    val velX: Double = 0.0, val velY: Double = 0.0, val velZ: Double = 0.0,
    val accX: Double = 0.0, val accY: Double = 0.0, val accZ: Double = 0.0,
    val upX: Double = 0.0, val upY: Double = 0.0, val upZ: Double = 1.0,
    val rollRad: Double = 0.0, val pitchRad: Double = 0.0, val yawRad: Double = 0.0,
    val rollVel: Double = 0.0, val pitchVel: Double = 0.0, val yawVel: Double = 0.0,
    val rollAcc: Double = 0.0, val pitchAcc: Double = 0.0, val yawAcc: Double = 0.0,
    val receivedAtMs: Long = 0L,
    val sourceAddress: String = ""
) {
    // Acceleration magnitude in G
    val accelerationG: Double get() = sqrt(accX * accX + accY * accY + accZ * accZ) / 9.80665

    /**
     * Uses only X and Y, so vertical velocity is ignored.
     */
    val horizontalSpeedMps: Double get() = sqrt((velX * velX) + (velY * velY))

    val rollDeg: Double get() = rollRad * 180.0 / PI
    val pitchDeg: Double get() = pitchRad * 180.0 / PI
    val yawDeg: Double get() = yawRad * 180.0 / PI

    /**
     * Radians in (-PI, PI], zero along +X.
     */
    val velocityHeadingRad: Double get() = atan2(velY, velX)

    val legacySlipAngleDeg: Double get() {
        // Below 1.5 m/s horizontal speed the slip is reported as zero.
        if (horizontalSpeedMps < 1.5) return 0.0
        var relativeHeading = yawRad - velocityHeadingRad
        // Wraps into [-PI, PI]: yaw 3.0 minus heading -3.0 gives 6.0, which becomes about -0.283.
        while (relativeHeading > PI) relativeHeading -= 2 * PI
        while (relativeHeading < -PI) relativeHeading += 2 * PI
        var angle = relativeHeading * 180.0 / PI
        // Folds into [-90, 90], so 170° becomes -10° and reversing reads like forward travel.
        if (angle > 90.0) angle -= 180.0
        if (angle < -90.0) angle += 180.0
        return angle.coerceIn(-90.0, 90.0)
    }
}
