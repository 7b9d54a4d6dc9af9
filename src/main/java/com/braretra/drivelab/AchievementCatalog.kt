/*
 * Builds the whole achievement list once, when the object is first used. Each metric ladder gives
 * its graded single-condition goals, the wildcards then join two ladders' targets at chosen tiers,
 * and the hand-written secret goals come last. targets computes ladder values, describe and
 * formatMetricValue turn targets into text, rarity maps a position to a rarity, and define stamps
 * ids, titles and rarities onto goals. Ladder ids are the lowercased metric name plus a 1-based
 * tier, while wildcard and secret ids depend on list order, so reordering wildcardPairs,
 * wildcardTiers or secretGoals renumbers them. resolvedUnlocked checks progress against the
 * finished list.
 */
package com.braretra.drivelab

import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * The Achievement Vault (catalog version 2): 1,001 challenges. Each metric has a ladder of 23
 * targets from an easy first value to a hard last one; wildcards pair two ladders at the same
 * tier, and a few secret goals stay masked until unlocked. Rarity follows the tier within its
 * ladder. Ids are stored, so a change of targets needs a new catalog version in ProgressStore.
 */
object AchievementCatalog {
    /**
     * Every ladder has this many targets, indexed 0 to 22; every value in wildcardTiers must stay
     * below it or targets(...)[tier] throws.
     */
    private const val TIERS = 23

    /**
     * first and last are the easiest and hardest targets, so for a lower-is-better metric first is
     * the larger number. step is both the rounding grain and the smallest gap kept between
     * neighbouring tiers.
     */
    private class Ladder(val metric: AchievementMetric, val first: Double, val last: Double, val step: Double)

    /**
     * The order here sets the order of ladder definitions in the catalog; a metric should appear
     * once, since ladderOf takes the first match.
     */
    private val ladders = listOf(
        Ladder(AchievementMetric.TOTAL_XP, 250.0, 2_500_000.0, 50.0),
        Ladder(AchievementMetric.DRIVER_LEVEL, 2.0, 99.0, 1.0),
        Ladder(AchievementMetric.SESSIONS, 1.0, 2_000.0, 1.0),
        Ladder(AchievementMetric.CLEAN_SESSIONS, 1.0, 1_000.0, 1.0),
        Ladder(AchievementMetric.CONTROL_XP, 100.0, 500_000.0, 10.0),
        Ladder(AchievementMetric.TOP_SPEED, 30.0, 300.0, 5.0),
        Ladder(AchievementMetric.SPEED_XP, 100.0, 1_000_000.0, 10.0),
        Ladder(AchievementMetric.QUARTER_MILE_RUNS, 1.0, 1_000.0, 1.0),
        Ladder(AchievementMetric.BEST_ZERO_TO_60, 12.0, 2.0, 0.05),
        Ladder(AchievementMetric.BEST_QUARTER_MILE, 20.0, 8.0, 0.1),
        Ladder(AchievementMetric.BEST_QUARTER_TRAP, 60.0, 220.0, 1.0),
        Ladder(AchievementMetric.BEST_LAUNCH_G, 0.3, 1.8, 0.01),
        Ladder(AchievementMetric.TOTAL_SHIFTS, 10.0, 100_000.0, 1.0),
        Ladder(AchievementMetric.BEST_SHIFT_MS, 800.0, 40.0, 5.0),
        Ladder(AchievementMetric.PERFECT_SHIFTS, 1.0, 20_000.0, 1.0),
        Ladder(AchievementMetric.BEST_DRIFT_SCORE, 500.0, 500_000.0, 50.0),
        Ladder(AchievementMetric.BEST_DRIFT_ANGLE, 15.0, 85.0, 1.0),
        Ladder(AchievementMetric.DRIFT_XP, 100.0, 1_000_000.0, 10.0),
        Ladder(AchievementMetric.LONGEST_DRIFT, 2.0, 120.0, 0.5),
        Ladder(AchievementMetric.BEST_DRIFT_COMBO, 2.0, 200.0, 1.0),
        Ladder(AchievementMetric.BRAKE_RUNS, 1.0, 2_000.0, 1.0),
        Ladder(AchievementMetric.BEST_SIXTY_TO_ZERO, 6.0, 1.8, 0.05),
        Ladder(AchievementMetric.BEST_HUNDRED_TO_ZERO, 10.0, 3.0, 0.05),
        Ladder(AchievementMetric.PEAK_BRAKING_G, 0.4, 2.5, 0.01),
        Ladder(AchievementMetric.PEAK_TOTAL_G, 0.5, 10.0, 0.05),
        Ladder(AchievementMetric.PEAK_LATERAL_G, 0.3, 3.0, 0.01),
        Ladder(AchievementMetric.MAX_ROLL, 5.0, 180.0, 1.0),
        Ladder(AchievementMetric.MAX_PITCH, 5.0, 90.0, 1.0),
        Ladder(AchievementMetric.MAX_YAW_RATE, 30.0, 1_000.0, 5.0),
        Ladder(AchievementMetric.DISTANCE, 1.0, 100_000.0, 1.0),
        Ladder(AchievementMetric.DRIVE_TIME, 0.25, 2_000.0, 0.25),
        Ladder(AchievementMetric.ENDURANCE_XP, 100.0, 1_000_000.0, 10.0),
        Ladder(AchievementMetric.LONGEST_DRIVE, 5.0, 600.0, 1.0),
        Ladder(AchievementMetric.REDLINE_TIME, 5.0, 36_000.0, 1.0),
        Ladder(AchievementMetric.MAX_RPM, 3_000.0, 20_000.0, 100.0),
        Ladder(AchievementMetric.MAX_ENGINE_TEMP, 90.0, 150.0, 1.0),
        Ladder(AchievementMetric.MAX_OIL_TEMP, 90.0, 160.0, 1.0),
        Ladder(AchievementMetric.TOTAL_CRASHES, 1.0, 5_000.0, 1.0),
        Ladder(AchievementMetric.HARDEST_CRASH_G, 3.0, 100.0, 0.5),
        Ladder(AchievementMetric.FASTEST_CRASH, 20.0, 250.0, 1.0),
        Ladder(AchievementMetric.ROLLOVERS, 1.0, 2_000.0, 1.0),
    )

    /** Metric pairs for the wildcards, each taken at these ladder tiers. */
    private val wildcardPairs = listOf(
        AchievementMetric.TOP_SPEED to AchievementMetric.BEST_DRIFT_ANGLE,
        AchievementMetric.BEST_ZERO_TO_60 to AchievementMetric.BEST_SIXTY_TO_ZERO,
        AchievementMetric.BEST_DRIFT_SCORE to AchievementMetric.CLEAN_SESSIONS,
        AchievementMetric.PERFECT_SHIFTS to AchievementMetric.BEST_QUARTER_MILE,
        AchievementMetric.PEAK_LATERAL_G to AchievementMetric.LONGEST_DRIFT,
        AchievementMetric.DISTANCE to AchievementMetric.TOP_SPEED,
        AchievementMetric.MAX_ROLL to AchievementMetric.ROLLOVERS,
        AchievementMetric.REDLINE_TIME to AchievementMetric.MAX_OIL_TEMP,
        AchievementMetric.BRAKE_RUNS to AchievementMetric.QUARTER_MILE_RUNS,
        AchievementMetric.LONGEST_DRIVE to AchievementMetric.DRIVER_LEVEL,
    )
    /**
     * These are 0-based tier indexes into a ladder's targets, so 2 is the third target and 18 the
     * nineteenth.
     */
    private val wildcardTiers = listOf(2, 6, 10, 14, 18)

    /**
     * Secret goals carry fixed titles; their descriptions read separate routes as "or" and the
     * conditions inside one route as "and".
     */
    private val secretGoals = listOf(
        GoalSpec("Spin the car faster than two turns a second.", listOf(listOf(AchievementCondition(AchievementMetric.MAX_YAW_RATE, 720.0))), true, "Spin Cycle"),
        GoalSpec("Point the nose at the sky or the ground.", listOf(listOf(AchievementCondition(AchievementMetric.MAX_PITCH, 75.0))), true, "Nose Dive"),
        GoalSpec("End up on the roof, or roll over three times.", listOf(listOf(AchievementCondition(AchievementMetric.MAX_ROLL, 170.0)), listOf(AchievementCondition(AchievementMetric.ROLLOVERS, 3.0))), true, "Upside Down"),
        GoalSpec("Reach 100 mph and a 60° drift angle.", listOf(listOf(AchievementCondition(AchievementMetric.TOP_SPEED, 100.0), AchievementCondition(AchievementMetric.BEST_DRIFT_ANGLE, 60.0))), true, "Ton-Up Sideways"),
        GoalSpec("Keep one drive going for four hours.", listOf(listOf(AchievementCondition(AchievementMetric.LONGEST_DRIVE, 240.0))), true, "Marathon Night"),
        GoalSpec("Crash at 150 mph.", listOf(listOf(AchievementCondition(AchievementMetric.FASTEST_CRASH, 150.0))), true, "Brick Wall"),
        GoalSpec("Pull 8 g, or survive a 60 g crash.", listOf(listOf(AchievementCondition(AchievementMetric.PEAK_TOTAL_G, 8.0)), listOf(AchievementCondition(AchievementMetric.HARDEST_CRASH_G, 60.0))), true, "Iron Stomach"),
        GoalSpec("Run the engine at 140°C after ten minutes at the redline.", listOf(listOf(AchievementCondition(AchievementMetric.MAX_ENGINE_TEMP, 140.0), AchievementCondition(AchievementMetric.REDLINE_TIME, 600.0))), true, "Blown Head Gasket"),
    )

    /**
     * Order is ladders (41 × 23 = 943), then 10 × 5 = 50 wildcards, then 8 secrets, 1,001 in all.
     */
    val definitions: List<AchievementDefinition> = buildList {
        ladders.forEach { ladder ->
            val goals = targets(ladder).map { target -> GoalSpec(describe(ladder.metric, target), listOf(listOf(AchievementCondition(ladder.metric, target)))) }
            // Ids run total_xp_1 to total_xp_23 and so on; rarity comes from the tier index, so
            // tier 0 always gets the first rarity.
            addAll(define(ladder.metric.category, ladder.metric.name.lowercase(Locale.US), goals) { tier -> rarity(tier, TIERS) })
        }
        // flatMap runs tiers on the outside, so the first ten wildcards all use tier 2, the next
        // ten tier 6, and so on.
        val wildcards = wildcardTiers.flatMap { tier ->
            wildcardPairs.map { (a, b) ->
                val first = AchievementCondition(a, targets(ladderOf(a))[tier])
                val second = AchievementCondition(b, targets(ladderOf(b))[tier])
                // The first sentence loses its period and the second its capital, e.g. "Reach a
                // top speed of … mph and hold a drift angle of …°." for the first pair.
                GoalSpec(describe(a, first.target).removeSuffix(".") + " and " + describe(b, second.target).replaceFirstChar { it.lowercase() }, listOf(listOf(first, second)))
            }
        }
        // Example: wildcard index 23 gives 23 / 10 = 2, wildcardTiers[2] = 10, so it shares the
        // rarity of tier 10 of a ladder.
        addAll(define(AchievementCategory.WILDCARD, "wildcard", wildcards) { index -> rarity(wildcardTiers[index / wildcardPairs.size], TIERS) })
        // Secrets spread over the rarities by list position out of 8, not by how hard they are.
        addAll(define(AchievementCategory.WILDCARD, "secret", secretGoals) { index -> rarity(index, secretGoals.size) })
    }

    /**
     * The ids already held stay unlocked; every definition the progress now meets is added after
     * them, in catalog order.
     */
    fun resolvedUnlocked(progress: DriverProgress, held: Set<String>): Set<String> {
        // LinkedHashSet keeps held ids first, in their stored order; ids no longer in the catalog
        // are kept as they are.
        val unlocked = LinkedHashSet(held)
        // Every definition is checked again on each call; adding an id already held leaves it
        // where it is.
        definitions.filter { it.unlocked(progress) }.forEach { unlocked.add(it.id) }
        return unlocked
    }

    /**
     * first throws NoSuchElementException when a metric has no ladder, so every metric in
     * wildcardPairs needs an entry in ladders.
     */
    private fun ladderOf(metric: AchievementMetric) = ladders.first { it.metric == metric }

    /**
     * Geometric steps from first to last, rounded to the ladder's step and kept strictly harder
     * than the tier before.
     */
    private fun targets(ladder: Ladder): List<Double> {
        val values = ArrayList<Double>(TIERS)
        val direction = if (ladder.metric.lowerIsBetter) -1 else 1
        for (tier in 0 until TIERS) {
            // raw = first × (last / first)^(tier / 22), so tier 0 is first and tier 22 is last;
            // when last < first the ratio is below 1 and the values fall.
            val raw = ladder.first * (ladder.last / ladder.first).pow(tier / (TIERS - 1.0))
            // Rounds to the nearest whole multiple of step.
            var value = (raw / ladder.step).roundToLong() * ladder.step
            val previous = values.lastOrNull()
            // Example for DRIVER_LEVEL (2 to 99, step 1): tier 1 raw is about 2.39 and rounds to
            // 2, which is not half a step above 2, so it becomes 3. For a lower-is-better ladder
            // direction is -1 and the value is pushed one step lower instead.
            if (previous != null && (value - previous) * direction < ladder.step / 2) value = previous + direction * ladder.step
            // Rounding to three decimals strips the floating error left by fractional steps such
            // as 0.05, so targets format and compare as plain numbers.
            values.add((value * 1000).roundToLong() / 1000.0)
        }
        return values
    }

    /**
     * Example: BEST_ZERO_TO_60 at 12.0 gives "Run 0-60 mph in 12.00 s or less."; higher-is-better
     * metrics get only the period.
     */
    private fun describe(metric: AchievementMetric, target: Double): String =
        metric.goal.format(formatMetricValue(metric, target)) + (if (metric.lowerIsBetter) " or less" else "") + "."

    /**
     * Integer division spreads positions 0..count-1 evenly over the rarity list; position 0 always
     * gives the first rarity, and while there are no more rarities than count, position count-1
     * gives the last.
     */
    private fun rarity(tier: Int, count: Int): AchievementRarity =
        AchievementRarity.values()[tier * AchievementRarity.values().size / count]

    /**
     * Ids are 1-based, so index 0 becomes prefix_1. Without a title override the title lists the
     * first route's conditions, e.g. "Driver level 3"; rarityOf receives the 0-based index within
     * this group.
     */
    private fun define(
        category: AchievementCategory,
        idPrefix: String,
        goals: List<GoalSpec>,
        rarityOf: (Int) -> AchievementRarity,
    ): List<AchievementDefinition> = goals.mapIndexed { index, goal ->
        AchievementDefinition(
            id = "${idPrefix}_${index + 1}",
            title = goal.titleOverride ?: goal.routes.first().joinToString(" + ") { "${it.metric.label} ${formatMetricValue(it.metric, it.target)}" },
            description = goal.description,
            category = category,
            rarity = rarityOf(index),
            routes = goal.routes,
            secret = goal.secret,
        )
    }
}
