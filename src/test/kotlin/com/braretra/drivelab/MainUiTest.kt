package com.braretra.drivelab

import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.braretra.drivelab.stubs.AndroidKeyStoreStandIn
import com.braretra.drivelab.stubs.GameStandIn
import com.braretra.drivelab.stubs.LicenseServerStandIn
import com.braretra.drivelab.stubs.UpdateServerStandIn
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainUiTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * A non-null settings object is saved first. Null keeps what the store holds: nothing in a
     * fresh test, or what the previous activity saved after a relaunch. Every controller is
     * recorded so stop() can close it.
     */
    private fun launch(settings: AppSettings? = AppSettings(onboardingComplete = true)): ActivityController<MainActivity> {
        if (settings != null) SettingsStore(context).save(settings)
        // Idling the looper lets the first composition finish before the test reads the screen.
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it; ShadowLooper.idleMainLooper() }
    }

    private fun root(controller: ActivityController<MainActivity>): View = controller.get().window.decorView

    private fun texts(root: View) = ScreenText.texts(root)

    /**
     * Matches plain text or a text field's current contents, so a field can be found by what it
     * holds.
     */
    private fun SemanticsNode.hasText(text: String) =
        config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
            config.getOrNull(SemanticsProperties.EditableText)?.text == text

    /**
     * The node showing [text], or the nearest node above it that takes the action. A page's list
     * composes only what is on screen, so the page is scrolled down until the text shows.
     */
    private fun node(root: View, text: String, action: androidx.compose.ui.semantics.SemanticsPropertyKey<*>? = SemanticsActions.OnClick): SemanticsNode {
        var found = ScreenText.nodes(root).firstOrNull { it.hasText(text) }
        var scrolls = 0
        // Makes at most 40 scrolls of 500 px on the last node in the semantics list that has a
        // vertical scroll range. If the text never appears, found!! throws.
        while (found == null && scrolls++ < 40) {
            val page = ScreenText.nodes(root).last { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
            page.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 500f)
            found = ScreenText.nodes(root).firstOrNull { it.hasText(text) }
        }
        // With an action, climbs from the text node through its parents to the first one carrying
        // that action, because a label's own node is often not the clickable one. With null, the
        // text node itself is returned so its bounds or properties can be read.
        return if (action == null) found!! else generateSequence(found!!) { it.parent }.first { it.config.getOrNull(action) != null }
    }

    private fun click(root: View, text: String) {
        node(root, text).config[SemanticsActions.OnClick].action!!.invoke()
        // Pumps the looper so the click's state change recomposes before the next lookup.
        ShadowLooper.idleMainLooper()
    }

    private var game: GameStandIn? = null

    @Before
    fun start() {
        AndroidKeyStoreStandIn.install()
        LicenseServerStandIn.install()
        UpdateServerStandIn.install()
        // AndroidX keeps the first Application it is given in a static factory; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /**
     * Closes the app and runs what it left queued. Compose's dispatcher outlives the test, and work
     * it posted to a looper that the next test starts empty would never run, so nothing recomposes.
     */
    @After
    fun stop() {
        game?.stop()
        // Activities a test already destroyed itself are skipped.
        launched.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        ShadowLooper.idleMainLooper()
    }

    /** Lets the game drive for a while (it waits two seconds on the line first), then stops it. */
    private fun drive(outGaugePort: Int = 4444, seconds: Long = 3): GameStandIn.Snapshot {
        // Kept in game so stop() halts it if the test fails partway.
        val stand = GameStandIn(outGaugePort = outGaugePort).also { game = it }
        stand.start()
        // Ten 100 ms sleeps per second, each followed by a looper pump so the screen keeps up with
        // the packets. seconds must exceed the two-second wait, or lastSent!! throws.
        repeat((seconds * 10).toInt()) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
        stand.stop()
        // One more pause and pump let the last packet reach the screen before lastSent is
        // compared.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        return stand.lastSent!!
    }

    @Test
    fun onboardingShowsOnceAndStartsTheChosenMode() {
        // Nothing is saved, so onboarding shows.
        val first = launch(settings = null)
        assertTrue(texts(root(first)).contains("START DRIVELAB"))
        click(root(first), "Start with Demo Mode (simulated drive)")
        click(root(first), "START DRIVELAB")
        assertTrue(texts(root(first)).contains("DEMO LIVE"))
        first.pause().stop().destroy()

        // Onboarding stays hidden because finishing it was saved.
        val again = launch(settings = null)
        assertFalse(texts(root(again)).contains("START DRIVELAB"))
    }

    @Test
    fun liveTabShowsTheGamesSpeedRpmGearAndTheConnectionAsLive() {
        val app = launch()
        val sent = drive(seconds = 4)
        val shown = texts(root(app))
        // The gear shows N for a raw 1 and the raw value minus one otherwise: a raw 4 shows 3.
        val gear = if (sent.gearRaw == 1) "N" else (sent.gearRaw - 1).toString()
        // Speed shows in MPH by default as m/s times 2.2369362921, truncated: 30 m/s shows 67.
        assertTrue(shown.containsAll(listOf((sent.speedMps * 2.2369362921).toInt().toString(), "MPH", gear, "RPM ${sent.rpm.toInt()}", "FULL TELEMETRY")))
    }

    @Test
    fun freeEditionShowsTheUpgradeBannerAndLockedTabsWithTheirPreview() {
        val app = launch()
        val root = root(app)
        val activity = app.get()
        assertTrue(texts(root).contains("UPGRADE TO FULL"))
        listOf("COCKPIT" to "Cockpit Dashboards", "ANALYZE" to "Driving Analysis", "RACELINK" to "RaceLink Multiplayer").forEach { (tab, feature) ->
            click(root, tab)
            // Each locked tab shows the lock page with its own feature name.
            assertTrue(texts(root).containsAll(listOf("FULL EDITION REQUIRED", feature)))
            // ENTER LICENSE opens the lock dialog for this page; CLOSE dismisses it.
            click(root, "ENTER LICENSE")
            assertTrue(ComposeTaps.texts(activity).contains("Free Edition remains available permanently. A DriveLab Full license unlocks $feature and every other advanced feature."))
            ComposeTaps.tap(activity, "CLOSE")
            // ACTIVATE FULL EDITION exists only inside the dialog, so its absence shows CLOSE
            // dismissed it.
            assertFalse(ComposeTaps.texts(activity).contains("ACTIVATE FULL EDITION"))
        }
        click(root, "COCKPIT")
        click(root, "ENTER LICENSE")
        ComposeTaps.type(activity, "DLT-ABCD-EFGH")
        // A three-group key keeps the button disabled.
        assertFalse(ComposeTaps.enabled(activity, "ACTIVATE FULL EDITION"))
        ComposeTaps.type(activity, "DLT-ABCD-EFGH-JKMN-PQRS-TUVW")
        ComposeTaps.tap(activity, "ACTIVATE FULL EDITION")
        ComposeTaps.awaitText(activity, "Activation failed: Invalid serial key. DriveLab Free remains available.")
        ComposeTaps.tap(activity, "CLOSE")

        // UPGRADE TO FULL lands on SETUP's licence section, where the upgrade card activates too.
        click(root, "LIVE")
        click(root, "UPGRADE TO FULL")
        assertTrue(texts(root).contains("Free Edition works permanently without activation. Enter a Full license to unlock every advanced feature."))
        // The licence section opens without the general SETUP header.
        assertFalse(texts(root).contains("Connection, display, and app settings"))
        // The log is cleared so single() below sees only this activation.
        LicenseServerStandIn.received.clear()
        ComposeTaps.type(activity, "DLT-ABCD-EFGH-JKMN-PQRS-WXYZ")
        ComposeTaps.tap(activity, "ACTIVATE FULL EDITION")
        val activations = { LicenseServerStandIn.received.filter { it.first == "/v1/activate" } }
        // The activation runs off the UI thread; this polls up to 500 times at 20 ms, about ten
        // seconds, for the request.
        repeat(500) { if (activations().isEmpty()) Thread.sleep(20) }
        // The key reaches the server unchanged as license_key.
        assertEquals("DLT-ABCD-EFGH-JKMN-PQRS-WXYZ", activations().single().second.getString("license_key"))

        // Drive Intelligence's preview card on LIVE opens the licence screen.
        click(root, "LIVE")
        click(root, "UPGRADE")
        assertTrue(texts(root).contains("SELF-HOSTED LICENSE"))
        // BACK returns from the licence screen to LIVE.
        click(root, "BACK")
        assertTrue(texts(root).contains("DRIVE INTELLIGENCE"))
    }

    @Test
    fun setupChangesPortsUnitsAndRedlineAndTheLiveTabFollows() {
        val root = root(launch())
        click(root, "SETUP")
        // The OutGauge port is typed through SetText, and the MotionSim field is emptied to check
        // the fallback.
        node(root, "OutGauge port", SemanticsActions.SetText).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("5555"))
        node(root, "MotionSim port", SemanticsActions.SetText).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(""))
        ShadowLooper.idleMainLooper()
        click(root, "APPLY PORTS")
        // An emptied field shows the port in force again.
        assertEquals("4445", node(root, "MotionSim port", SemanticsActions.SetText).config[SemanticsProperties.EditableText].text)
        click(root, "KM/H")
        // Scrolls until Redline shows so the slider is composed; the first node with SetProgress
        // is taken as that slider.
        node(root, "Redline", null)
        val slider = ScreenText.nodes(root).first { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        // SetProgress takes the slider's own value, here 9000 RPM, shown later as REDLINE 9000.
        slider.config[SemanticsActions.SetProgress].action!!.invoke(9000f)
        ShadowLooper.idleMainLooper()
        click(root, "LIVE")
        // Data arrives only if the app now listens on the applied port 5555.
        val sent = drive(outGaugePort = 5555, seconds = 4)
        val shown = texts(root)
        assertTrue(shown.any { "OutGauge UDP 5555" in it })
        // KM/H is m/s times 3.6, truncated: 30 m/s shows 108.
        assertTrue(shown.containsAll(listOf("KM/H", (sent.speedMps * 3.6).toInt().toString(), "REDLINE 9000", "FULL TELEMETRY")))
    }

    @Test
    fun connectionTestRunsReportsAndCopiesItsReport() {
        val root = root(launch())
        click(root, "SETUP")
        // With idleSeconds 0 the game sends at once instead of after its usual wait.
        GameStandIn(idleSeconds = 0.0).also { game = it }.start()
        click(root, "RUN CONNECTION TEST")
        // The test samples the connection once a second for ten seconds of real time.
        val end = System.currentTimeMillis() + 15_000
        // Polls every 200 ms with a 15 s deadline, longer than the ten-second test.
        while ("FULLY CONNECTED" !in texts(root) && System.currentTimeMillis() < end) Thread.sleep(200)
        assertTrue(texts(root).contains("FULLY CONNECTED"))
        click(root, "COPY TEST REPORT")
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        val report = clip.getItemAt(0).text.toString()
        // The copied report holds the overall result and one line per listener with its state.
        assertTrue(report.contains("Result: FULLY CONNECTED") && report.contains("OutGauge UDP 4444: LIVE"))
    }

    /** The full demo preview is the user's own way in: TRY FULL DEMO MODE on the licence screen. */
    private fun enterDemoPreview(root: View) {
        click(root, "LIVE")
        click(root, "UPGRADE")
        click(root, "TRY FULL DEMO MODE")
    }

    @Test
    fun cockpitStyleChangesInTheDemoPreview() {
        val root = root(launch())
        enterDemoPreview(root)
        click(root, "COCKPIT")
        // In demo preview the COCKPIT tab opens without the lock page.
        assertFalse(texts(root).contains("FULL EDITION REQUIRED"))
        click(root, "RETRO")
        // The chosen style is saved to SettingsStore, not just shown.
        assertEquals(DashboardStyle.RETRO, SettingsStore(context).load().dashboardStyle)
    }

    @Test
    fun reorderingSectionsWorksWhereTheEditionAllowsAndSurvivesARestart() {
        val first = launch()
        val root = root(first)
        click(root, "SETUP")
        // In the free edition the switch is labelled "(Full edition)" and is disabled.
        assertTrue(SemanticsProperties.Disabled in node(root, "Reorder dashboard sections (Full edition)").config)
        enterDemoPreview(root)
        click(root, "SETUP")
        // In demo preview the same switch, now without the suffix, can be turned on.
        click(root, "Reorder dashboard sections")
        click(root, "LIVE")
        // Drag the cluster's handle down past the next section.
        val handle = node(root, "≡  DRAG CLUSTER", null).boundsInWindow
        val x = handle.center.x
        var y = handle.center.y
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Thirty moves of 40 px, 1200 px down in all, 16 ms apart, with a pump after each so the
        // drag state recomposes.
        repeat(30) { step ->
            y += 40f
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 16L * (step + 1), MotionEvent.ACTION_MOVE, x, y, 0))
            ShadowLooper.idleMainLooper()
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper()
        val saved = SettingsStore(context).load().dashboardOrder(DashboardPage.LIVE)
        // The saved LIVE order now puts the cluster after the lights.
        assertTrue(saved.indexOf("cluster") > saved.indexOf("lights"))
        first.pause().stop().destroy()

        // A relaunch without seeding settings reads the saved order, so DASH LIGHTS comes before
        // GEAR.
        val shown = texts(root(launch(settings = null)))
        assertTrue(shown.indexOf("DASH LIGHTS") < shown.indexOf("GEAR"))
    }

    @Test
    fun keepAwakeAndSoundSwitchesFollowSetupAndTheDiagnosticReportShowsItsResult() {
        val app = launch()
        val root = root(app)
        click(root, "SETUP")
        click(root, "Keep screen awake")
        click(root, "Sound effects")
        // After one tap on each switch, keep-awake ends off and sounds end on.
        val flags = app.get().window.attributes.flags
        // With keep-awake off, FLAG_KEEP_SCREEN_ON is cleared from the window.
        assertEquals(0, flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        assertTrue(SettingsStore(context).load().soundsEnabled)

        // Reporting runs with no switches; the licence stand-in refuses the report, and SETUP says so.
        click(root, "SEND DIAGNOSTIC REPORT")
        assertFalse(texts(root).contains("Lifecycle reporting"))
        val end = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to ten seconds for the refusal line.
        while (texts(root).none { it.startsWith("Diagnostic report was not sent") } && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(texts(root).any { it.startsWith("Diagnostic report was not sent") })
    }

    @Test
    fun theAppOpensOnTheSavedStartupTabAndALockedOneShowsItsPreview() {
        // SETUP is saved as the startup tab, so the app opens on SETUP.
        val first = launch(AppSettings(onboardingComplete = true, startupTab = MainTab.SETUP))
        assertTrue(texts(root(first)).contains("Connection, display, and app settings"))
        first.pause().stop().destroy()
        // A startup tab saved while the full edition was held shows its preview once it is gone.
        val cockpit = root(launch(AppSettings(onboardingComplete = true, startupTab = MainTab.COCKPIT)))
        assertTrue(texts(cockpit).containsAll(listOf("FULL EDITION REQUIRED", "Cockpit Dashboards")))
    }
}
