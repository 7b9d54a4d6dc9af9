package com.braretra.drivelab

/**
 * Every field defaults to zero or empty, so XpAward() awards nothing.
 */
data class XpAward(
    val total: Int = 0,
    val speed: Int = 0,
    val drift: Int = 0,
    val control: Int = 0,
    val endurance: Int = 0,
    val unlockedAchievements: List<String> = emptyList(),
)
