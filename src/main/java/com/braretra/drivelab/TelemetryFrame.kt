package com.braretra.drivelab

import kotlin.math.sqrt

/**
 * Each source may be absent; with neither OutGauge nor motion, speedMps is 0.0. Motion speed is
 * the velocity vector's length, e.g. (3, 4, 0) gives 5 m/s.
 */
data class TelemetryFrame(
    val outGauge: OutGaugeData? = null,
    val motion: MotionData? = null,
    val motionDerived: MotionDerivedData? = null,

    /** True im Demo-Modus */
    val isDemo: Boolean = false,

    val sequence: Long = 0
) {
    /**
     * Speed aus der wertvollsten Quelle (intern: m/s)
     * Priorität: OutGauge speed -> MotionSim Geschwindigkeit
     */
    val speedMps: Double
        get() = outGauge?.speedMps
            ?: motion?.let { sqrt(it.velX * it.velX + it.velY * it.velY + it.velZ * it.velZ) }
            ?: 0.0

    /** Speed in km/h */
    val speedKph: Double
        get() = speedMps * 3.6

    /** Speed in mph */
    val speedMph: Double
        get() = speedMps * 2.2369362921

    /** Speed in der gewählten Einheit für UI */
    fun displaySpeed(units: UnitSystem): Double =
        if (units == UnitSystem.MPH) speedMph else speedKph

    /**
     * Matches displaySpeed: any unit other than MPH shows KM/H.
     */
    fun speedUnit(units: UnitSystem): String =
        if (units == UnitSystem.MPH) "MPH" else "KM/H"
}
