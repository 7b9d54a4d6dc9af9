/*
 * Lists the lifecycle states a race room moves through.
 */
package com.braretra.drivelab

enum class RaceLinkRoomStatus {
    LOBBY, COUNTDOWN, RUNNING, FINISHED, CLOSED;

    companion object {
        fun fromServer(value: String): RaceLinkRoomStatus {
            // Matches names case-insensitively; any unrecognised value maps to LOBBY.
            return entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
                ?: LOBBY
        }
    }
}
