/*
 * Internal value pair holding a severity label and its integer rank.
 */
package com.braretra.drivelab

internal data class AutoCoDriverSeverity(
    val label: String,
    val rank: Int
)
