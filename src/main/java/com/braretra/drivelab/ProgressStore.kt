/*
 * Keeps a driver's lifetime progress in a private SharedPreferences file and turns finished
 * sessions or live deltas into XP and achievement awards. Construction first migrates stored data
 * whose schema or catalog version is older, resetting achievements. Both award paths load the
 * stored totals, add the new amounts, resolve achievements through AchievementCatalog with earlier
 * unlocks kept, then write everything back through saveProgress. The mutating methods are
 * synchronized on the store instance, so one read-add-write cannot interleave with another; load
 * itself is not synchronized.
 */
package com.braretra.drivelab

import android.content.Context
import android.content.SharedPreferences

class ProgressStore(context: Context) {
    private val preferences = context.getSharedPreferences("drivelab_progress", Context.MODE_PRIVATE)

    init {
        // A missing key reads as 1, so a fresh file also takes the reset below; it has nothing to
        // lose.
        val schemaVersion = preferences.getInt("schemaVersion", 1)
        val catalogVersion = preferences.getInt("achievementCatalogVersion", 1)
        if (schemaVersion < SCHEMA_VERSION || catalogVersion < ACHIEVEMENT_CATALOG_VERSION) {
            // The old set is only counted. Taking the max below keeps a second migration from
            // shrinking the count that was saved earlier.
            val legacyAchievements = preferences.getStringSet("achievements", emptySet())?.size ?: 0
            preferences.edit()
                .putInt("schemaVersion", SCHEMA_VERSION)
                .putInt("achievementCatalogVersion", ACHIEVEMENT_CATALOG_VERSION)
                .putInt("legacyAchievementCount", maxOf(preferences.getInt("legacyAchievementCount", 0), legacyAchievements))
                .putStringSet("achievements", emptySet())
                .putString("achievementStats", "{}")
                .putBoolean("needsAchievementRebuild", false)
                .apply()
        }
    }

    @Synchronized
    fun createSessionAward(session: SessionSummary): Pair<DriverProgress, XpAward?> {
        // The id set has no order of its own, so it is put in award order (oldest first) from the
        // stored order; the cap on save then drops the oldest ids.
        val order = preferences.getString("processedSessionOrder", null).orEmpty().split(',')
        // Ids missing from the stored order get index -1 and sort first, so they are the first
        // dropped by the cap. toMutableSet keeps this order and appends the new id last.
        val processed = preferences.getStringSet("processedSessionIds", emptySet()).orEmpty().sortedBy(order::indexOf).toMutableSet()
        // A repeated session id returns the stored progress with a null award and writes nothing,
        // so a session is scored at most once among the ids kept.
        if (!processed.add(session.id)) return Pair(load(), null)

        // Example: 100 mph gives 80, a 0-60 time adds 75, a quarter mile adds 140, and a 110 mph
        // trap adds 38 (38.5 truncated), total 333.
        val speedXp =
            (session.maxSpeedMph * 0.8).toInt().coerceIn(0, 180) +
                (if (session.zeroTo60 != null) 75 else 0) +
                (if (session.quarterMile != null) 140 else 0) +
                ((session.quarterTrapMph ?: 0.0) * 0.35).toInt().coerceAtMost(70)
        // Integer division: a drift score of 5400 gives 300, and the 450 cap is reached at 8100; a
        // 40 degree angle gives 88.
        val driftXp =
            (session.driftScore / 18).coerceIn(0, 450) +
                (session.maxDriftAngleDeg * 2.2).toInt().coerceIn(0, 180)
        // An abuse score of 30 gives 70, and any abuse score above 100 gives 0. The two bonuses
        // need a crash-free run of at least 45 s, and either braking time.
        val controlXp =
            session.shiftScore.coerceIn(0, 100) +
                (100 - session.abuseScore).coerceIn(0, 100) +
                (if (session.crashCount == 0 && session.durationSeconds >= 45.0) 60 else 0) +
                (if (session.sixtyToZeroSeconds != null || session.hundredToZeroSeconds != null) 45 else 0)
        // 600 s and 3000 m give 150 + 25; the caps are reached at 960 s and 26400 m.
        val enduranceXp = (session.durationSeconds / 4.0).toInt().coerceIn(0, 240) + (session.distanceMeters / 120.0).toInt().coerceIn(0, 220)
        val total = speedXp + driftXp + controlXp + enduranceXp

        val current = load()
        // Clean is stricter than the crash-free bonus, because it also needs an abuse score of 25
        // or less.
        val clean = session.crashCount == 0 && session.abuseScore <= 25 && session.durationSeconds >= 45.0
        val next = current.copy(
            totalXp = current.totalXp + total,
            speedXp = current.speedXp + speedXp,
            driftXp = current.driftXp + driftXp,
            controlXp = current.controlXp + controlXp,
            enduranceXp = current.enduranceXp + enduranceXp,
            sessionsCompleted = current.sessionsCompleted + 1,
            totalDistanceMeters = current.totalDistanceMeters + session.distanceMeters.coerceAtLeast(0.0),
            totalDriveSeconds = current.totalDriveSeconds + session.durationSeconds.coerceAtLeast(0.0),
            topSpeedMph = maxOf(current.topSpeedMph, session.maxSpeedMph),
            bestDriftScore = maxOf(current.bestDriftScore, session.driftScore),
            bestDriftAngleDeg = maxOf(current.bestDriftAngleDeg, session.maxDriftAngleDeg),
            cleanSessions = current.cleanSessions + if (clean) 1 else 0,
            totalShifts = current.totalShifts + session.totalShifts.coerceAtLeast(0),
            quarterMileRuns = current.quarterMileRuns + if (session.quarterMile != null) 1 else 0,
            brakeRuns = current.brakeRuns + if (session.sixtyToZeroSeconds != null || session.hundredToZeroSeconds != null) 1 else 0,
            totalCrashes = current.totalCrashes + session.crashCount.coerceAtLeast(0),
        )

        // Earlier unlocks stay held, and only ids not held before are reported as new.
        val unlockedAchievements = AchievementCatalog.resolvedUnlocked(next, current.achievements)
        val newAchievementIds = unlockedAchievements.filterNot(current.achievements::contains)
        val nextProgress = next.copy(achievements = unlockedAchievements)
        // Passing the ids makes saveProgress store them, capped to the newest 200, in the same
        // edit as the totals.
        saveProgress(nextProgress, processed)
        val award = XpAward(total, speedXp, driftXp, controlXp, enduranceXp, newAchievementIds)
        return Pair(nextProgress, award)
    }


    @Synchronized
    fun applyLiveDelta(delta: LiveProgressDelta): Pair<DriverProgress, XpAward?> {
        // An empty delta returns the stored progress unchanged and writes nothing.
        if (!delta.hasChanges) return Pair(load(), null)
        val current = load()
        // The delta's counts are added as given; only distance and seconds are floored at zero
        // here.
        val grown = current.copy(
            totalXp = current.totalXp + delta.totalXp,
            speedXp = current.speedXp + delta.speedXp,
            driftXp = current.driftXp + delta.driftXp,
            controlXp = current.controlXp + delta.controlXp,
            enduranceXp = current.enduranceXp + delta.enduranceXp,
            sessionsCompleted = current.sessionsCompleted + delta.completedDrives,
            totalDistanceMeters = current.totalDistanceMeters + delta.distanceMeters.coerceAtLeast(0.0),
            totalDriveSeconds = current.totalDriveSeconds + delta.driveSeconds.coerceAtLeast(0.0),
            topSpeedMph = maxOf(current.topSpeedMph, delta.topSpeedMph),
            bestDriftScore = maxOf(current.bestDriftScore, delta.bestDriftScore),
            bestDriftAngleDeg = maxOf(current.bestDriftAngleDeg, delta.bestDriftAngleDeg),
            cleanSessions = current.cleanSessions + delta.cleanDrives,
            totalShifts = current.totalShifts + delta.shifts,
            quarterMileRuns = current.quarterMileRuns + delta.quarterMileRuns,
            brakeRuns = current.brakeRuns + delta.brakeRuns,
            totalCrashes = current.totalCrashes + delta.crashes,
            achievementStats = current.achievementStats + delta.achievementStats,
        )
        val unlocked = AchievementCatalog.resolvedUnlocked(grown, current.achievements)
        val achievements = unlocked.filterNot(current.achievements::contains)
        val progress = grown.copy(achievements = unlocked)
        // No ids are passed, so the stored processed sessions stay as they are.
        saveProgress(progress)
        // The award is null when it carries no XP and no new achievements, but the grown progress
        // has already been saved either way.
        val award = XpAward(
            total = delta.totalXp,
            speedXp = delta.speedXp,
            driftXp = delta.driftXp,
            controlXp = delta.controlXp,
            enduranceXp = delta.enduranceXp,
            unlockedAchievements = achievements,
        ).takeIf { it.total > 0 || it.unlockedAchievements.isNotEmpty() }
        return Pair(progress, award)
    }

    @Synchronized
    fun reconcile(sessions: List<SessionSummary>): DriverProgress {
        val current = load()
        val unlocked = AchievementCatalog.resolvedUnlocked(current, current.achievements)
        // It writes only when re-resolving changes the achievement set; otherwise it returns the
        // loaded progress.
        return if (unlocked == current.achievements) current else current.copy(achievements = unlocked).also(::saveProgress)
    }

    @Synchronized
    fun clearAll(): DriverProgress {
        // Clearing also drops the processed session ids, so earlier sessions can be awarded again.
        // The versions are written back so the next construction does not migrate.
        preferences.edit()
            .clear()
            .putInt("schemaVersion", SCHEMA_VERSION)
            .putInt("achievementCatalogVersion", ACHIEVEMENT_CATALOG_VERSION)
            .apply()
        // apply updates the in-memory preferences at once, so a load right after this sees the
        // empty state.
        return DriverProgress()
    }

    /**
     * Each key falls back to a zero or empty default, so an empty file loads as a fresh
     * DriverProgress.
     */
    fun load() = DriverProgress(
        totalXp = preferences.getLong("totalXp", 0L),
        speedXp = preferences.getLong("speedXp", 0L),
        driftXp = preferences.getLong("driftXp", 0L),
        controlXp = preferences.getLong("controlXp", 0L),
        enduranceXp = preferences.getLong("enduranceXp", 0L),
        sessionsCompleted = preferences.getInt("sessionsCompleted", 0),
        totalDistanceMeters = preferences.getStoredDouble("totalDistanceMeters", 0.0),
        totalDriveSeconds = preferences.getStoredDouble("totalDriveSeconds", 0.0),
        topSpeedMph = preferences.getStoredDouble("topSpeedMph", 0.0),
        bestDriftScore = preferences.getInt("bestDriftScore", 0),
        bestDriftAngleDeg = preferences.getStoredDouble("bestDriftAngleDeg", 0.0),
        cleanSessions = preferences.getInt("cleanSessions", 0),
        totalShifts = preferences.getInt("totalShifts", 0),
        quarterMileRuns = preferences.getInt("quarterMileRuns", 0),
        brakeRuns = preferences.getInt("brakeRuns", 0),
        totalCrashes = preferences.getInt("totalCrashes", 0),
        legacyAchievementCount = preferences.getInt("legacyAchievementCount", 0),
        achievementStats = decodeAchievementStats(preferences.getString("achievementStats", null)),
        achievements = preferences.getStringSet("achievements", emptySet()).orEmpty().toSet(),
    )

    /**
     * Every save restamps both versions and clears the rebuild flag. A null id set leaves the
     * stored ids and their order untouched.
     */
    private fun saveProgress(
        progress: DriverProgress,
        processedSessionIds: Set<String>? = null,
    ) {
        preferences.edit()
            .putInt("schemaVersion", SCHEMA_VERSION)
            .putInt("achievementCatalogVersion", ACHIEVEMENT_CATALOG_VERSION)
            .putBoolean("needsAchievementRebuild", false)
            .putLong("totalXp", progress.totalXp)
            .putLong("speedXp", progress.speedXp)
            .putLong("driftXp", progress.driftXp)
            .putLong("controlXp", progress.controlXp)
            .putLong("enduranceXp", progress.enduranceXp)
            .putInt("sessionsCompleted", progress.sessionsCompleted)
            .putStoredDouble("totalDistanceMeters", progress.totalDistanceMeters)
            .putStoredDouble("totalDriveSeconds", progress.totalDriveSeconds)
            .putStoredDouble("topSpeedMph", progress.topSpeedMph)
            .putInt("bestDriftScore", progress.bestDriftScore)
            .putStoredDouble("bestDriftAngleDeg", progress.bestDriftAngleDeg)
            .putInt("cleanSessions", progress.cleanSessions)
            .putInt("totalShifts", progress.totalShifts)
            .putInt("quarterMileRuns", progress.quarterMileRuns)
            .putInt("brakeRuns", progress.brakeRuns)
            .putInt("totalCrashes", progress.totalCrashes)
            .putInt("legacyAchievementCount", progress.legacyAchievementCount)
            .putString("achievementStats", encodeAchievementStats(progress.achievementStats))
            .putStringSet("achievements", progress.achievements)
            .also { editor -> processedSessionIds?.toList()?.takeLast(200)?.let { editor.putStringSet("processedSessionIds", it.toSet()).putString("processedSessionOrder", it.joinToString(",")) } }
            .apply()
    }

    companion object {
        /**
         * Raising either version makes the next construction reset the stored achievements.
         */
        private const val SCHEMA_VERSION = 4
        private const val ACHIEVEMENT_CATALOG_VERSION = 2
    }
}
