/*
 * One timed lap sample holding progress, position, speed and control inputs.
 */
package com.braretra.drivelab

data class TrackLapSample(
    val elapsedSeconds: Double,
    val progressMeters: Double,
    val x: Double,
    val y: Double,
    val z: Double,
    val speedMph: Double,
    val throttle: Double,
    val brake: Double,
) {
    /**
     * Builds a new TrackMapPoint from the position on each read.
     */
    val mapPoint: TrackMapPoint
        get() = TrackMapPoint(x, y, z)
}
