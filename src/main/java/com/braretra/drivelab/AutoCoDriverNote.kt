/*
 * Immutable note record; expected speed defaults to 0.0 mph when not given.
 */
package com.braretra.drivelab

data class AutoCoDriverNote(
    val id: String,
    val distanceMeters: Double,
    val text: String,
    val kind: AutoCoDriverNoteKind,
    val expectedSpeedMph: Double = 0.0
)
