/*
 * Immutable snapshot of the telemetry manager's settings and upload status, replaced through copy
 * and published on its StateFlow.
 */
package com.braretra.drivelab

data class LifecycleTelemetryState(
    val configured: Boolean = false,
    val enabled: Boolean = true,
    val featureUsageEnabled: Boolean = true,
    val sessionSummariesEnabled: Boolean = true,
    val registered: Boolean = false,
    val pendingEvents: Int = 0,
    val busy: Boolean = false,
    val lastUploadAtMs: Long = 0,
    val lastMessage: String = "Lifecycle reporting is waiting for startup."
)
