/*
 * Turns per-frame analyzer readings into lasting achievement stats: best times keep the smallest
 * positive value, peaks keep the largest, and counts add only what is new since the previous
 * frame. sync must run before update, loading stored stats and taking the current perfect-shift
 * count and latest crash as baselines so totals already in the analyzer are not counted twice.
 * update then runs every frame, finishDrive restarts the drive clock, and snapshot hands out a
 * copy of the map.
 */
package com.braretra.drivelab

/**
 * Keeps the achievement stats that DriverProgress has no field for (best times, peaks and live
 * counts), keyed by AchievementMetric name. LiveProgressTracker feeds it every frame and sends the
 * whole map with each delta, so ProgressStore can store it as it is.
 */
internal class AchievementRuntime {
    /**
     * Keys are AchievementMetric names; values are in the units AchievementMetric formats them in.
     */
    private val stats = LinkedHashMap<String, Double>()
    /**
     * The perfect-shift count seen last frame; only the increase over it is added.
     */
    private var lastPerfectShifts = 0
    private var lastCrashId: String? = null
    /**
     * Length of the current drive in seconds, summed from frame deltas while a drive is active.
     */
    private var driveSeconds = 0.0

    fun sync(progress: DriverProgress, analyzer: AnalyzerState) {
        // The map is replaced, not merged, so it mirrors the stored stats exactly.
        stats.clear()
        stats.putAll(progress.achievementStats)
        lastPerfectShifts = analyzer.shift.perfectShifts
        lastCrashId = analyzer.latestCrash?.id
        driveSeconds = 0.0
    }

    fun update(
        frame: TelemetryFrame,
        analyzer: AnalyzerState,
        deltaSeconds: Double,
        targetRpm: Int,
        activeDrive: Boolean,
    ) {
        lowest(AchievementMetric.BEST_ZERO_TO_60, analyzer.drag.zeroTo60)
        lowest(AchievementMetric.BEST_QUARTER_MILE, analyzer.drag.quarterMile)
        // A missing trap speed is passed as 0, which highest never stores.
        highest(AchievementMetric.BEST_QUARTER_TRAP, analyzer.drag.quarterTrapMph ?: 0.0)
        highest(AchievementMetric.BEST_LAUNCH_G, analyzer.drag.launchG)
        lowest(AchievementMetric.BEST_SHIFT_MS, analyzer.shift.bestShiftMs?.toDouble())
        // A lower count than before means the shift coach was reset, so the whole count is new.
        val perfectShifts = analyzer.shift.perfectShifts
        // Example: 5 last frame and 8 now adds 3; after a reset to 2, all 2 are added.
        add(AchievementMetric.PERFECT_SHIFTS, (if (perfectShifts >= lastPerfectShifts) perfectShifts - lastPerfectShifts else perfectShifts).toDouble())
        lastPerfectShifts = perfectShifts
        highest(AchievementMetric.LONGEST_DRIFT, analyzer.drift.durationSeconds)
        highest(AchievementMetric.BEST_DRIFT_COMBO, analyzer.drift.combo.toDouble())
        lowest(AchievementMetric.BEST_SIXTY_TO_ZERO, analyzer.brake.sixtyToZeroSeconds)
        lowest(AchievementMetric.BEST_HUNDRED_TO_ZERO, analyzer.brake.hundredToZeroSeconds)
        highest(AchievementMetric.PEAK_BRAKING_G, analyzer.dynamics.maxBrakingG)
        highest(AchievementMetric.PEAK_TOTAL_G, analyzer.dynamics.maxTotalG)
        highest(AchievementMetric.PEAK_LATERAL_G, analyzer.dynamics.maxLateralG)
        highest(AchievementMetric.MAX_ROLL, analyzer.dynamics.maxRollDeg)
        highest(AchievementMetric.MAX_PITCH, analyzer.dynamics.maxPitchDeg)
        highest(AchievementMetric.MAX_YAW_RATE, analyzer.dynamics.maxYawRateDegPerSec)
        // The current frame's rpm is included, so the stat is at least the live reading.
        highest(AchievementMetric.MAX_RPM, maxOf(analyzer.engine.maxRpm, frame.outGauge?.rpm ?: 0.0))
        highest(AchievementMetric.MAX_ENGINE_TEMP, analyzer.engine.maxEngineTempC)
        highest(AchievementMetric.MAX_OIL_TEMP, analyzer.engine.maxOilTempC)

        if (activeDrive) {
            driveSeconds += deltaSeconds
            // Stored in minutes: 90 s of driving records 1.5.
            highest(AchievementMetric.LONGEST_DRIVE, driveSeconds / 60.0)
            // Without an OutGauge packet the rpm counts as 0, so no redline time is added.
            if ((frame.outGauge?.rpm ?: 0.0) >= targetRpm) add(AchievementMetric.REDLINE_TIME, deltaSeconds)
        }

        // As in LiveProgressTracker, a crash counts once, when the latest crash id changes.
        val crash = analyzer.latestCrash
        if (crash != null && crash.id != lastCrashId) {
            highest(AchievementMetric.HARDEST_CRASH_G, crash.peakG)
            highest(AchievementMetric.FASTEST_CRASH, crash.speedBeforeMph)
            add(AchievementMetric.ROLLOVERS, crash.rolloverCount.toDouble())
        }
        // Updated every frame, to null too, so the next frame compares against whatever crash the
        // analyzer held last.
        lastCrashId = crash?.id
    }

    /** The longest drive is already kept while driving; the next drive starts from zero. */
    fun finishDrive(analyzer: AnalyzerState) {
        driveSeconds = 0.0
    }

    fun snapshot(): Map<String, Double> = stats.toMap()

    private fun highest(metric: AchievementMetric, value: Double) {
        // A missing stat compares as 0, so zero or negative readings are never stored.
        if (value > (stats[metric.name] ?: 0.0)) stats[metric.name] = value
    }

    /** Zero or null is no result; any result beats a missing stat. */
    private fun lowest(metric: AchievementMetric, value: Double?) {
        if (value == null || value <= 0.0) return
        val best = stats[metric.name]
        if (best == null || value < best) stats[metric.name] = value
    }

    private fun add(metric: AchievementMetric, amount: Double) {
        // Non-positive amounts are ignored, so counts never go down.
        if (amount > 0.0) stats[metric.name] = (stats[metric.name] ?: 0.0) + amount
    }
}
