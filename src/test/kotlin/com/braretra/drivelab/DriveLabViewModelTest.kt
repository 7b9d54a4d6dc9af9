/*
 * Exercises DriveLabViewModel as the activity creates it, through ViewModelProvider with the
 * Application factory. Each test first installs the AndroidKeyStoreStandIn and
 * LicenseServerStandIn, then clears the store afterwards. waitFor polls a state read while
 * advancing the main looper, because the view model's work crosses threads and posts results back.
 * Settings go through SettingsStore, so a second view model built on a new store reads what the
 * first saved. Several tests call trackAutomaticSession and finishIdleAutomaticSession directly
 * with hand-made frames and timestamps, running the tracking rules past the licence, tracking and
 * demo checks.
 */
package com.braretra.drivelab

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The view model as MainActivity's viewModels() creates it (AndroidViewModelFactory with the
 * Application, cleared with its store), with the game stand-in where a test needs the game.
 */
@RunWith(RobolectricTestRunner::class)
class DriveLabViewModelTest {
    /**
     * Owns the view model under test; clearing it in stop calls onCleared on that model.
     */
    private val store = ViewModelStore()
    private lateinit var vm: DriveLabViewModel

    /**
     * Each new store yields a new view model against the same Application, which is how a restart
     * is simulated.
     */
    private fun startApp(store: ViewModelStore): DriveLabViewModel =
        ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(RuntimeEnvironment.getApplication()))[DriveLabViewModel::class.java]

    @Before
    fun start() {
        // Installed before startApp, so the view model's first calls already find them.
        AndroidKeyStoreStandIn.install()
        LicenseServerStandIn.install()
        vm = startApp(store)
    }

    @After
    fun stop() {
        store.clear()
    }

    /**
     * Each round runs 20 ms of main-looper time and then reads. The first non-null read is
     * returned; otherwise AssertionError is thrown once timeoutMs of wall time has passed. The
     * sleep gives background threads time to post their results.
     */
    private fun <T : Any> waitFor(timeoutMs: Long = 8_000, read: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in $timeoutMs ms")
    }

    /**
     * An OutGauge-only frame whose defaults describe steady driving at 10 m/s, 3000 rpm and 40%
     * throttle.
     */
    private fun drivingFrame(atMs: Long, speedMps: Double = 10.0, rpm: Double = 3_000.0, throttle: Double = 0.4) =
        TelemetryFrame(outGauge = OutGaugeData(speedMps = speedMps, rpm = rpm, throttle = throttle, receivedAtMs = atMs))

    @Test
    fun gameFramesTurnTheConnectionLiveAndReachTrackLabAndTheConnectionLog() {
        val game = GameStandIn(idleSeconds = 0.3)
        game.start()
        try {
            // FULL TELEMETRY needs both the OutGauge and the MotionSim streams active at once.
            val live = waitFor { vm.connection.value.takeIf { it.outGaugeActive && it.motionActive } }
            assertEquals("FULL TELEMETRY", live.statusText)
            // TrackLab gets the frames in the free edition too, so it follows the car's position.
            waitFor { vm.trackLabState.value.currentPosition }
            // Waits for at least two lifecycle events to be queued with no send in progress.
            waitFor { vm.lifecycleTelemetryState.value.takeIf { it.pendingEvents >= 2 && !it.busy } }
        } finally {
            game.stop()
        }
    }

    @Test
    fun newPortsRestartTheListenersAndThePhoneAddressIsShown() {
        // The ports are changed before the game starts, so the listeners must be on the new ports
        // for the connection to go live.
        vm.setPorts(5444, 5445)
        val game = GameStandIn(outGaugePort = 5444, motionPort = 5445, idleSeconds = 0.3)
        game.start()
        try {
            waitFor { vm.connection.value.takeIf { it.outGaugeActive && it.motionActive } }
        } finally {
            game.stop()
        }
        // Out-of-range ports are clamped: 80 rises to 1024 and 70000 falls to 65535.
        vm.setPorts(80, 70_000)
        assertEquals(1024, vm.settings.value.outGaugePort)
        assertEquals(65535, vm.settings.value.motionPort)
        // MainActivity refreshes the address on every start.
        vm.refreshNetworkAddress()
        assertEquals(localIpv4Address(), vm.phoneAddress.value)
        assertTrue(vm.phoneAddress.value.isNotBlank())
    }

    @Test
    fun displaySettingsChangeAndSurviveARestart() {
        vm.setUnits(UnitSystem.KPH)
        vm.setTemperatureUnit(TemperatureUnit.FAHRENHEIT)
        vm.setBoostUnit(BoostUnit.PSI)
        vm.setRedline(8_500)
        vm.setGaugeVisibility(fuel = false)
        vm.setStartupTab(MainTab.LABS)
        vm.setSoundsEnabled(true)
        vm.setKeepAwake(false)
        // The demo preview unlocks the dashboard style and order for the free edition.
        vm.startLicenseDemo()
        vm.setDashboardStyle(DashboardStyle.NEON)
        // Only two ids are given. The rest follow in default order, which puts cluster third once
        // the settings are restored.
        vm.setDashboardOrder(DashboardPage.COCKPIT, listOf("session", "styles"))

        // A second start of the app reads what the first one saved.
        val secondStore = ViewModelStore()
        try {
            val restored = startApp(secondStore).settings.value
            // The whole restored settings object must match, not just the fields checked below.
            assertEquals(vm.settings.value, restored)
            assertEquals(UnitSystem.KPH, restored.units)
            assertEquals(8_500, restored.redlineRpm)
            assertFalse(restored.showFuel)
            assertFalse(restored.keepScreenAwake)
            assertEquals(MainTab.LABS, restored.startupTab)
            assertEquals(DashboardStyle.NEON, restored.dashboardStyle)
            assertEquals(listOf("session", "styles", "cluster"), restored.dashboardOrder(DashboardPage.COCKPIT).take(3))
        } finally {
            secondStore.clear()
        }
    }

    @Test
    fun onboardingShowsOnFirstStartAndChoosesDemoOrLive() {
        assertFalse(vm.settings.value.onboardingComplete)
        vm.completeOnboarding(demoMode = true)
        assertTrue(vm.settings.value.onboardingComplete)
        waitFor { vm.connection.value.takeIf { it.demoMode } }
        vm.resetOnboarding()
        // The value is read straight from SettingsStore, which shows the reset was saved and not
        // only held in memory.
        assertFalse(SettingsStore(RuntimeEnvironment.getApplication()).load().onboardingComplete)
        vm.completeOnboarding(demoMode = false)
        // Choosing live mode leaves demo mode and starts listening for the game.
        waitFor { vm.connection.value.takeIf { !it.demoMode && it.listening } }
    }

    @Test
    fun freeEditionRefusesAutomaticTrackingAndBehindTheCheckADriveStartsAndEndsASession() {
        vm.setAutomaticDriveTrackingEnabled(true)
        // The free edition leaves the switch off.
        assertFalse(vm.settings.value.automaticDriveTrackingEnabled)

        // From here on: the code that runs once the licence, tracking and demo checks have passed.
        val t0 = 1_000_000L
        vm.trackAutomaticSession(drivingFrame(t0))
        // One second of movement is not yet steady enough to start recording.
        vm.trackAutomaticSession(drivingFrame(t0 + 1_000))
        assertFalse(vm.analyzerState.value.recording)
        // The frame at t0 + 1500 completes the 1.5 s of steady movement. Recording starts,
        // backdated to the first moving frame at t0.
        vm.trackAutomaticSession(drivingFrame(t0 + 1_500))
        assertTrue(vm.analyzerState.value.recording)
        assertEquals(t0, vm.analyzerState.value.recordingStartedAtMs)

        vm.trackAutomaticSession(drivingFrame(t0 + 5_000, speedMps = 0.0, rpm = 800.0, throttle = 0.0))
        // The idle timer counts from the last moving frame at t0 + 1500, not from the idle frame
        // at t0 + 5000. At 29 999 ms it keeps recording, and at exactly 30 000 ms it ends the
        // session.
        vm.finishIdleAutomaticSession(t0 + 1_500 + 29_999)
        assertTrue(vm.analyzerState.value.recording)
        vm.finishIdleAutomaticSession(t0 + 1_500 + 30_000)
        assertFalse(vm.analyzerState.value.recording)
    }

    @Test
    fun featureUseIsQueuedAndTheDiagnosticReportIsRefusedByTheLicenceServer() {
        // The pending count after setup has settled is the baseline for the queued feature event.
        val before = waitFor { vm.lifecycleTelemetryState.value.takeIf { it.configured && !it.busy } }.pendingEvents
        vm.recordFeatureOpened("cockpit")
        val queued = waitFor { vm.lifecycleTelemetryState.value.takeIf { !it.busy && it.lastMessage.startsWith("Lifecycle events are queued") } }
        assertTrue(queued.pendingEvents > before)
        // The events wait in the queue because the installation is not registered.
        assertFalse(queued.registered)

        vm.sendLifecycleDiagnosticReport()
        val refused = waitFor { vm.lifecycleTelemetryState.value.takeIf { it.lastMessage.startsWith("Diagnostic report was not sent") } }
        assertTrue(refused.lastMessage.contains("Unknown licensing path /v1/diagnostics"))
        // The refused report removes nothing from the queue.
        assertEquals(queued.pendingEvents, refused.pendingEvents)
        // received holds path and body pairs. The last diagnostics body must carry the queued
        // cockpit event and a non-blank proof signature.
        val (_, report) = LicenseServerStandIn.received.last { it.first == "/v1/diagnostics" }
        assertTrue(report.getJSONArray("events").toString().contains("\"feature\":\"cockpit\""))
        assertTrue(report.getString("proof_signature").isNotBlank())
        assertTrue(LicenseServerStandIn.received.any { it.first == "/v1/lifecycle" })
    }

    @Test
    fun settingsRulesClampAndGateWhatTheFreeEditionMayChange() {
        // The redline is clamped to the range 3000 to 12000.
        vm.setRedline(2_000)
        assertEquals(3_000, vm.settings.value.redlineRpm)
        vm.setRedline(20_000)
        assertEquals(12_000, vm.settings.value.redlineRpm)
        vm.setPorts(4444, 99_999)
        assertEquals(4444, vm.settings.value.outGaugePort)
        assertEquals(65535, vm.settings.value.motionPort)

        // Full-edition tabs and customisation are refused without the full edition or preview.
        vm.setStartupTab(MainTab.ANALYZE)
        assertEquals(MainTab.LIVE, vm.settings.value.startupTab)
        vm.setDashboardReorderEnabled(true)
        assertFalse(vm.settings.value.dashboardReorderEnabled)
        vm.setDashboardOrder(DashboardPage.LIVE, listOf("motion"))
        // No layout is saved when the order is refused.
        assertTrue(vm.settings.value.dashboardLayouts.isEmpty())

        // Unknown and repeated section ids are dropped; missing ones follow in default order.
        vm.startLicenseDemo()
        // The first reset stays first, bogus is dropped, the second reset is dropped as a repeat,
        // and hero follows. The remaining DRAG sections come after in default order.
        vm.setDashboardOrder(DashboardPage.DRAG, listOf("reset", "bogus", "reset", "hero"))
        assertEquals(listOf("reset", "hero", "splits", "performance", "distance", "progress", "notes"), vm.settings.value.dashboardLayouts[DashboardPage.DRAG])
        vm.resetDashboardLayouts()
        assertTrue(vm.settings.value.dashboardLayouts.isEmpty())

        // Turning lifecycle reporting off turns its two sub-options off with it.
        vm.setLifecycleReportingEnabled(false)
        assertFalse(vm.settings.value.featureUsageReportingEnabled)
        assertFalse(vm.settings.value.sessionSummarySharingEnabled)
        assertFalse(vm.lifecycleTelemetryState.value.enabled)
    }

    @Test
    fun aLaunchKeepsItsDragRunWhenTheBackdatedAutomaticSessionStarts() {
        // Frames in the collector's order, behind the licence check: tracking, then the analyzer.
        var t = 3_000_000L
        // Each call advances 20 ms and feeds tracking before the analyzer, so the session can
        // start before the analyzer sees the same frame.
        fun frame(speedMps: Double, rpm: Double, throttle: Double) {
            t += 20
            drivingFrame(t, speedMps, rpm, throttle).let { vm.trackAutomaticSession(it); vm.analyzer.update(it) }
        }
        // One second at 800 rpm with no throttle, standing still.
        repeat(50) { frame(0.0, 800.0, 0.0) }
        var speed = 0.0
        // Speed rises 0.12 m/s every 20 ms frame at 4000 rpm and full throttle until it reaches 30
        // m/s, past 60 mph.
        while (speed < 30.0) { speed += 0.12; frame(speed, 4_000.0, 1.0) }
        assertTrue(vm.analyzerState.value.recording)
        assertEquals(4.3, vm.analyzerState.value.drag.zeroTo60!!, 0.1)

        // A run that began before a session's start is reset with the rest.
        vm.stopSession()
        vm.startLicenseDemo()
        vm.startSession()
        assertEquals(DragMetrics(), vm.analyzerState.value.drag)
    }

    @Test
    fun automaticSessionsNeedSteadyMovementAndNeverEndAManualRecording() {
        val t0 = 2_000_000L
        // A stop inside the 1.5 s clears the candidate, so the next start counts from scratch.
        vm.trackAutomaticSession(drivingFrame(t0))
        // The stop at t0 + 1000 clears the candidate, so movement counts again from t0 + 1200, and
        // at t0 + 2000 only 800 ms have passed.
        vm.trackAutomaticSession(drivingFrame(t0 + 1_000, speedMps = 0.0, rpm = 800.0, throttle = 0.0))
        vm.trackAutomaticSession(drivingFrame(t0 + 1_200))
        vm.trackAutomaticSession(drivingFrame(t0 + 2_000))
        assertFalse(vm.analyzerState.value.recording)
        // Revving in place with the throttle open counts as driving.
        vm.trackAutomaticSession(drivingFrame(t0 + 2_700, speedMps = 0.0, rpm = 2_000.0, throttle = 0.2))
        assertTrue(vm.analyzerState.value.recording)
        assertEquals(t0 + 1_200, vm.analyzerState.value.recordingStartedAtMs)
        vm.stopSession()

        // A manual recording is not ended by the idle timer.
        vm.startLicenseDemo()
        vm.startSession()
        assertTrue(vm.analyzerState.value.recording)
        // Ten minutes on, the idle check leaves this manual recording running.
        vm.finishIdleAutomaticSession(t0 + 600_000)
        assertTrue(vm.analyzerState.value.recording)
    }
}
