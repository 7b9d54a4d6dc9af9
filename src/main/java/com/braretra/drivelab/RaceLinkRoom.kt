/*
 * Holds one snapshot of a shared race room: course setup, race mode and targets, status with
 * countdown and start times, and the participant and message lists.
 */
package com.braretra.drivelab

data class RaceLinkRoom(
    val code: String,
    val configured: Boolean,
    val courseName: String,
    val courseType: TrackCourseType,
    val courseLengthMeters: Double,
    val courseFingerprint: String,
    val course: TrackCourse?,
    val raceMode: RaceLinkRaceMode,
    val lapTarget: Int,
    val durationSeconds: Int,
    val maxPlayers: Int,
    val status: RaceLinkRoomStatus,
    val countdownEndsAtMs: Long,
    val startedAtMs: Long,
    val isHost: Boolean,
    val participants: List<RaceLinkParticipant>,
    val messages: List<RaceLinkMessage>,
) {
    /**
     * Falls back to "Host" when no participant is flagged as host.
     */
    val hostName: String get() = participants.firstOrNull { it.isHost }?.nickname ?: "Host"
    /**
     * Null when no participant is flagged as this device's player.
     */
    val you: RaceLinkParticipant? get() = participants.firstOrNull { it.isYou }
}
