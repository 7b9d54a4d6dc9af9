package com.braretra.drivelab

/**
 * Gives the content type of the item at the given index; an index outside items throws.
 */
internal class AchievementsItemContentType (private val contentType: (AchievementDefinition) -> Any?, private val items: List<AchievementDefinition>, ) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
