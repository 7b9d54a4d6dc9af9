/*
 * A room invite with sender, course, race mode and expiry time in seconds.
 */
package com.braretra.drivelab

data class RaceLinkInvite(
    val id: String,
    val roomCode: String,
    val senderName: String,
    val courseName: String,
    val raceMode: RaceLinkRaceMode,
    val expiresAtSeconds: Long,
)
