/*
 * Turns a stream of telemetry frames and analyzer snapshots into batched progress increments:
 * distance, drive time, four kinds of XP, event counts and best values. Each update adds to
 * pending counters and detects events by comparing analyzer values with the baselines kept from
 * the previous frame. Every 5 seconds, or at once when a discrete event occurs, drain packs the
 * counters into a LiveProgressDelta and zeroes them. sync, or reset which calls it, must run
 * before update returns anything, and finish closes any open drive and drains what is left. An
 * AchievementRuntime gets the same inputs, and its snapshot travels in each delta.
 */
package com.braretra.drivelab

import kotlin.math.floor

/**
 * coerceIn throws if min is greater than max, so every call site passes bounds in ascending order.
 */
private fun <T : Comparable<T>> T.clamp(min: T, max: T): T = coerceIn(min, max)

class LiveProgressTracker {
    private val achievementRuntime = AchievementRuntime()

    // Stays false until sync runs, so update returns null for every frame before that.
    private var ready = false
    private var activeDrive = false
    private var lastTimestampMs = 0L
    private var lastFlushMs = 0L
    // Holds the time the current idle stretch began during an active drive, and is null while the
    // car is engaged.
    private var stoppedSinceMs: Long? = null
    private var currentDriveSeconds = 0.0

    private var topSpeedMph = 0.0
    private var bestDriftScore = 0
    private var bestDriftAngleDeg = 0.0
    // Top speed measured in 5 mph bands; every band above this one earns 3 speed XP.
    private var previousTopSpeedBucket = 0

    // These baselines make each analyzer event count once, on the frame where its value changes.
    private var lastShiftCount = 0
    private var lastDriftScore = 0
    private var lastQuarterPresent = false
    private var lastBrake60Present = false
    private var lastBrake100Present = false
    private var lastCrashId: String? = null

    // Remainders carry partial progress toward the next XP unit across frames and drains, so
    // fractions are never lost.
    private var speedDistanceRemainder = 0.0
    private var enduranceDistanceRemainder = 0.0
    private var enduranceTimeRemainder = 0.0
    private var driftScoreRemainder = 0

    // Counts gathered since the last drain, zeroed by clearPendingIncrements.
    private var pendingDistanceMeters = 0.0
    private var pendingDriveSeconds = 0.0
    private var pendingSpeedXp = 0
    private var pendingDriftXp = 0
    private var pendingControlXp = 0
    private var pendingEnduranceXp = 0
    private var pendingCompletedDrives = 0
    private var pendingCleanDrives = 0
    private var pendingShifts = 0
    private var pendingQuarterRuns = 0
    private var pendingBrakeRuns = 0
    private var pendingCrashes = 0

    private var driveHadCrash = false
    // The abuse score when the drive started, and the largest rise above it seen during the drive.
    private var driveStartAbuse = 0
    private var driveAbuseDelta = 0

    // Zeroing lastTimestampMs makes the next update only record baselines; the best values come
    // from progress through sync.
    fun reset(
        progress: DriverProgress = DriverProgress(),
        analyzer: AnalyzerState = AnalyzerState(),
    ) {
        lastTimestampMs = 0L
        lastFlushMs = 0L
        stoppedSinceMs = null
        currentDriveSeconds = 0.0
        speedDistanceRemainder = 0.0
        enduranceDistanceRemainder = 0.0
        enduranceTimeRemainder = 0.0
        driftScoreRemainder = 0
        activeDrive = false
        driveHadCrash = false
        driveStartAbuse = 0
        driveAbuseDelta = 0
        clearPendingIncrements()
        sync(progress, analyzer)
    }

    // Copies the current analyzer values as baselines so results already present are not counted
    // again; a top speed of 62 mph gives bucket 12.
    fun sync(
        progress: DriverProgress,
        analyzer: AnalyzerState,
    ) {
        lastShiftCount = analyzer.shift.totalShifts
        lastDriftScore = analyzer.drift.score
        lastQuarterPresent = analyzer.drag.quarterMile != null
        lastBrake60Present = analyzer.brake.sixtyToZeroSeconds != null
        lastBrake100Present = analyzer.brake.hundredToZeroSeconds != null
        lastCrashId = analyzer.latestCrash?.id
        topSpeedMph = progress.topSpeedMph
        bestDriftScore = progress.bestDriftScore
        bestDriftAngleDeg = progress.bestDriftAngleDeg
        previousTopSpeedBucket = floor(progress.topSpeedMph / 5.0).toInt()
        achievementRuntime.sync(progress, analyzer)
        ready = true
    }

    fun update(
        frame: TelemetryFrame,
        analyzer: AnalyzerState,
        targetRpm: Int = 7000,
    ): LiveProgressDelta? {
        if (!ready) return null

        // Uses the later of the two receive stamps, or the wall clock when both are missing or not
        // positive.
        val telemetryMs =
            maxOf(
                frame.outGauge?.receivedAtMs ?: 0L,
                frame.motion?.receivedAtMs ?: 0L,
            ).takeIf { it > 0L } ?: System.currentTimeMillis()

        // The first frame has no earlier interval, so it only sets the time and event baselines.
        if (lastTimestampMs == 0L) {
            lastTimestampMs = telemetryMs
            lastFlushMs = telemetryMs
            updateEventBaselines(analyzer)
            return null
        }

        // A backwards clock gives 0, and a 3 second gap adds only 0.5 seconds of distance and
        // time.
        val deltaSeconds = ((telemetryMs - lastTimestampMs).coerceAtLeast(0L) / 1000.0).clamp(0.0, 0.5)
        lastTimestampMs = telemetryMs

        // Engaged means above 2 mph or throttle above 0.12; otherwise the idle timer runs.
        val isEngaged = frame.speedMph > 2.0 || (frame.outGauge?.throttle ?: 0.0) > 0.12
        if (!isEngaged) {
            if (activeDrive) {
                // The first idle frame stores its own time; later idle frames reuse it.
                val stoppedAt = stoppedSinceMs ?: telemetryMs.also { stoppedSinceMs = it }
                // A drive ends after 8 seconds without movement or throttle.
                if (telemetryMs - stoppedAt >= 8000L) {
                    finishDrive(analyzer)
                }
            }
        } else {
            if (!activeDrive) {
                activeDrive = true
                driveHadCrash = false
                driveStartAbuse = analyzer.engine.abuseScore
                driveAbuseDelta = 0
            }
            stoppedSinceMs = null

            if (deltaSeconds > 0) {
                val distanceDelta = (frame.speedMps * deltaSeconds).coerceAtLeast(0.0)
                pendingDistanceMeters += distanceDelta
                pendingDriveSeconds += deltaSeconds
                currentDriveSeconds += deltaSeconds

                speedDistanceRemainder += distanceDelta
                // Example: a remainder of 95 m plus 210 m gives 305 m, which adds 3 XP and leaves
                // 5 m.
                while (speedDistanceRemainder >= 100.0) {
                    pendingSpeedXp += 1
                    speedDistanceRemainder -= 100.0
                }

                enduranceDistanceRemainder += distanceDelta
                while (enduranceDistanceRemainder >= 250.0) {
                    pendingEnduranceXp += 1
                    enduranceDistanceRemainder -= 250.0
                }

                enduranceTimeRemainder += deltaSeconds
                // Endurance XP comes from both distance (per 250 m) and time (per 15 s).
                while (enduranceTimeRemainder >= 15.0) {
                    pendingEnduranceXp += 1
                    enduranceTimeRemainder -= 15.0
                }
            }
        }

        // Runs even when not engaged, so coasting speed still counts; rising from 62 to 71 mph
        // moves bucket 12 to 14 and adds 6 XP.
        topSpeedMph = maxOf(topSpeedMph, frame.speedMph)
        val currentSpeedBucket = floor(topSpeedMph / 5.0).toInt()
        if (currentSpeedBucket > previousTopSpeedBucket) {
            pendingSpeedXp += ((currentSpeedBucket - previousTopSpeedBucket) * 3)
            previousTopSpeedBucket = currentSpeedBucket
        }

        // A falling shift total adds nothing. XP per shift is the score clamped to 20..100 divided
        // by 20, so a score of 87 gives 4.
        val shiftDelta = (analyzer.shift.totalShifts - lastShiftCount).coerceAtLeast(0)
        if (shiftDelta > 0) {
            pendingShifts += shiftDelta
            pendingControlXp += shiftDelta * (analyzer.shift.score.clamp(20, 100) / 20).coerceAtLeast(1)
        }
        lastShiftCount = analyzer.shift.totalShifts

        // A lower score than before means the drift score restarted, so the whole score counts.
        val driftDelta = analyzer.drift.score.let { if (it >= lastDriftScore) it - lastDriftScore else it }
        if (driftDelta > 0) {
            driftScoreRemainder += driftDelta
            // Every 250 drift points earn 1 drift XP.
            while (driftScoreRemainder >= 250) {
                pendingDriftXp += 1
                driftScoreRemainder -= 250
            }
        }
        lastDriftScore = analyzer.drift.score
        bestDriftScore = maxOf(bestDriftScore, analyzer.drift.score)
        bestDriftAngleDeg = maxOf(bestDriftAngleDeg, analyzer.drift.maxAngleDeg)

        val quarterPresent = analyzer.drag.quarterMile != null
        // Counts only when a quarter-mile result appears where there was none; it adds 50 speed
        // XP.
        if (quarterPresent && !lastQuarterPresent) {
            pendingQuarterRuns += 1
            pendingSpeedXp += 50
        }
        lastQuarterPresent = quarterPresent

        val brake60Present = analyzer.brake.sixtyToZeroSeconds != null
        val brake100Present = analyzer.brake.hundredToZeroSeconds != null
        // When both braking results appear on the same frame, this counts one run.
        if ((brake60Present && !lastBrake60Present) || (brake100Present && !lastBrake100Present)) {
            pendingBrakeRuns += 1
            pendingControlXp += 20
        }
        lastBrake60Present = brake60Present
        lastBrake100Present = brake100Present

        val crashId = analyzer.latestCrash?.id
        // A new non-null crash id counts one crash and marks the drive as not clean.
        if (crashId != null && crashId != lastCrashId) {
            pendingCrashes += 1
            driveHadCrash = true
        }
        lastCrashId = crashId

        // Keeps the peak rise, so a later drop in abuse score does not restore a clean drive.
        driveAbuseDelta = maxOf(driveAbuseDelta, (analyzer.engine.abuseScore - driveStartAbuse).coerceAtLeast(0))
        achievementRuntime.update(frame, analyzer, deltaSeconds, targetRpm, activeDrive)

        // Discrete events force a drain now; otherwise the 5 second interval decides.
        val shouldFlush =
            pendingShifts > 0 ||
                pendingQuarterRuns > 0 ||
                pendingBrakeRuns > 0 ||
                pendingCrashes > 0 ||
                pendingCompletedDrives > 0

        if (telemetryMs - lastFlushMs < 5000L && !shouldFlush) {
            return null
        }

        return drain(telemetryMs)
    }

    // Uses the wall clock rather than telemetry time, which also becomes lastFlushMs.
    fun finish(analyzer: AnalyzerState): LiveProgressDelta? {
        if (activeDrive) {
            finishDrive(analyzer)
        }
        return drain(System.currentTimeMillis())
    }

    // Each drive adds 10 endurance XP. It is clean, adding 30 control XP, only with no crash, an
    // abuse rise of at most 15 and at least 20 seconds engaged.
    private fun finishDrive(analyzer: AnalyzerState) {
        if (!activeDrive) return
        achievementRuntime.finishDrive(analyzer)
        activeDrive = false
        stoppedSinceMs = null
        pendingCompletedDrives += 1
        pendingEnduranceXp += 10
        if (!driveHadCrash && driveAbuseDelta <= 15 && currentDriveSeconds >= 20) {
            pendingCleanDrives += 1
            pendingControlXp += 30
        }
        driveHadCrash = false
        driveStartAbuse = analyzer.engine.abuseScore
        driveAbuseDelta = 0
        currentDriveSeconds = 0.0
    }

    private fun updateEventBaselines(analyzer: AnalyzerState) {
        lastShiftCount = analyzer.shift.totalShifts
        lastDriftScore = analyzer.drift.score
        lastQuarterPresent = analyzer.drag.quarterMile != null
        lastBrake60Present = analyzer.brake.sixtyToZeroSeconds != null
        lastBrake100Present = analyzer.brake.hundredToZeroSeconds != null
        lastCrashId = analyzer.latestCrash?.id
    }

    // The best values are absolute, not increments. Counters and lastFlushMs are reset even when
    // hasChanges rejects the delta and null is returned.
    private fun drain(telemetryMs: Long): LiveProgressDelta? {
        val delta =
            LiveProgressDelta(
                distanceMeters = pendingDistanceMeters,
                driveSeconds = pendingDriveSeconds,
                speedXp = pendingSpeedXp,
                driftXp = pendingDriftXp,
                controlXp = pendingControlXp,
                enduranceXp = pendingEnduranceXp,
                topSpeedMph = topSpeedMph,
                bestDriftScore = bestDriftScore,
                bestDriftAngleDeg = bestDriftAngleDeg,
                completedDrives = pendingCompletedDrives,
                cleanDrives = pendingCleanDrives,
                shifts = pendingShifts,
                quarterMileRuns = pendingQuarterRuns,
                brakeRuns = pendingBrakeRuns,
                crashes = pendingCrashes,
                achievementStats = achievementRuntime.snapshot(),
            )
        clearPendingIncrements()
        lastFlushMs = telemetryMs
        return delta.takeIf(LiveProgressDelta::hasChanges)
    }

    private fun clearPendingIncrements() {
        pendingDistanceMeters = 0.0
        pendingDriveSeconds = 0.0
        pendingSpeedXp = 0
        pendingDriftXp = 0
        pendingControlXp = 0
        pendingEnduranceXp = 0
        pendingCompletedDrives = 0
        pendingCleanDrives = 0
        pendingShifts = 0
        pendingQuarterRuns = 0
        pendingBrakeRuns = 0
        pendingCrashes = 0
    }
}
