/*
 * Groups a finished session with its nullable predecessor, earned XP and optional intelligence.
 */
package com.braretra.drivelab

data class CompletedDriveSession(
    val session: SessionSummary,
    val previousSession: SessionSummary?,
    val xpEarned: Long,
    val automatic: Boolean,
    val intelligence: DriveIntelligenceRecord? = null
)
