/*
 * A friend request with an id, a sender and a creation time in seconds.
 */
package com.braretra.drivelab

data class RaceLinkFriendRequest(val id: String, val nickname: String, val friendCode: String, val createdAtSeconds: Long)
