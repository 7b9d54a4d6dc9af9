/*
 * Records one crash: peak G, speed and inputs before impact, rollovers, final roll and pitch, and
 * its captured samples.
 */
package com.braretra.drivelab

data class CrashIncident(
    val id: String,
    val timestampMs: Long,
    val peakG: Double,
    val speedBeforeMph: Double,
    val brakeBefore: Double,
    val throttleBefore: Double,
    val gearBefore: String,
    val rolloverCount: Int,
    val finalRollDeg: Double,
    val finalPitchDeg: Double,
    val samples: List<BlackBoxSample>,
    val isDemo: Boolean
)
