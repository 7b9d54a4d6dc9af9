/*
 * Holds an immutable snapshot of listener state; every default describes a stopped listener with
 * no packets.
 */
package com.braretra.drivelab

data class ConnectionState(
    val listening: Boolean = false,
    val outGaugeActive: Boolean = false,
    val motionActive: Boolean = false,
    val outGaugePacketsPerSecond: Int = 0,
    val motionPacketsPerSecond: Int = 0,
    val sourceAddress: String = "",
    val lastPacketAtMs: Long = 0L,
    val error: String = "",
    val demoMode: Boolean = false,
    val rejectedMotionPackets: Long = 0L,
    val lastMotionPacketSize: Int = 0
) {
    val statusText: String
        get() = when {
            // Checked top-down: demo mode outranks live flags, and motion without OutGauge falls
            // to the listening case.
            demoMode -> "DEMO LIVE"
            outGaugeActive && motionActive -> "FULL TELEMETRY"
            outGaugeActive -> "OUTGAUGE LIVE"
            listening -> "WAITING FOR GAME"
            else -> "STOPPED"
        }
}
