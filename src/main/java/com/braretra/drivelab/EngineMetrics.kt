/*
 * Immutable engine-abuse summary whose counters and peaks default to zero and whose status
 * defaults to "CALM".
 */
package com.braretra.drivelab

data class EngineMetrics(
    val abuseScore: Int = 0,
    val limiterSeconds: Double = 0.0,
    val overheatSeconds: Double = 0.0,
    val shockEvents: Int = 0,
    val hardBrakingEvents: Int = 0,
    val maxRpm: Double = 0.0,
    val maxEngineTempC: Double = 0.0,
    val maxOilTempC: Double = 0.0,
    val status: String = "CALM"
)
