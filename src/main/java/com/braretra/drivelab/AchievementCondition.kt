/*
 * Compares one metric against a target, by default at-most when lower is better, and turns that
 * into a met flag, a 0–1 fraction and display text.
 */
package com.braretra.drivelab

data class AchievementCondition(
    val metric: AchievementMetric,
    val target: Double,
    val comparison: AchievementComparison =
        if (metric.lowerIsBetter) AchievementComparison.AT_MOST else AchievementComparison.AT_LEAST,
) {
    fun current(progress: DriverProgress): Double = metric.current(progress)

    fun isMet(progress: DriverProgress): Boolean {
        val value = current(progress)
        return when (comparison) {
            AchievementComparison.AT_LEAST -> value >= target
            // A zero or negative value never meets an at-most condition.
            AchievementComparison.AT_MOST -> value > 0 && value <= target
        }
    }

    fun fraction(progress: DriverProgress): Double {
        val value = current(progress)
        return when (comparison) {
            AchievementComparison.AT_LEAST ->
                if (target <= 0) 1.0 else (value / target).coerceIn(0.0, 1.0)
            AchievementComparison.AT_MOST ->
                if (value <= 0) 0.0 else (target / value).coerceIn(0.0, 1.0)
        }
    }

    fun progressText(progress: DriverProgress): String {
        val operator = if (comparison == AchievementComparison.AT_MOST) "≤" else "/"
        return "${formatMetricValue(metric, current(progress))} $operator ${formatMetricValue(metric, target)}"
    }
}
