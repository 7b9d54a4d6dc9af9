/*
 * Immutable snapshot of link status, profile, social lists, room and local race; defaults describe
 * an unconfigured, disconnected state.
 */
package com.braretra.drivelab

data class RaceLinkState(
    val configured: Boolean = false,
    val available: Boolean = false,
    val busy: Boolean = false,
    val connected: Boolean = false,
    val message: String = "RaceLink requires DriveLab Full Edition.",
    val profile: RaceLinkProfile? = null,
    val friends: List<RaceLinkFriend> = emptyList(),
    val friendRequests: List<RaceLinkFriendRequest> = emptyList(),
    val invites: List<RaceLinkInvite> = emptyList(),
    val room: RaceLinkRoom? = null,
    val localRace: RaceLinkLocalRace = RaceLinkLocalRace(),
    val serverOffsetMs: Long = 0L,
    val lastSyncAtMs: Long = 0L,
) {
    /**
     * Derived only from room being non-null, so setting room to null is what marks leaving.
     */
    val inRoom: Boolean
        get() = room != null

    /**
     * Empty string when there is no room or its code is null.
     */
    val roomCode: String
        get() = room?.code.orEmpty()
}
