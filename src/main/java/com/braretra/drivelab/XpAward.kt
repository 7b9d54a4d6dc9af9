/*
 * One experience award: a total, four category amounts and unlocked achievement names.
 */
package com.braretra.drivelab

data class XpAward(
    val total: Int = 0,
    val speedXp: Int = 0,
    val driftXp: Int = 0,
    val controlXp: Int = 0,
    val enduranceXp: Int = 0,
    val unlockedAchievements: List<String> = emptyList(),
)
