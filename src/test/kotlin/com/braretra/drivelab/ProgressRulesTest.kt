/*
 * Checks progress rules as computations on DriverProgress, AchievementCondition and
 * AchievementCatalog, as well as the stateful ProgressStore and LiveProgressTracker. The expected
 * numbers are worked out in the comments beside them. ProgressStore runs against a fresh
 * Robolectric context, so its preferences start empty unless a test writes them. The
 * catalog-upgrade test does write them, with raw keys.
 */
package com.braretra.drivelab

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The level, award and unlock rules under driver progress. */
@RunWith(RobolectricTestRunner::class)
class ProgressRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun levelsGrowQuadraticallyWithTheLevelSize() {
        // A level starts at 250 × (level − 1)² XP: level 2 at 250, level 3 at 1000, level 4 at
        // 2250.
        assertEquals(1, DriverProgress(totalXp = 249).level)
        assertEquals(2, DriverProgress(totalXp = 250).level)
        assertEquals(3, DriverProgress(totalXp = 1_000).level)
        // 1375 lies in level 3: it is 375 past the 1000 start, with 2250 − 1000 = 1250 to the next
        // level, so progress is 375 / 1250 = 0.3.
        val progress = DriverProgress(totalXp = 1_375)
        assertEquals(375L, progress.currentLevelXp)
        assertEquals(1_250L, progress.nextLevelXp)
        assertEquals(0.3, progress.levelProgress, 1e-9)
        // Half of Long.MAX_VALUE still yields level 99, the top the test expects.
        assertEquals(99, DriverProgress(totalXp = Long.MAX_VALUE / 2).level)
    }

    @Test
    fun sessionAwardCapsItsPartsAndCountsOnlyCleanSessions() {
        // Every input is set far past any cap so that each award part shows its ceiling;
        // crashCount 1 removes the clean bonus.
        val session = SessionSummary(
            id = "s", startedAtMs = 0L, endedAtMs = 0L, durationSeconds = 40.0, maxSpeedMph = 400.0, peakG = 1.0,
            distanceMeters = 100_000.0, zeroTo60 = 3.0, quarterMile = 11.0, quarterTrapMph = 400.0, sixtyToZeroSeconds = 2.5,
            maxDriftAngleDeg = 200.0, driftScore = 20_000, abuseScore = 30, crashCount = 1, sourceAddress = "", isDemo = false,
        )
        val (progress, award) = ProgressStore(context).createSessionAward(session)
        // Speed 180 + 75 + 140 + 70; drift 450 + 180; control 100 + 70 + no clean bonus + 45; endurance 10 + 220.
        assertEquals(listOf(465, 630, 215, 230), listOf(award!!.speedXp, award.driftXp, award.controlXp, award.enduranceXp))
        // 465 + 630 + 215 + 230 = 1540.
        assertEquals(1_540, award.total)
        // One crash makes the session unclean, and the quarter-mile and 60-to-0 times each count
        // one run.
        assertEquals(listOf(0, 1, 1, 1), listOf(progress.cleanSessions, progress.totalCrashes, progress.quarterMileRuns, progress.brakeRuns))
    }

    @Test
    fun conditionsCompareByDirectionAndAnyRouteUnlocks() {
        val fast = AchievementCondition(AchievementMetric.BEST_ZERO_TO_60, 4.0)
        // BEST_ZERO_TO_60 is lower-is-better, so the condition defaults to AT_MOST.
        assertEquals(AchievementComparison.AT_MOST, fast.comparison)
        // Nothing recorded (0) never meets a lower-is-better target.
        assertFalse(fast.isMet(DriverProgress()))
        val slow = DriverProgress(achievementStats = mapOf("BEST_ZERO_TO_60" to 5.0))
        assertFalse(fast.isMet(slow))
        // The fraction for an AT_MOST condition is target over value: 4.0 / 5.0 = 0.8.
        assertEquals(0.8, fast.fraction(slow), 1e-9)
        // Progress text shows value and target to two decimals, joined by the comparison sign.
        assertEquals("5.00 s ≤ 4.00 s", fast.progressText(slow))
        assertTrue(fast.isMet(DriverProgress(achievementStats = mapOf("BEST_ZERO_TO_60" to 3.9))))

        val upsideDown = AchievementCatalog.definitions.single { it.title == "Upside Down" }
        // Upside Down unlocks through any one of its routes: three rollovers meet one route, while
        // two rollovers with a 90° roll meet none.
        assertTrue(upsideDown.unlocked(DriverProgress(achievementStats = mapOf("ROLLOVERS" to 3.0))))
        assertFalse(upsideDown.unlocked(DriverProgress(achievementStats = mapOf("ROLLOVERS" to 2.0, "MAX_ROLL" to 90.0))))
        // Held ids stay unlocked even when the progress no longer meets them.
        assertTrue("top_speed_1" in AchievementCatalog.resolvedUnlocked(DriverProgress(), setOf("top_speed_1")))
    }

    @Test
    fun catalogHoldsThe1001DistinctChallengesWithHarderTiers() {
        val defs = AchievementCatalog.definitions
        assertEquals(1_001, defs.size)
        // Ids and titles must both be unique across the whole catalog.
        assertEquals(1_001, defs.map { it.id }.toSet().size)
        assertEquals(1_001, defs.map { it.title }.toSet().size)
        assertEquals(8, defs.count { it.secret })
        // Single-condition, non-secret challenges are grouped by metric into ladders. Each
        // ladder's targets must strictly harden in catalog order, descending when lower is better,
        // and the ladder must run from COMMON to LEGENDARY.
        defs.filter { it.routes.size == 1 && it.routes[0].size == 1 && !it.secret }.groupBy { it.routes[0][0].metric }.forEach { (metric, ladder) ->
            val targets = ladder.map { it.routes[0][0].target }
            assertEquals(metric.name, if (metric.lowerIsBetter) targets.sortedDescending() else targets.sorted(), targets)
            assertEquals(metric.name, targets.size, targets.toSet().size)
            assertEquals(AchievementRarity.COMMON, ladder.first().rarity)
            assertEquals(AchievementRarity.LEGENDARY, ladder.last().rarity)
        }
    }

    @Test
    fun trackerWaitsForSyncAndEndsADriveAfterEightStillSeconds() {
        val tracker = LiveProgressTracker()
        val moving = TelemetryFrame(outGauge = OutGaugeData(speedMps = 20.0, receivedAtMs = 1_000L))
        // Before sync, update returns null even for a moving frame.
        assertNull(tracker.update(moving, AnalyzerState()))

        tracker.sync(DriverProgress(topSpeedMph = 100.0), AnalyzerState())
        // 201 frames, 250 ms apart. Steps 0–100 move at 20 m/s for 25 s, covering 500 m. Steps
        // 101–200 stand still for 25 s, more than the eight seconds that end a drive.
        val deltas = (0..200).mapNotNull { step ->
            val speed = if (step <= 100) 20.0 else 0.0
            tracker.update(TelemetryFrame(outGauge = OutGaugeData(speedMps = speed, receivedAtMs = 1_000L + step * 250L)), AnalyzerState())
        }
        // 25 s of driving, then 8 s still end the drive once, and clean.
        assertEquals(1, deltas.sumOf { it.completedDrives })
        assertEquals(1, deltas.sumOf { it.cleanDrives })
        // No XP for a top speed below the synced best: only 5 speed XP for 500 m.
        assertEquals(5, deltas.sumOf { it.speedXp })
    }

    @Test
    fun aCatalogUpgradeKeepsTheLegacyCountAndReconcileRebuildsTheUnlocks() {
        // Writes an older schema version and catalog version by hand, storing topSpeedMph as the
        // raw bits of a Double.
        context.getSharedPreferences("drivelab_progress", Context.MODE_PRIVATE).edit()
            .putInt("schemaVersion", 4).putInt("achievementCatalogVersion", 1)
            .putStringSet("achievements", setOf("old1", "old2", "old3"))
            .putLong("topSpeedMph", 35.0.toBits())
            .commit()
        val store = ProgressStore(context)
        // The three old ids survive only as a count; the achievement set itself starts empty.
        assertEquals(3, store.load().legacyAchievementCount)
        assertTrue(store.load().achievements.isEmpty())
        // reconcile rebuilds unlocks from the stats: 35 mph meets exactly the first two top-speed
        // tiers.
        assertEquals(setOf("top_speed_1", "top_speed_2"), store.reconcile(emptyList()).achievements)
    }
}
