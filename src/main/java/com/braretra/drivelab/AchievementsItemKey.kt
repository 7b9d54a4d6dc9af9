package com.braretra.drivelab

/**
 * Looks up the key of the item at the given index; an index outside items throws.
 */
internal class AchievementsItemKey (private val key: (AchievementDefinition) -> Any, private val items: List<AchievementDefinition>, ) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
