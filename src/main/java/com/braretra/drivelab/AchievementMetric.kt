/*
 * Lists every measurable achievement metric with its display label, unit suffix, decimal places,
 * category and goal wording, and whether smaller values are better. current gives the live value a
 * condition compares, read either from a DriverProgress property or from the stored stats map, and
 * formatMetricValue renders a value with thousands grouping and the metric's decimals for titles
 * and descriptions. Constant names double as stat keys and, lowercased, as ladder id prefixes, so
 * renaming a constant orphans its stored stats and unlocked ids.
 */
package com.braretra.drivelab

import java.util.Locale

/**
 * One measured value an achievement condition compares with its target. Metrics without a reader
 * come from DriverProgress.achievementStats under the metric name, as AchievementRuntime records
 * them; a missing stat reads as 0, which a lower-is-better condition never accepts.
 */
enum class AchievementMetric(
    val label: String,
    val unit: String,
    val decimals: Int,
    val category: AchievementCategory,
    /** Goal sentence with %s for the formatted target. */
    val goal: String,
    val lowerIsBetter: Boolean = false,
    private val read: ((DriverProgress) -> Double)? = null,
) {
    /**
     * Whole-number counters on DriverProgress are widened to Double so every condition compares
     * Doubles.
     */
    TOTAL_XP("Total XP", " XP", 0, AchievementCategory.GENERAL, "Earn %s in total", read = { it.totalXp.toDouble() }),
    DRIVER_LEVEL("Driver level", "", 0, AchievementCategory.GENERAL, "Reach driver level %s", read = { it.level.toDouble() }),
    SESSIONS("Drives", "", 0, AchievementCategory.GENERAL, "Complete %s drives", read = { it.sessionsCompleted.toDouble() }),
    CLEAN_SESSIONS("Clean drives", "", 0, AchievementCategory.GENERAL, "Complete %s clean drives", read = { it.cleanSessions.toDouble() }),
    CONTROL_XP("Control XP", " XP", 0, AchievementCategory.GENERAL, "Earn %s of control", read = { it.controlXp.toDouble() }),

    /**
     * Read in mph as stored, matching the ladder's 30 to 300 mph range.
     */
    TOP_SPEED("Top speed", " mph", 0, AchievementCategory.SPEED, "Reach a top speed of %s", read = { it.topSpeedMph }),
    SPEED_XP("Speed XP", " XP", 0, AchievementCategory.SPEED, "Earn %s of speed", read = { it.speedXp.toDouble() }),
    QUARTER_MILE_RUNS("Quarter-mile runs", "", 0, AchievementCategory.SPEED, "Finish %s quarter-mile runs", read = { it.quarterMileRuns.toDouble() }),
    /**
     * With no reader, the best time comes from achievementStats, where AchievementRuntime keeps
     * the smallest positive time seen.
     */
    BEST_ZERO_TO_60("0-60 mph", " s", 2, AchievementCategory.SPEED, "Run 0-60 mph in %s", lowerIsBetter = true),
    BEST_QUARTER_MILE("Quarter mile", " s", 2, AchievementCategory.SPEED, "Run the quarter mile in %s", lowerIsBetter = true),
    BEST_QUARTER_TRAP("Quarter-mile trap", " mph", 0, AchievementCategory.SPEED, "Cross the quarter mile at %s"),
    BEST_LAUNCH_G("Launch", " g", 2, AchievementCategory.SPEED, "Launch with %s"),

    TOTAL_SHIFTS("Shifts", "", 0, AchievementCategory.SHIFTING, "Make %s gear shifts", read = { it.totalShifts.toDouble() }),
    BEST_SHIFT_MS("Fastest shift", " ms", 0, AchievementCategory.SHIFTING, "Shift gears in %s", lowerIsBetter = true),
    /**
     * A count without a reader: AchievementRuntime adds the shift coach's increases to the stats
     * map frame by frame.
     */
    PERFECT_SHIFTS("Perfect shifts", "", 0, AchievementCategory.SHIFTING, "Make %s perfect shifts"),

    BEST_DRIFT_SCORE("Drift score", "", 0, AchievementCategory.DRIFT, "Score %s in one drift", read = { it.bestDriftScore.toDouble() }),
    BEST_DRIFT_ANGLE("Drift angle", "°", 0, AchievementCategory.DRIFT, "Hold a drift angle of %s", read = { it.bestDriftAngleDeg }),
    DRIFT_XP("Drift XP", " XP", 0, AchievementCategory.DRIFT, "Earn %s of drift", read = { it.driftXp.toDouble() }),
    LONGEST_DRIFT("Longest drift", " s", 1, AchievementCategory.DRIFT, "Keep one drift going for %s"),
    BEST_DRIFT_COMBO("Drift combo", "", 0, AchievementCategory.DRIFT, "Chain a drift combo of %s"),

    BRAKE_RUNS("Brake runs", "", 0, AchievementCategory.BRAKING, "Finish %s brake runs", read = { it.brakeRuns.toDouble() }),
    BEST_SIXTY_TO_ZERO("60-0 mph", " s", 2, AchievementCategory.BRAKING, "Stop from 60 mph in %s", lowerIsBetter = true),
    BEST_HUNDRED_TO_ZERO("100-0 mph", " s", 2, AchievementCategory.BRAKING, "Stop from 100 mph in %s", lowerIsBetter = true),
    PEAK_BRAKING_G("Braking", " g", 2, AchievementCategory.BRAKING, "Brake at %s"),

    PEAK_TOTAL_G("Peak G", " g", 2, AchievementCategory.DYNAMICS, "Pull %s"),
    PEAK_LATERAL_G("Lateral G", " g", 2, AchievementCategory.DYNAMICS, "Corner at %s"),
    MAX_ROLL("Roll", "°", 0, AchievementCategory.DYNAMICS, "Roll the car to %s"),
    MAX_PITCH("Pitch", "°", 0, AchievementCategory.DYNAMICS, "Pitch the car to %s"),
    MAX_YAW_RATE("Yaw rate", " °/s", 0, AchievementCategory.DYNAMICS, "Rotate at %s"),

    /**
     * Stored meters become kilometres, so 12,345 m reads as 12.345 km.
     */
    DISTANCE("Distance", " km", 0, AchievementCategory.ENDURANCE, "Drive %s in total", read = { it.totalDistanceMeters / 1000.0 }),
    /**
     * Seconds become hours: 900 s reads as 0.25 h, the ladder's first target, and two decimals
     * keep it from showing as 0.
     */
    DRIVE_TIME("Drive time", " h", 2, AchievementCategory.ENDURANCE, "Drive for %s in total", read = { it.totalDriveSeconds / 3600.0 }),
    ENDURANCE_XP("Endurance XP", " XP", 0, AchievementCategory.ENDURANCE, "Earn %s of endurance", read = { it.enduranceXp.toDouble() }),
    /**
     * AchievementRuntime stores this in minutes, so the secret goal's 240 means four hours.
     */
    LONGEST_DRIVE("Longest drive", " min", 0, AchievementCategory.ENDURANCE, "Keep one drive going for %s"),

    /**
     * Seconds, added per frame while a drive is active and the rpm reaches the target rpm; the
     * secret goal's 600 is ten minutes.
     */
    REDLINE_TIME("Time at redline", " s", 0, AchievementCategory.MECHANICAL, "Spend %s at or above the redline"),
    MAX_RPM("Engine speed", " rpm", 0, AchievementCategory.MECHANICAL, "Rev the engine to %s"),
    MAX_ENGINE_TEMP("Engine temperature", "°C", 0, AchievementCategory.MECHANICAL, "Run the engine at %s"),
    MAX_OIL_TEMP("Oil temperature", "°C", 0, AchievementCategory.MECHANICAL, "Run the oil at %s"),

    TOTAL_CRASHES("Crashes", "", 0, AchievementCategory.IMPACTS, "Survive %s crashes", read = { it.totalCrashes.toDouble() }),
    /**
     * One decimal because the crash-force ladder steps by 0.5 g.
     */
    HARDEST_CRASH_G("Crash force", " g", 1, AchievementCategory.IMPACTS, "Survive a crash of %s"),
    FASTEST_CRASH("Crash speed", " mph", 0, AchievementCategory.IMPACTS, "Crash at %s"),
    ROLLOVERS("Rollovers", "", 0, AchievementCategory.IMPACTS, "Roll over %s times");

    /**
     * When a reader exists its value is always used; the stats map is looked up only for metrics
     * without one.
     */
    fun current(progress: DriverProgress): Double = read?.invoke(progress) ?: progress.achievementStats[name] ?: 0.0
}

/**
 * "%,.Nf" with Locale.US groups thousands with commas and uses a dot for decimals on any device:
 * TOTAL_XP 2500000.0 gives "2,500,000 XP", BEST_LAUNCH_G 0.3 gives "0.30 g".
 */
fun formatMetricValue(metric: AchievementMetric, value: Double): String =
    String.format(Locale.US, "%,.${metric.decimals}f", value) + metric.unit
