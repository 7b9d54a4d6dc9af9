/*
 * Two-string value type; both fields default to empty, so RaceLinkProfile() needs no arguments.
 */
package com.braretra.drivelab

data class RaceLinkProfile(
    val nickname: String = "",
    val friendCode: String = ""
)
