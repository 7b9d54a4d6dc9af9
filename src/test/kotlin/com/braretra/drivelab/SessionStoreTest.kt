/*
 * Records sessions and crashes through TelemetryAnalyzer, saves them with SessionStore, and checks
 * the order (newest first), the caps, deleting and clearing. It also checks that unreadable or
 * incomplete entries in the sessions file are skipped. The store writes to the Robolectric files
 * directory shared by the whole test class.
 */
package com.braretra.drivelab

import com.braretra.drivelab.TelemetryPackets.drive
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = SessionStore(context)

    /**
     * The summary arrives through onSessionCompleted when stopSession is called.
     */
    private fun recordSession(): SessionSummary {
        var finished: SessionSummary? = null
        val analyzer = TelemetryAnalyzer(onCrashCompleted = {}, onSessionCompleted = { finished = it })
        analyzer.startSession(1_000L)
        // 40 frames 100 ms apart, at speeds from 1 to 40 m/s, so the top speed is 40 m/s.
        for (i in 1..40) analyzer.update(drive(1_000L + i * 100L, speed = i.toDouble(), throttle = 0.8))
        analyzer.stopSession(5_000L)
        return finished!!
    }

    @Test
    fun aRecordedSessionIsSavedWithItsTraceNewestFirstCappedDeletedAndCleared() {
        val session = recordSession()
        assertEquals(14, session.samples.size)
        assertEquals(40.0 * 2.2369362921, session.maxSpeedMph, 1e-9)
        store.saveSession(session)
        assertEquals(session, store.loadSessions().single())

        // 60 copies with ids s0 to s59. The original falls out, so the store keeps 60 sessions.
        repeat(60) { store.saveSession(session.copy(id = "s$it", samples = emptyList())) }
        val sessions = store.loadSessions()
        assertEquals(60, sessions.size)
        assertEquals(listOf("s59", "s58"), sessions.take(2).map { it.id })
        assertTrue(sessions.none { it.id == session.id })
        store.deleteSession("s59")
        assertEquals(listOf("s58", "s57"), store.loadSessions().take(2).map { it.id })
        store.clearSessions()
        assertTrue(store.loadSessions().isEmpty())
    }

    @Test
    fun aCrashCapturedByTheAnalyzerIsSavedNewestFirstCappedAndDeleted() {
        val crashes = mutableListOf<CrashIncident>()
        val analyzer = TelemetryAnalyzer(onCrashCompleted = { crashes += it }, onSessionCompleted = {})
        // t moves forward before each update, and the frame helper reads it when it runs.
        var t = 1_000_000L
        fun frame(speed: Double, accX: Double = 0.0, rollDeg: Double = 0.0) = TelemetryFrame(
            outGauge = OutGaugeData(gearRaw = 4, speedMps = speed, throttle = 0.7, receivedAtMs = t),
            motion = MotionData(velX = speed, accX = accX, rollRad = Math.toRadians(rollDeg), receivedAtMs = t),
        )
        // 100 frames at 25 m/s over 2 s set up the state before the crash.
        repeat(100) { t += 20; analyzer.update(frame(25.0)) }
        t += 20
        // A jolt of −80 m/s², which gives a peak of 80 / 9.80665 G.
        analyzer.update(frame(25.0, accX = -80.0))
        // Two rolls past 100°, and a second jolt inside the open capture, over 10.5 s.
        for (k in 1..210) {
            t += 50
            // Two separate stretches past 100° with level driving between them count as two
            // rollovers.
            val roll = if (k in 10..20 || k in 30..40) 120.0 else 0.0
            // The second jolt, −70 m/s² at k = 100, is smaller, so the peak stays at 80.
            analyzer.update(frame(0.0, accX = if (k == 100) -70.0 else 0.0, rollDeg = roll))
        }
        val crash = crashes.single()
        assertEquals(80.0 / 9.80665, crash.peakG, 1e-9)
        assertEquals(25.0 * 2.2369362921, crash.speedBeforeMph, 1e-9)
        assertEquals("3", crash.gearBefore)
        assertEquals(2, crash.rolloverCount)
        assertEquals(crash, analyzer.state.value.latestCrash)

        store.saveCrash(crash)
        assertEquals(crash, store.loadCrashes().single())
        // 26 crashes are saved in all, and only the newest 25 are kept.
        repeat(25) { store.saveCrash(crash.copy(id = "c$it")) }
        assertEquals(25, store.loadCrashes().size)
        assertEquals("c24", store.loadCrashes().first().id)
        store.deleteCrash("c24")
        assertEquals(listOf("c23", "c22"), store.loadCrashes().take(2).map { it.id })
    }

    @Test
    fun unreadableFilesAndIncompleteEntriesAreSkipped() {
        val session = recordSession()
        store.saveSession(session)
        val file = File(context.filesDir, "sessions.json")
        // Appends an entry that has only an id, and a bare number; both are skipped on load.
        file.writeText(JSONArray(file.readText()).put(JSONObject().put("id", "broken")).put(5).toString())
        assertEquals(listOf(session.id), store.loadSessions().map { it.id })
        // An unreadable file loads as empty, and the next save replaces it.
        file.writeText("{not json")
        assertTrue(store.loadSessions().isEmpty())
        store.saveSession(session)
        assertEquals(listOf(session.id), store.loadSessions().map { it.id })
    }
}
