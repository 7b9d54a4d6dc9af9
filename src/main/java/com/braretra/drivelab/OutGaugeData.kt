/*
 * Holds one decoded telemetry packet with defaults for every field, along with when and from where
 * it arrived.
 */
package com.braretra.drivelab

data class OutGaugeData(
    val timeMs: Long = 0,
    val car: String = "",
    val flags: Int = 0,
    val gearRaw: Int = 1,
    val speedMps: Double = 0.0,
    val rpm: Double = 0.0,
    val turboBar: Double = 0.0,
    val engineTempC: Double = 0.0,
    val fuelFraction: Double = 0.0,
    val oilTempC: Double = 0.0,
    val dashLights: Long = 0,
    val showLights: Long = 0,
    val throttle: Double = 0.0,
    val brake: Double = 0.0,
    val clutch: Double = 0.0,
    val display1: String = "",
    val display2: String = "",
    val optionalId: Int? = null,
    val receivedAtMs: Long = 0,
    val sourceAddress: String = "",
) {
    /**
     * Raw 0 maps to R and raw 1 maps to N. Higher values shift down by one, so raw 2 shows "1" and
     * raw 7 shows "6".
     */
    val gearText: String
        get() = when (gearRaw) {
            0 -> "R"
            1 -> "N"
            else -> (gearRaw - 1).toString()
        }
}
