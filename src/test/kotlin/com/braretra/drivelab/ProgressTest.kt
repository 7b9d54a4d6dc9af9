/*
 * Checks that driver progress is stored in ProgressStore, that a saved session is awarded XP only
 * once per session id, that live telemetry becomes XP through deltas from LiveProgressTracker, and
 * that clearing resets everything. Each test builds its stores on the Robolectric application
 * context, so a second ProgressStore in the same test reads what the first one wrote. The tracker
 * is synced with the stored progress before any frame arrives, and every delta it lets out is
 * handed to applyLiveDelta in order.
 */
package com.braretra.drivelab

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Driver progress as the view model joins ProgressStore and LiveProgressTracker. */
@RunWith(RobolectricTestRunner::class)
class ProgressTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Duration, distance and peak G are fixed, so the endurance and control XP asserted below
     * depend only on these fixed values plus the speed, crash and abuse arguments.
     */
    private fun session(id: String, maxSpeedMph: Double = 100.0, crashCount: Int = 0, abuseScore: Int = 0) = SessionSummary(
        id = id, startedAtMs = 0L, endedAtMs = 600_000L, durationSeconds = 600.0, maxSpeedMph = maxSpeedMph,
        peakG = 1.0, distanceMeters = 12_000.0, zeroTo60 = null, quarterMile = null, quarterTrapMph = null,
        maxDriftAngleDeg = 0.0, driftScore = 0, abuseScore = abuseScore, crashCount = crashCount,
        sourceAddress = "127.0.0.1", isDemo = false,
    )

    /**
     * Only speed and receive time are set; the tracker sees nothing else from these frames.
     */
    private fun frame(atMs: Long, speedMps: Double) = TelemetryFrame(outGauge = OutGaugeData(speedMps = speedMps, receivedAtMs = atMs))

    /** Feeds frames every 250 ms from startMs for the given seconds and returns the deltas the tracker let out. */
    private fun drive(tracker: LiveProgressTracker, analyzer: AnalyzerState, startMs: Long, seconds: Int, speedMps: Double) =
        (0..seconds * 4).mapNotNull { tracker.update(frame(startMs + it * 250L, speedMps), analyzer) }

    @Test
    fun savedSessionAwardsXpRaisesTheLevelAndSurvivesARestart() {
        val store = ProgressStore(context)
        val (progress, award) = store.createSessionAward(session("s1"))
        // 100 mph: speed 80; abuse 0, shift 100 and clean: control 260; 600 s and 12 km: endurance 250.
        assertEquals(XpAward(590, 80, 0, 260, 250, award!!.unlockedAchievements), award)
        assertEquals(2, progress.level)
        assertTrue("top_speed_1" in award.unlockedAchievements)
        // A new store on the same context loads an equal value, so the award was persisted.
        assertEquals(progress, ProgressStore(context).load())
        // The same session id earns nothing twice.
        assertNull(store.createSessionAward(session("s1")).second)
        // Past 200 ids the oldest is forgotten, and the newest 200 still earn nothing twice.
        (2..201).forEach { store.createSessionAward(session("s$it")) }
        // These are 200 new ids, which pushes s1 out of the remembered set.
        assertTrue((2..201).all { store.createSessionAward(session("s$it")).second == null })
        // s1 was the oldest id and was dropped, so it earns XP again.
        assertNotNull(store.createSessionAward(session("s1")).second)
    }

    @Test
    fun liveDrivingAddsXpThroughTheTracker() {
        val store = ProgressStore(context)
        val tracker = LiveProgressTracker()
        // The tracker needs the stored progress as its starting point before the first frame.
        tracker.sync(store.load(), AnalyzerState())
        // 30 m/s for 12 s, with frames from 1 000 to 13 000 ms.
        val deltas = drive(tracker, AnalyzerState(), 1_000L, 12, 30.0)
        // The first frame is the baseline; then a flush every 5 s.
        assertEquals(2, deltas.size)
        deltas.forEach { store.applyLiveDelta(it) }
        val progress = store.load()
        // The two flushes cover 10 s at 30 m/s, which is 300 m.
        assertEquals(300.0, progress.totalDistanceMeters, 1.0)
        // 300 m gives 3 speed XP, 67 mph adds 13 bands of 3; 250 m gives 1 endurance XP.
        assertEquals(42L, progress.speedXp)
        // 42 speed XP plus 1 endurance XP.
        assertEquals(43L, progress.totalXp)
        assertEquals(67.1, progress.topSpeedMph, 0.1)
    }

    @Test
    fun clearingDriverDataZeroesXpStatsAndAchievements() {
        val store = ProgressStore(context)
        store.createSessionAward(session("s1"))
        val tracker = LiveProgressTracker()
        tracker.sync(store.load(), AnalyzerState())
        // A 2 G dynamics value gives the tracker something to record in achievementStats; 6 s of
        // driving gives exactly one flush.
        drive(tracker, AnalyzerState(dynamics = DynamicsMetrics(maxTotalG = 2.0)), 1_000L, 6, 30.0).forEach { store.applyLiveDelta(it) }
        assertTrue(store.load().achievementStats.isNotEmpty())

        // The tracker is reset with the cleared value, so later deltas build on zero and not on
        // the old totals.
        val cleared = store.clearAll()
        tracker.reset(cleared, AnalyzerState())
        assertEquals(DriverProgress(), cleared)
        assertEquals(DriverProgress(), ProgressStore(context).load())
        // The cleared session id may be awarded again.
        assertNotNull(store.createSessionAward(session("s1")).second)
    }

    @Test
    fun achievementsUnlockPastTheirThresholdAndSecretsStayLockedUntilMet() {
        val store = ProgressStore(context)
        val tracker = LiveProgressTracker()
        tracker.sync(store.load(), AnalyzerState())
        val analyzer = AnalyzerState(drag = DragMetrics(zeroTo60 = 4.0), dynamics = DynamicsMetrics(maxPitchDeg = 74.0))
        // single() requires that exactly one applied delta returned an award.
        val award = drive(tracker, analyzer, 1_000L, 6, 30.0).mapNotNull { store.applyLiveDelta(it).second }.single()
        val defs = AchievementCatalog.definitions.associateBy { it.id }
        // Only achievements with a single route holding a single BEST_ZERO_TO_60 condition are
        // compared, so each one depends on the 4.0 s time alone.
        val zeroTo60 = AchievementCatalog.definitions.filter { it.routes.size == 1 && it.routes[0].size == 1 && it.routes[0][0].metric == AchievementMetric.BEST_ZERO_TO_60 }
        // Lower is better: every 0-60 target at or above 4.0 s is met, none below.
        zeroTo60.forEach { def -> assertEquals(def.routes[0][0].target >= 4.0, def.id in award.unlockedAchievements) }
        val noseDive = AchievementCatalog.definitions.single { it.title == "Nose Dive" }
        assertTrue(noseDive.secret)
        // A pitch of 74° leaves the secret Nose Dive locked.
        assertFalse(noseDive.id in store.load().achievements)

        // This run starts at 10 000 ms, after the first run ended at 7 000 ms, and raises pitch to
        // 80°.
        drive(tracker, analyzer.copy(dynamics = DynamicsMetrics(maxPitchDeg = 80.0)), 10_000L, 6, 30.0).forEach { store.applyLiveDelta(it) }
        val progress = store.load()
        assertTrue(noseDive.id in progress.achievements)
        // Every unlocked id exists in the catalog.
        assertTrue(progress.achievements.all { it in defs })
    }
}
