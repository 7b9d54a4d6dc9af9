/*
 * Immutable chat entry; data-class equality and copy cover all six fields.
 */
package com.braretra.drivelab

data class RaceLinkMessage(
    val id: Long,
    val nickname: String,
    val message: String,
    val sentAtSeconds: Long,
    val isYou: Boolean,
    val system: Boolean
)
