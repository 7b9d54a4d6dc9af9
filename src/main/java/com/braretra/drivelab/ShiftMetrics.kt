/*
 * Holds shift counts, shift timings, a score starting at 100 and the latest verdict text, all
 * defaulting to a state with no shifts yet.
 */
package com.braretra.drivelab

data class ShiftMetrics(
    val totalShifts: Int = 0,
    val bestShiftMs: Long? = null,
    val averageShiftMs: Double = 0.0,
    val lastShiftMs: Long? = null,
    val perfectShifts: Int = 0,
    val goodShifts: Int = 0,
    val earlyShifts: Int = 0,
    val lateShifts: Int = 0,
    val slowShifts: Int = 0,
    val score: Int = 100,
    val lastVerdict: String = "WAITING FOR SHIFT"
)
