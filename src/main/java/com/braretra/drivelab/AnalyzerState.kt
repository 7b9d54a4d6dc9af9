/*
 * Immutable snapshot of the drag, brake, drift, dynamics, engine and shift metric groups, plus
 * recording state and running session totals; every field has a default, so AnalyzerState() is a
 * valid empty start.
 */
package com.braretra.drivelab

data class AnalyzerState(
    val drag: DragMetrics = DragMetrics(),
    val brake: BrakeMetrics = BrakeMetrics(),
    val drift: DriftMetrics = DriftMetrics(),
    val dynamics: DynamicsMetrics = DynamicsMetrics(),
    val engine: EngineMetrics = EngineMetrics(),
    val shift: ShiftMetrics = ShiftMetrics(),
    val latestCrash: CrashIncident? = null,
    val recording: Boolean = false,
    val recordingStartedAtMs: Long = 0L,
    val sessionMaxSpeedMph: Double = 0.0,
    val sessionPeakG: Double = 0.0,
    val sessionDistanceMeters: Double = 0.0,
    val sessionCrashCount: Int = 0
)
