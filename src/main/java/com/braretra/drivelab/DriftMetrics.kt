/*
 * Immutable drift snapshot whose defaults are all zero or false, describing an inactive state with
 * no score.
 */
package com.braretra.drivelab

data class DriftMetrics(
    val active: Boolean = false,
    val currentAngleDeg: Double = 0.0,
    val maxAngleDeg: Double = 0.0,
    val averageAngleDeg: Double = 0.0,
    val durationSeconds: Double = 0.0,
    val entrySpeedMph: Double = 0.0,
    val score: Int = 0,
    val combo: Int = 0,
    val spins: Int = 0,
)
