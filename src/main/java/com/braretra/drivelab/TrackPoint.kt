/*
 * Holds one recorded sample of position, distance, time, speed and pedal inputs; mapPoint builds a
 * new point from just x, y and z on every access.
 */
package com.braretra.drivelab

data class TrackPoint(
    val x: Double,
    val y: Double,
    val z: Double,
    val distanceMeters: Double,
    val recordedAtSeconds: Double,
    val speedMph: Double,
    val throttle: Double,
    val brake: Double
) {
    val mapPoint: TrackMapPoint
        get() = TrackMapPoint(x, y, z)
}
