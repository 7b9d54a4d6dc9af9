/*
 * Immutable result of a telemetry connection test, holding packet counts, peak rates, source
 * address and any listener error. Three computed properties derive a status title, a description
 * and a display color from which of the two streams were seen.
 */
package com.braretra.drivelab

import androidx.compose.ui.graphics.Color

internal data class BeamNgConnectionTestResult(
    val completedAtMs: Long,
    val outGaugeSeen: Boolean,
    val motionSeen: Boolean,
    val outGaugeMaxRate: Int,
    val motionMaxRate: Int,
    val outGaugePackets: Int,
    val motionPackets: Int,
    val sourceAddress: String,
    val rejectedMotionPackets: Long,
    val listenerError: String
) {
    val title: String
        get() = when {
            // The both-streams case is checked first, so the single-stream branches are only
            // reached when exactly one flag is true.
            outGaugeSeen && motionSeen -> "FULLY CONNECTED"
            outGaugeSeen -> "OUTGAUGE ONLY"
            motionSeen -> "MOTIONSIM ONLY"
            else -> "NO TELEMETRY"
        }

    val description: String
        get() = when {
            outGaugeSeen && motionSeen -> "DriveLab received both supported BeamNG telemetry streams."
            outGaugeSeen -> "Speed, RPM, gear, fuel, and temperature telemetry are working. MotionSim was not detected."
            motionSeen -> "MotionSim packets are working, but OutGauge was not detected."
            else -> "No BeamNG telemetry reached this Android device during the test."
        }

    val color: Color
        get() = when {
            outGaugeSeen && motionSeen -> DriveGreen
            // One stream alone gives amber, for example outGaugeSeen true and motionSeen false,
            // while neither gives red.
            outGaugeSeen || motionSeen -> DriveAmber
            else -> DriveRed
        }
}
