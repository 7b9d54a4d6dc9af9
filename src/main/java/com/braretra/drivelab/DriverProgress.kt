/*
 * Holds a driver's cumulative XP, per-skill XP and lifetime driving stats as an immutable value,
 * and derives levels, level progress and rank names from them. The overall level, currentLevelXp
 * and nextLevelXp all use a level size of 250, while the skill levels use 180, or 160 for drift.
 * levelProgress divides the XP gained in the current level by that level's XP span.
 */
package com.braretra.drivelab

data class DriverProgress(
    val totalXp: Long = 0,
    val speedXp: Long = 0,
    val driftXp: Long = 0,
    val controlXp: Long = 0,
    val enduranceXp: Long = 0,
    val sessionsCompleted: Int = 0,
    val totalDistanceMeters: Double = 0.0,
    val totalDriveSeconds: Double = 0.0,
    val topSpeedMph: Double = 0.0,
    val bestDriftScore: Int = 0,
    val bestDriftAngleDeg: Double = 0.0,
    val cleanSessions: Int = 0,
    val totalShifts: Int = 0,
    val quarterMileRuns: Int = 0,
    val brakeRuns: Int = 0,
    val totalCrashes: Int = 0,
    val legacyAchievementCount: Int = 0,
    val achievementStats: Map<String, Double> = emptyMap(),
    val achievements: Set<String> = emptySet()
) {
    val level: Int
        get() = levelFromXp(totalXp, levelSize = 250)

    val speedLevel: Int
        get() = levelFromXp(speedXp, levelSize = 180)

    val driftLevel: Int
        get() = levelFromXp(driftXp, levelSize = 160)

    val controlLevel: Int
        get() = levelFromXp(controlXp, levelSize = 180)

    val enduranceLevel: Int
        get() = levelFromXp(enduranceXp, levelSize = 180)

    val levelProgress: Double
        get() {
            val nextXp = nextLevelXp
            // A span of zero or less would divide by zero, so progress reports as full (1.0)
            // instead.
            return if (nextXp <= 0) 1.0 else currentLevelXp.toDouble() / nextXp.toDouble()
        }

    /**
     * This is the XP earned since the current level began. Its levelSize of 250 must match level and
     * nextLevelXp so the ratio describes one level.
     */
    val currentLevelXp: Long
        get() = totalXp - xpForLevel(level, levelSize = 250)

    /**
     * The XP span between this level's threshold and the next one's, used as the divisor in
     * levelProgress.
     */
    val nextLevelXp: Long
        get() = xpForLevel(level + 1, levelSize = 250) - xpForLevel(level, levelSize = 250)

    val rank: String
        get() = driverRank(level)

    val driftRank: String
        get() = driftRank(driftLevel)
}
