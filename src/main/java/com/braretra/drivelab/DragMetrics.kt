/*
 * Immutable drag-run snapshot whose defaults describe an armed, not-yet-running run at zero time
 * and distance.
 */
package com.braretra.drivelab

data class DragMetrics(
    val armed: Boolean = true,
    val running: Boolean = false,
    val elapsedSeconds: Double = 0.0,
    val zeroTo30: Double? = null,
    val zeroTo60: Double? = null,
    val zeroTo100: Double? = null,
    val sixtyTo130: Double? = null,
    val eighthMile: Double? = null,
    val eighthTrapMph: Double? = null,
    val quarterMile: Double? = null,
    val quarterTrapMph: Double? = null,
    val launchG: Double = 0.0,
    val distanceMeters: Double = 0.0,
    val bestShiftMs: Long? = null,
)
