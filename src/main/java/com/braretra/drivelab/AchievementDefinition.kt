/*
 * Defines an achievement as alternative routes, each a list of conditions that must all be met.
 * Progress is the best route's weakest condition fraction.
 */
package com.braretra.drivelab

data class AchievementDefinition(
    val id: String,
    val title: String,
    val description: String,
    val category: AchievementCategory,
    val rarity: AchievementRarity,
    /** Disjunction of conjunctions: any complete requirement route unlocks the achievement. */
    val routes: List<List<AchievementCondition>>,
    val secret: Boolean = false,
) {
    init {
        // Rejects empty route lists and empty routes, so maxOf, minOf, maxBy and first below never
        // throw.
        require(routes.isNotEmpty() && routes.none { it.isEmpty() })
    }

    fun unlocked(progress: DriverProgress): Boolean =
        routes.any { route -> route.all { it.isMet(progress) } }

    fun progressFraction(progress: DriverProgress): Double {
        // Routes [[0.5, 0.8], [0.9]] give max(0.5, 0.9) = 0.9.
        return routes.maxOf { route -> route.minOf { it.fraction(progress) } }
    }

    fun progressText(progress: DriverProgress): String {
        // On ties, maxBy keeps the earliest route; only its first condition is spelled out.
        val bestRoute = routes.maxBy { route -> route.minOf { it.fraction(progress) } }
        val primary = bestRoute.first().progressText(progress)
        val remaining = bestRoute.size - 1
        if (remaining <= 0) return primary
        val suffix = if (remaining == 1) "condition" else "conditions"
        return "$primary • $remaining more $suffix"
    }
}
