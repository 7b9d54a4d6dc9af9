/*
 * Immutable per-participant state record; data-class equality, hashing and copy span all fifteen
 * fields.
 */
package com.braretra.drivelab

/**
 * Only the best-lap and finish times are nullable, so an absent time is null.
 */
data class RaceLinkParticipant(
    val position: Int,
    val nickname: String,
    val isYou: Boolean,
    val isHost: Boolean,
    val ready: Boolean,
    val status: String,
    val lapNumber: Int,
    val progressFraction: Double,
    val totalProgress: Double,
    val currentSector: Int,
    val elapsedSeconds: Double,
    val bestLapSeconds: Double?,
    val finishSeconds: Double?,
    val offCourse: Boolean,
    val online: Boolean
)
