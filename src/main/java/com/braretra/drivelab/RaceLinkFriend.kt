/*
 * A friend entry made of a nickname and a friend code.
 */
package com.braretra.drivelab

data class RaceLinkFriend(val nickname: String, val friendCode: String)
