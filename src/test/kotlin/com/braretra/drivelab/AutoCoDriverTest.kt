/*
 * Tests the automatic co-driver from note generation up to the screen. recordRacingLoop records a
 * course through TrackLabEngine driven by LoopDrive, and stage draws one point by point. These
 * courses feed generateAutoCoDriverNotes, the autoCoDriverDueNotes timing rule, the settings and
 * preview cards, and the runtime host that speaks during a timed lap. Speech is observed through
 * ShadowTextToSpeech, whose engine speechReady must initialise by hand after each screen is shown.
 */
package com.braretra.drivelab

import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.concurrent.TimeUnit
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class AutoCoDriverTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** Records the loop at racing speed: 30 m/s on the straights, braking to 12 m/s for the bends. */
    private fun recordRacingLoop(engine: TrackLabEngine, drive: LoopDrive): TrackCourse {
        // Each of the two laps is 110 m at 30 m/s, then 40 m at 20 m/s, then 125.66 m at 12 m/s,
        // 275.66 m in all.
        engine.startCourseRecording("Oval", unlocked = true)
        repeat(2) {
            listOf(110.0 to 30.0, 40.0 to 20.0, 125.66 to 12.0).forEach { (meters, speed) ->
                drive.speedMps = speed
                drive.drive(engine, meters, unlocked = true)
            }
        }
        // The !! makes a recording that yields no course fail here.
        return engine.stopCourseRecording(unlocked = true)!!
    }

    /** A stage drawn step by step: straights and bends of a given radius and angle (left positive). */
    private fun stage(vararg parts: Pair<Double, Double>): TrackCourse {
        // Traces the path one metre per step. A straight part takes its length directly, since
        // degrees holds metres when radius is 0. A bend takes radius × |angle| in radians and
        // turns the heading ±1/radius each step. For example, 15.0 to 180.0 gives about 47.1,
        // truncated to 47 steps.
        var x = 0.0
        var y = 0.0
        var heading = 0.0
        val points = mutableListOf(TrackPoint(0.0, 0.0, 0.0, 0.0, 0.0, 40.0, 0.0, 0.0))
        parts.forEach { (radius, degrees) ->
            val length = if (radius == 0.0) degrees else radius * Math.toRadians(kotlin.math.abs(degrees))
            repeat(length.toInt()) {
                if (radius != 0.0) heading += Math.signum(degrees) / radius
                x += cos(heading)
                y += sin(heading)
                points += TrackPoint(x, y, 0.0, 0.0, 0.0, 40.0, 0.0, 0.0)
            }
        }
        // The last rebuilt point's distance becomes the course length.
        val rebuilt = TrackLabMath.rebuildDistances(points)
        return TrackCourse("stage", "Stage", 0L, TrackCourseType.POINT_TO_POINT, rebuilt.last().distanceMeters, rebuilt)
    }

    /**
     * Searches the node and all of its descendants recursively.
     */
    private fun SemanticsNode.hasText(text: String): Boolean =
        config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } || children.any { it.hasText(text) }

    /** Taps the [index]th clickable showing [text], or (text null) the [index]th switch. */
    private fun tapNth(activity: ComponentActivity, text: String?, index: Int) {
        // Without text, a clickable node with a ToggleableState counts as a switch. The index
        // counts matches in semantics-tree order, and a missing one throws.
        ScreenText.nodes(activity.window.decorView)
            .filter { SemanticsActions.OnClick in it.config && if (text == null) SemanticsProperties.ToggleableState in it.config else it.hasText(text) }[index]
            .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /** The speech engine comes up as the platform's would: Robolectric leaves the init call to the host. */
    private fun speechReady(): ShadowTextToSpeech {
        // Takes the most recently created TextToSpeech, so call it only after the composable under
        // test has created its engine.
        val shadow = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        shadow.onInitListener.onInit(TextToSpeech.SUCCESS)
        ShadowLooper.idleMainLooper()
        return shadow
    }

    @Test
    fun cardShowsTheCallsKeepsSettingsAndLetsACallBeTurnedOffAndEdited() {
        val course = recordRacingLoop(TrackLabEngine(TrackLabStore(context)), LoopDrive())
        val state = TrackLabState(selectedCourseId = course.id)
        val activity = ComposeTaps.show {
            Column {
                AutoCoDriverCard(course, state, UnitSystem.KPH, fullUnlocked = true)
                Text("MAP " + course.rememberAutoCoDriverMapNotes().joinToString(" | ") { it.text })
            }
        }
        val tts = speechReady()
        // The recorded loop yields a brake call and a left bend per lap plus the start/finish
        // call, five calls in all.
        assertTrue(ComposeTaps.texts(activity).contains("MAP Brake hard | Left 3 long | Brake hard | Left 3 long | Start finish line"))
        ComposeTaps.tap(activity, "TEST CO-DRIVER VOICE")
        assertEquals("Brake hard", tts.lastSpokenText)

        ComposeTaps.tap(activity, "EARLY")
        ComposeTaps.tap(activity, "DETAILED")
        ComposeTaps.tap(activity, "FAST")
        assertTrue(ComposeTaps.texts(activity).contains("5 of 5 calls on • timing EARLY • detail DETAILED"))

        ComposeTaps.tap(activity, "REVIEW CALLS")
        // Afterwards one Brake hard has left the map and the first Left 3 long carries the typed
        // text: four of five calls stay on, and the disabled call is dropped from the map.
        tapNth(activity, null, 1)
        tapNth(activity, "EDIT CALL", 1)
        assertTrue(ComposeTaps.texts(activity).contains("EDIT CO-DRIVER CALL"))
        ComposeTaps.type(activity, "Left three, don't cut")
        ComposeTaps.tap(activity, "SAVE CALL")
        assertTrue(ComposeTaps.texts(activity).contains("4 of 5 calls on • timing EARLY • detail DETAILED"))
        assertTrue(ComposeTaps.texts(activity).contains("MAP Left three, don't cut | Brake hard | Left 3 long | Start finish line"))

        // After a restart the settings and the edited calls come back from the preferences file.
        val restarted = ComposeTaps.show { AutoCoDriverCard(course, state, UnitSystem.KPH, fullUnlocked = true) }
        assertTrue(ComposeTaps.texts(restarted).contains("4 of 5 calls on • timing EARLY • detail DETAILED"))
        // FAST is not in the summary line, so the rate is read straight from the preferences.
        assertEquals(AutoCoDriverVoiceRate.FAST, autoCoDriverPreferences(context).autoCoDriverVoiceRate())
    }

    @Test
    fun previewCardSpeaksASampleCallAndNamesTheFreeTrial() {
        val activity = ComposeTaps.show { AutoCoDriverPreviewCard(TrackLabState(), UnitSystem.MPH, fullUnlocked = false) }
        val tts = speechReady()
        // The notice and the sample call are shown without any recorded course.
        assertTrue(ComposeTaps.texts(activity).contains("Free Edition: the co-driver calls the course during the 60-second timing trial."))
        ComposeTaps.tap(activity, "PREVIEW CO-DRIVER VOICE")
        assertEquals("Left 3 long, brake, right hairpin", tts.lastSpokenText)
    }

    @Test
    fun runtimeHostSpeaksEachCallAheadOfItDuringARun() {
        val engine = TrackLabEngine(TrackLabStore(context))
        val drive = LoopDrive()
        val course = recordRacingLoop(engine, drive)
        val activity = ComposeTaps.show {
            val state by engine.state.collectAsState()
            AutoCoDriverRuntimeHost(course, state, UnitSystem.MPH, fullUnlocked = false)
        }
        val tts = speechReady()
        // The host registers itself while composed. At the end, the test checks that it
        // unregisters and shuts the engine down once removed.
        assertTrue(AutoCoDriverRuntimeRegistry.INSTANCE.externalHostActive)
        drive.speedMps = 20.0
        // Arming must succeed with unlocked = false, so the free edition can time this lap.
        assertTrue(engine.armSelectedCourse(unlocked = false))
        var heardBrakeAt = -1.0
        // One lap and 40 m of the next.
        while (engine.state.value.lastLap == null || engine.state.value.currentProgressMeters < 40.0) {
            // Each frame is followed by 20 ms of looper time so the host reacts. The progress at
            // which speech first appears is kept.
            engine.update(drive.frame(), false)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (heardBrakeAt < 0.0 && tts.spokenTextList.isNotEmpty()) heardBrakeAt = engine.state.value.currentProgressMeters
        }
        // The first braking point lies about 107 m into the lap; at 20 m/s the NORMAL timing calls it
        // 86 m ahead.
        assertEquals(107.0 - 86.0, heardBrakeAt, 8.0)
        // One lap of calls plus the first call of the next lap, each spoken once.
        assertEquals(listOf("Brake hard", "Left 3 long", "Brake hard", "Left 3 long", "Start finish line", "Brake hard"), tts.spokenTextList)
        // Emptying the content disposes the host.
        activity.setContent { }
        ShadowLooper.idleMainLooper()
        assertFalse(AutoCoDriverRuntimeRegistry.INSTANCE.externalHostActive)
        assertTrue(tts.isShutdown)
    }

    @Test
    fun generatorGradesCornersByRadiusAndFiltersThemByDetail() {
        // Pairs are radius to degrees, where radius 0.0 means a straight of that many metres. The
        // bends run right 43° at radius 80, right 57° at 30, left 180° at 15 and left 20° at 115.
        val course = stage(0.0 to 100.0, 80.0 to -43.0, 30.0 to -57.0, 0.0 to 100.0, 15.0 to 180.0, 0.0 to 100.0, 115.0 to 20.0, 0.0 to 100.0)
        fun calls(detail: AutoCoDriverDetail) = generateAutoCoDriverNotes(course, detail).map { it.text }
        // The two right bends come out as one call that tightens. The 115 m bend is called only in
        // DETAILED, and MINIMAL lists the same calls as NORMAL for this stage.
        assertEquals(listOf("Right 2 long tightens", "Left hairpin", "Finish"), calls(AutoCoDriverDetail.NORMAL))
        assertEquals(listOf("Right 2 long tightens", "Left hairpin", "Left 5", "Finish"), calls(AutoCoDriverDetail.DETAILED))
        assertEquals(calls(AutoCoDriverDetail.NORMAL), calls(AutoCoDriverDetail.MINIMAL))
        val normal = generateAutoCoDriverNotes(course, AutoCoDriverDetail.NORMAL)
        // DETAILED only adds calls: every NORMAL note id appears in it.
        assertTrue(generateAutoCoDriverNotes(course, AutoCoDriverDetail.DETAILED).map { it.id }.containsAll(normal.map { it.id }))
        // The finish call sits exactly at the course length.
        assertEquals(course.lengthMeters, normal.last().distanceMeters, 0.0)
        assertEquals(AutoCoDriverNoteKind.FINISH, normal.last().kind)
    }

    @Test
    fun callsFallDueWithinTheTimingLeadAndOnlyOnce() {
        // From the default position of 100 m, note a is 50 m ahead and note b is 130 m ahead.
        val notes = listOf(AutoCoDriverNote("a", 150.0, "a", AutoCoDriverNoteKind.TURN), AutoCoDriverNote("b", 230.0, "b", AutoCoDriverNoteKind.TURN))
        fun due(speed: Double, timing: AutoCoDriverTiming, spoken: Set<String> = emptySet(), at: Double = 100.0) =
            autoCoDriverDueNotes(notes, at, speed, timing, spoken).map { it.id }
        // At 30 m/s, NORMAL reaches a but not b, while EARLY reaches both. At standstill LATE
        // still calls a note 50 m ahead but not one 51 m ahead, so the lead never drops below a
        // floor between 50 and 51 m.
        assertEquals(listOf("a"), due(30.0, AutoCoDriverTiming.NORMAL))
        assertEquals(listOf("a", "b"), due(30.0, AutoCoDriverTiming.EARLY))
        assertEquals(listOf("a"), due(0.0, AutoCoDriverTiming.LATE))
        assertEquals(emptyList<String>(), due(0.0, AutoCoDriverTiming.LATE, at = 99.0))
        // Ids in the spoken set are not returned again.
        assertEquals(listOf("b"), due(30.0, AutoCoDriverTiming.EARLY, setOf("a")))
        // From 160 m, note a lies behind, so it is not due even with an empty spoken set.
        assertEquals(emptyList<String>(), due(30.0, AutoCoDriverTiming.EARLY, at = 160.0).filter { it == "a" })
    }
}
