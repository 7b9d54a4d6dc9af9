/*
 * Describes a goal as nested condition lists, with a secret flag and an optional title.
 */
package com.braretra.drivelab

data class GoalSpec(
    val description: String,
    val routes: List<List<AchievementCondition>>,
    val secret: Boolean = false,
    val titleOverride: String? = null
)
