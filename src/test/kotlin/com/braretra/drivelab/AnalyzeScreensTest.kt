/*
 * Drives the real MainActivity under Robolectric and checks the Labs and Analyze screens by the
 * texts they show and by the DriveLabViewModel state behind them. Each test calls start(), which
 * resets the shared view-model factory, launches the activity and gets past onboarding. tap and
 * awaitText read the screen only after texts() has forced a layout pass, and tearDown destroys the
 * activity and drains the looper. Free-edition content is opened by calling startLicenseDemo.
 * Saved sessions and crashes are written through SessionStore before start, so the view model
 * finds them when it loads.
 */
package com.braretra.drivelab

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View.MeasureSpec
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModelProvider
import com.braretra.drivelab.stubs.AndroidKeyStoreStandIn
import com.braretra.drivelab.stubs.GameStandIn
import com.braretra.drivelab.stubs.LicenseServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress

/** The Labs and Analyze screens worked as a person would, over the view model the app creates. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h12000dp")
class AnalyzeScreensTest {
    /**
     * A getter, read on each use, so it always returns the application of the test that is
     * running.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var viewModel: DriveLabViewModel

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        LicenseServerStandIn.install()
    }

    @After
    fun tearDown() {
        // Destroying the activity clears the view model, which closes its UDP listeners. The main
        // looper is then drained: Compose's frame dispatcher outlives the test, and a dispatch left
        // queued would keep later tests from recomposing.
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
    }

    /** Starts the app as a person does and gets past the first-run screen. */
    private fun start() {
        // The shared default view-model factory keeps the application of the first test that
        // used it; a fresh one gives this test's view model this test's files.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // setup() runs the activity through create, start and resume, so the first-run screen is
        // composed before the tap.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // The activity is the view-model store, so this returns the same instance its screens use.
        viewModel = ViewModelProvider(activity)[DriveLabViewModel::class.java]
        tap("START DRIVELAB")
    }

    /**
     * The texts on screen after a layout pass. Robolectric draws no frames, so Compose does not lay
     * out a changed list by itself, and a list composes its new items while it lays out.
     */
    private fun texts(): List<String> {
        ShadowLooper.idleMainLooper()
        // Each root is measured at its current size with EXACTLY specs and laid out at its current
        // bounds. No size changes, but Compose must place the content again, and so composes any
        // list items added since the last pass.
        ScreenText.roots(activity.window.decorView).map { it.view }.forEach { view ->
            view.forceLayout()
            view.measure(MeasureSpec.makeMeasureSpec(view.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(view.height, MeasureSpec.EXACTLY))
            view.layout(view.left, view.top, view.right, view.bottom)
        }
        return ComposeTaps.texts(activity)
    }

    /** Waits up to ten seconds for background work to put [text] on screen. */
    private fun awaitText(text: String) {
        // Wall-clock time is used because the awaited work runs on real threads. Each round drains
        // the looper and lays out again through texts(), and on timeout the message lists what is
        // shown.
        val deadline = System.currentTimeMillis() + 10_000
        while (text !in texts()) {
            check(System.currentTimeMillis() < deadline) { "\"$text\" never appeared; the screen shows ${texts()}" }
            Thread.sleep(20)
        }
    }

    private fun tap(label: String) {
        // Lays out first, so a label that appears only after pending work or a layout pass can
        // still be found.
        texts()
        ComposeTaps.tap(activity, label)
    }

    /**
     * Every figure is filled, so each Analyze row has a value. The helper's sessions differ only
     * in id, start time and top speed.
     */
    private fun session(id: String, startedAtMs: Long, maxSpeedMph: Double) = SessionSummary(
        id = id, startedAtMs = startedAtMs, endedAtMs = startedAtMs + 60_000, durationSeconds = 60.0,
        maxSpeedMph = maxSpeedMph, peakG = 1.2, distanceMeters = 900.0, zeroTo60 = 6.1, quarterMile = 14.2,
        quarterTrapMph = 98.0, maxDriftAngleDeg = 12.0, driftScore = 300, abuseScore = 10, crashCount = 0,
        sourceAddress = "127.0.0.1", isDemo = false
    )

    @Test
    fun freeEditionLocksTheRaceLabsAndTheDemoPreviewRunsThemWithReset() {
        start()
        tap("LABS")
        tap("DRAG")
        // Without the full edition, the drag tab shows its lock notice instead of the lab.
        assertTrue("DRAG LAB REQUIRES FULL" in texts())

        viewModel.startLicenseDemo()
        // The demo drive waits two seconds on the line, then launches: the run is timed to 30 mph.
        awaitText("RUN IN PROGRESS")
        val deadline = System.currentTimeMillis() + 15_000
        // Polls the state rather than the screen, because the time is not known in advance.
        // Calling texts() each round lets the screen catch up, so the formatted time can be looked
        // for afterwards.
        while (viewModel.analyzerState.value.drag.zeroTo30 == null) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(50)
            texts()
        }
        assertTrue(viewModel.analyzerState.value.drag.zeroTo30!!.formatSeconds() in texts())
        // The car is moving now, so a reset run stays cleared until it stops again.
        tap("RESET DRAG RUN")
        assertEquals(null, viewModel.analyzerState.value.drag.zeroTo30)
        // The readout falls back to 0.00 s once the timed run is cleared.
        assertTrue("0.00 s" in texts())

        tap("BRAKE")
        assertTrue("BRAKE LAB" in texts() && "RESET BRAKE TEST" in texts())
        tap("DRIFT")
        assertTrue("DRIFT LAB" in texts() && "DRIFT LEVEL 1 • NEW BLOOD" in texts())
        tap("RESET DRIFT")
        assertEquals(0, viewModel.analyzerState.value.drift.score)
        tap("OFF-ROAD")
        assertTrue("LIVE INCLINOMETER" in texts() && "OFF-ROAD LAB" in texts() && "RESET OFF-ROAD" in texts())
    }

    @Test
    fun everyAnalyzeTabOpensWithItsFiguresAndAchievementsFilterByCategory() {
        start()
        viewModel.startLicenseDemo()
        tap("ANALYZE")
        awaitText("DRIVER LEVEL 1")
        val expected = mapOf(
            "ACHIEVEMENTS" to "ACHIEVEMENT VAULT", "TEMPS" to "ENGINE HEALTH", "DAMAGE" to "CRASH BLACK BOX",
            "COACH" to "LAST SHIFT", "DYNAMICS" to "PEAKS", "RECORDS" to "Record a session to set your first records.",
            "PROTOCOL" to "OUTGAUGE", "SESSIONS" to "START RECORDING", "GRAPHS" to "CLEAR GRAPHS",
        )
        // Each tab is checked by one text from its page; the first argument makes a failure print
        // the whole screen.
        expected.forEach { (tab, text) ->
            tap(tab)
            assertTrue("$tab shows ${texts()}", text in texts())
        }

        tap("ACHIEVEMENTS")
        // The expected count comes from the catalog itself, so it follows changes to the DRIFT
        // category.
        val drift = AchievementCatalog.definitions.filter { it.category == AchievementCategory.DRIFT }
        tap("Drift")
        assertTrue("${drift.size} challenges in Drift" in texts())
        assertTrue(drift.first().title in texts())
        // A SPEED title must be absent, which shows that the filter hides other categories.
        assertFalse(AchievementCatalog.definitions.first { it.category == AchievementCategory.SPEED }.title in texts())
        // A locked secret stays masked.
        tap("Wildcards")
        assertTrue("SECRET CHALLENGE" in texts())
    }

    @Test
    fun aSavedSessionListsComparesSharesAsPngAndDeletesWhileDemoRecordingIsNotSaved() {
        // Saved as the view model saves a full-edition drive once its licence check has passed.
        SessionStore(context).saveSession(session("older", 1_000_000L, 80.0))
        SessionStore(context).saveSession(session("newer", 2_000_000L, 95.5))
        start()
        viewModel.startLicenseDemo()
        tap("ANALYZE")
        tap("SESSIONS")
        awaitText("2 saved sessions")
        // 95.5 against 80.0 mph gives the +15.5 MPH top-speed delta.
        assertTrue("LATEST VS PREVIOUS" in texts() && "+15.5 MPH" in texts())

        tap("START RECORDING")
        assertTrue(viewModel.analyzerState.value.recording)
        tap("STOP RECORDING")
        assertFalse(viewModel.analyzerState.value.recording)
        // The count is still two after stopping, so the demo recording added no session.
        assertTrue("2 saved sessions" in texts())

        tap("SHARE CARD")
        // The share is sent as a chooser; the PNG intent sits inside it as EXTRA_INTENT, and its
        // stream uses the app's files content authority.
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", share.type)
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.toString().startsWith("content://${context.packageName}.files/"))

        tap("DELETE")
        // Awaited rather than checked at once, because the list updates after background work. The
        // fresh store read confirms the session was removed from disk, not only from the list.
        awaitText("1 saved sessions")
        assertEquals(1, SessionStore(context).loadSessions().size)
        tap("CLEAR ALL SESSIONS")
        awaitText("0 saved sessions")
    }

    @Test
    fun aSavedCrashShowsInTheDamageListAndDeletes() {
        // samples is empty, so only the summary figures are shown: a 7.5 g peak and 48 mph before
        // impact.
        val crash = CrashIncident(
            id = "crash-1", timestampMs = 1_700_000_000_000L, peakG = 7.5, speedBeforeMph = 48.0, brakeBefore = 0.2,
            throttleBefore = 0.6, gearBefore = "3", rolloverCount = 1, finalRollDeg = 95.0, finalPitchDeg = 4.0,
            samples = emptyList(), isDemo = false
        )
        SessionStore(context).saveCrash(crash)
        start()
        viewModel.startLicenseDemo()
        tap("ANALYZE")
        tap("DAMAGE")
        awaitText("CRASH • 7.50 G")
        assertTrue("48.0 MPH" in texts() && "LATEST" in texts())
        tap("DELETE CRASH")
        awaitText("Black box armed — no impact captured")
        assertTrue(SessionStore(context).loadCrashes().isEmpty())
    }

    @Test
    fun theProtocolInspectorShowsTheGamesRawFieldsAndCountsABadPacket() {
        val game = GameStandIn(idleSeconds = 0.3)
        game.start()
        // try/finally stops the game even when an assertion fails.
        try {
            start()
            // Without the full edition the page shows dimmed behind its notice; the inspector is
            // what it shows once the licence check has passed, fed by the app's own listener.
            val settings = viewModel.settings.value
            // Replaces the screen with the inspector alone. It collects the view model's flows, so
            // packets taken in by the app's listener redraw it; settings are read only once.
            activity.setContent {
                val telemetry by viewModel.telemetry.collectAsState()
                val connection by viewModel.connection.collectAsState()
                MaterialTheme { ProtocolInspector(connection, settings, telemetry) }
            }
            awaitText("beam")
            awaitText("FULL TELEMETRY")
            assertTrue(texts().any { it.startsWith("0x") })
            // A MotionSim packet of the right size without its "BNG1" magic is refused and counted.
            val bad = ByteArray(88).also { "XXXX".toByteArray().copyInto(it) }
            // Sent from a fresh socket to loopback port 4445, where the test expects the app's
            // MotionSim listener.
            DatagramSocket().use { it.send(DatagramPacket(bad, bad.size, InetSocketAddress("127.0.0.1", 4445))) }
            val deadline = System.currentTimeMillis() + 5_000
            while (viewModel.connection.value.rejectedMotionPackets < 1) {
                assertTrue(System.currentTimeMillis() < deadline)
                Thread.sleep(20)
            }
            val shown = texts()
            // The label and its value are neighbouring texts, so the value is read just after the
            // label.
            assertEquals("1", shown[shown.indexOf("Rejected MotionSim packets") + 1])
        } finally {
            game.stop()
        }
    }

    @Test
    fun theLiveTabShowsTheCompletedDriveCardThatComparesCopiesAndDismisses() {
        start()
        // KPH is set first, so the card's delta and the copied summary come out in km/h.
        viewModel.setUnits(UnitSystem.KPH)
        // Set as the view model sets it when an automatic drive has been saved behind the check.
        viewModel._completedDriveSession.value = CompletedDriveSession(
            session = session("now", 2_000_000L, 100.0),
            previousSession = session("before", 1_000_000L, 90.0),
            xpEarned = 120,
            automatic = true
        )
        awaitText("DRIVE COMPLETE • AUTO SAVED")
        // 100 against 90 mph is a 10 mph gain, shown as 16.1 km/h.
        assertTrue("+120 XP" in texts() && "+16.1 KM/H" in texts())
        tap("COPY SUMMARY")
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // 100 mph converts to 160.9 km/h.
        assertTrue(clip.getItemAt(0).text.contains("Top speed: 160.9 KM/H"))
        tap("DONE")
        // DONE clears the card's state in the view model, and with it the card on screen.
        assertEquals(null, viewModel.completedDriveSession.value)
        assertFalse("DRIVE COMPLETE • AUTO SAVED" in texts())
    }
}
