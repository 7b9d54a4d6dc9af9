/*
 * Holds a map coordinate whose height z defaults to 0.0 when omitted.
 */
package com.braretra.drivelab

data class TrackMapPoint(
    val x: Double,
    val y: Double,
    val z: Double = 0.0
)
