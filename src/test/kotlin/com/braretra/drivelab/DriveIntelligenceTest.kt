/*
 * Exercises DriveIntelligenceEngine with synthetic 20 Hz telemetry. frame advances a shared 50 ms
 * clock and adds each yaw, roll and pitch step to running totals, so a frame's attitude is the sum
 * of every step before it. spin and jump build maneuvers from frames, and drive feeds them in
 * order, keeping only the events that update returns. The tests check the raised events, the
 * engine's state flow, the Compose card, speech, stored session records with story and DNA, and
 * sharing through the FileProvider. The clock and attitude fields carry over between calls within
 * a test, and the cooldown test relies on that.
 */
package com.braretra.drivelab

import android.content.Intent
import android.net.Uri
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File

/** Drives built frame by frame at 20 Hz, fed to the engine the way TelemetryFrameCollector feeds it. */
@RunWith(RobolectricTestRunner::class)
class DriveIntelligenceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The same analyzer state, marked as recording, is passed to every update call in a test.
     */
    private val analyzer = AnalyzerState(recording = true)
    /**
     * Simulated clock in ms. Each frame adds 50, giving 20 Hz timestamps. It is never reset within
     * a test, so timestamps keep rising across successive drives.
     */
    private var clockMs = 1_000_000L
    /**
     * Running attitude in radians. frame adds each step, and only the per-maneuver test zeroes
     * these between drives.
     */
    private var yaw = 0.0
    private var roll = 0.0
    private var pitch = 0.0

    private fun frame(
        mph: Double, yawStep: Double = 0.0, rollStep: Double = 0.0, pitchStep: Double = 0.0,
        velZ: Double = 0.0, accZ: Double = 0.0, throttle: Double = 0.0, brake: Double = 0.0,
        gearRaw: Int = 3, slip: Double = 0.0, rpm: Double = 3_000.0,
    ): TelemetryFrame {
        clockMs += 50
        yaw += Math.toRadians(yawStep)
        roll += Math.toRadians(rollStep)
        pitch += Math.toRadians(pitchStep)
        // Speed is given in mph and divided by the mph-per-m/s factor, so 60 mph becomes about
        // 26.8 m/s. Both packets share the frame's timestamp.
        val outGauge = OutGaugeData(gearRaw = gearRaw, speedMps = mph / 2.2369362921, rpm = rpm, throttle = throttle, brake = brake, receivedAtMs = clockMs)
        val motion = MotionData(velZ = velZ, accZ = accZ, rollRad = roll, pitchRad = pitch, yawRad = yaw, receivedAtMs = clockMs)
        // Slip goes straight in as the derived drift angle instead of coming from the velocities.
        return TelemetryFrame(outGauge, motion, MotionDerivedData(driftAngleDeg = slip))
    }

    private fun level(mph: Double, count: Int = 20) = List(count) { frame(mph) }

    /** A spin of [degrees] at [rate] °/s, then level driving. */
    private fun spin(degrees: Double, mph: Double = 12.0, rate: Double = 120.0, throttle: Double = 0.6, brake: Double = 0.0, startGear: Int = 3, endGear: Int = 3): List<TelemetryFrame> {
        // The spin covers rate/20 degrees per frame, and the frame count is truncated. For
        // example, 400° at 120°/s is 6° per frame, giving 66 frames and 396° of yaw over 3.3 s.
        val steps = (degrees / (rate / 20.0)).toInt()
        // Two level frames lead in and the spin frames carry startGear. Twenty level frames in
        // endGear follow, which lets a drive change gear across the spin, as the J-turn and
        // reverse 180 drives do.
        return level(mph, 2) + List(steps) { frame(mph, yawStep = rate / 20.0, throttle = throttle, brake = brake, gearRaw = startGear) } +
            List(20) { frame(mph, gearRaw = endGear) }
    }

    /** A ballistic hop of [seconds] with [yawStep] degrees of yaw per frame in the air. */
    private fun jump(seconds: Double, mph: Double = 45.0, yawStep: Double = 0.0): List<TelemetryFrame> {
        // launch is the upward speed that comes back to the same height after the given time under
        // gravity. For 1.0 s that is 4.9 m/s, and velZ falls by 0.49 m/s each 50 ms frame to about
        // -4.9 m/s on the last airborne frame.
        val steps = (seconds * 20).toInt()
        val launch = 9.80665 * seconds / 2
        // accZ of minus g marks free fall on every airborne frame; three level frames come before
        // the hop and twenty after it.
        return level(mph, 3) + List(steps) { frame(mph, yawStep = yawStep, velZ = launch - 9.80665 * (it + 1) * 0.05, accZ = -9.80665) } + level(mph)
    }

    /**
     * mapNotNull drops the frames for which update returned null, so the list holds one entry per
     * raised maneuver, in the order raised.
     */
    private fun drive(engine: DriveIntelligenceEngine, settings: AppSettings, frames: List<TelemetryFrame>): List<ManeuverEvent> =
        frames.mapNotNull { engine.update(it, analyzer, settings) }

    /**
     * durationSeconds follows from the two timestamps; every other figure is fixed, so the tests
     * vary only the crash count and top speed.
     */
    private fun session(id: String, startMs: Long, endMs: Long, crashes: Int = 0, maxMph: Double = 80.0) = SessionSummary(
        id = id, startedAtMs = startMs, endedAtMs = endMs, durationSeconds = (endMs - startMs) / 1000.0,
        maxSpeedMph = maxMph, peakG = 1.1, distanceMeters = 2_400.0, zeroTo60 = 5.2, quarterMile = 13.4, quarterTrapMph = 104.0,
        maxDriftAngleDeg = 28.0, driftScore = 900, abuseScore = 45, shiftScore = 62, crashCount = crashes,
        sourceAddress = "127.0.0.1", isDemo = false,
    )

    @Test
    fun aDonutRaisesItsPopupSpeaksItAndEarnsDriftXp() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val engine = DriveIntelligenceEngine(activity)
        val settings = AppSettings(stuntSpeechEnabled = true)
        // At 12 mph the 396° spin is expected to raise exactly one donut.
        val events = drive(engine, settings, spin(400.0))
        assertEquals(listOf(ManeuverType.DONUT), events.map { it.type })
        // The raised event also becomes currentEvent in the engine's state, which the card below
        // collects.
        assertEquals(events[0], engine.state.value.currentEvent)
        activity.setContent { DriveIntelligenceCard(settings, engine.state.collectAsState().value) }
        assertTrue(ScreenText.texts(activity.window.decorView).containsAll(listOf("Donut", "+35 XP")))
        // The donut's 35 XP maps to drift XP, matching the "+35 XP" label on the card.
        assertEquals(LiveProgressDelta(driftXp = 35), events[0].maneuverXpDelta())
        // The speech engine comes up after the event; the name waits for it.
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Reporting SUCCESS by hand and then idling the looper lets the waiting name be spoken.
        speech.onInitListener.onInit(TextToSpeech.SUCCESS)
        ShadowLooper.idleMainLooper()
        assertEquals("Donut", speech.lastSpokenText)
        // Dismissing clears currentEvent, and because the card collects the state flow, the popup
        // text leaves the screen.
        engine.dismissCurrentEvent()
        assertNull(engine.state.value.currentEvent)
        assertFalse(ScreenText.texts(activity.window.decorView).contains("Donut"))
    }

    @Test
    fun aDonutAndASaveSentAsSeparateOutGaugeAndMotionSimUpdatesAreRaised() {
        // As TelemetryRepository publishes them: a frame for the OutGauge packet, then one for the
        // MotionSim packet 3 ms later, each carrying the other's last sample.
        var last = TelemetryFrame()
        // Turns each frame into two. The first carries only the new OutGauge over the previous
        // motion. The second is the full frame with its motion stamped 3 ms later, and it becomes
        // last for the next pair. The very first pair carries the motion of a default
        // TelemetryFrame().
        fun split(frames: List<TelemetryFrame>) = frames.flatMap { f ->
            val outGaugeOnly = last.copy(outGauge = f.outGauge)
            last = f.copy(motion = f.motion!!.copy(receivedAtMs = f.motion!!.receivedAtMs + 3))
            listOf(outGaugeOnly, last)
        }
        // The 460° spin at 10 mph runs 76 frames of 6°, or 456°. It is followed by 1.5 s at 25°
        // slip and 70 mph. Every frame arrives twice with repeated samples, yet each maneuver must
        // be raised exactly once.
        val frames = split(spin(460.0, mph = 10.0)) + split(List(30) { frame(70.0, slip = 25.0) } + level(70.0))
        val events = drive(DriveIntelligenceEngine(context), AppSettings(), frames)
        assertEquals(listOf(ManeuverType.DONUT, ManeuverType.HIGH_SPEED_SAVE), events.map { it.type })
        assertEquals(LiveProgressDelta(driftXp = 35), events[0].maneuverXpDelta())
    }

    @Test
    fun aFinishedSessionGetsAStoredRecordWithStoryAndDnaThatCanBeReset() {
        val engine = DriveIntelligenceEngine(context)
        val settings = AppSettings(driverDnaEnabled = true, driveStoriesIncludeDna = true)
        // start is taken before the jump, so the session spans exactly the driven frames.
        val start = clockMs
        drive(engine, settings, jump(1.0))
        // null is passed as the previous session, so nothing is compared against an earlier drive.
        val record = engine.completeSession(session("s-1", start, clockMs), null, settings, DriverProgress())
        assertEquals(listOf(ManeuverType.CLEAN_JUMP), record.events.map { it.type })
        assertTrue(record.story!!.moments.contains("Clean jump"))
        assertEquals(record.dna!!.summary, record.story!!.dnaLine)
        // A fresh engine on the same context finds the record and the DNA, which shows that
        // completeSession stores both.
        val reopened = DriveIntelligenceEngine(context)
        assertEquals(record, reopened.loadRecords()["s-1"])
        assertEquals(record.dna, reopened.state.value.dna)
        // resetDna clears the stored copy as well as the state, as the third engine constructed
        // below shows.
        reopened.resetDna()
        assertNull(reopened.state.value.dna)
        assertNull(DriveIntelligenceEngine(context).state.value.dna)
    }

    @Test
    fun aStoryRecordSharesAsAPngThroughTheFileProvider() {
        // Empties FileProvider's static root cache so the authority resolves against this test's
        // cache directory.
        forgetFileProviderRoots()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val engine = DriveIntelligenceEngine(activity)
        // The shared file name uses the first eight characters of this id, giving
        // drivelab-story-abcdef12.png.
        val session = session("abcdef123456", clockMs - 60_000, clockMs)
        val record = engine.completeSession(session, null, AppSettings(), DriverProgress())
        // ShareSessionAction is invoked as a function and starts a chooser from the activity.
        ShareSessionAction(record, activity, session)()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.braretra.drivelab.files", uri.authority)
        assertTrue(File(activity.cacheDir, "shared/drivelab-story-abcdef12.png").length() > 0)
        // The share text begins with the story's title.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(record.story!!.title))
    }

    @Test
    fun eachManeuverTypeIsRaisedByItsOwnDrive() {
        // Each key is the exact set of types a drive must raise. The builders are lambdas, so
        // frames are made only after the attitude is reset. Worked figures: the burnout holds full
        // throttle at 2 mph for 70 frames (3.5 s). Barrel roll, backflip and front flip each turn
        // 40 frames of 9°, a full 360°. Two-wheel tilts 40°, holds it for 2.5 s and tilts back.
        // Near-rollover reaches 50° and returns at once. jump(2.0) with 10° per frame yaws 400° in
        // the air.
        val drives = mapOf(
            setOf(ManeuverType.BURNOUT) to { List(70) { frame(2.0, throttle = 1.0, gearRaw = 2, rpm = 5_000.0) } },
            setOf(ManeuverType.J_TURN) to { spin(185.0, mph = 20.0, rate = 180.0, throttle = 0.0, startGear = 0, endGear = 2) },
            setOf(ManeuverType.REVERSE_180) to { spin(185.0, mph = 35.0, rate = 180.0, throttle = 0.0, endGear = 0) },
            setOf(ManeuverType.HANDBRAKE_TURN) to { spin(100.0, mph = 25.0, rate = 150.0, throttle = 0.0, brake = 0.6) },
            setOf(ManeuverType.DRIFT_TRANSITION) to { List(20) { frame(40.0, slip = 25.0) } + List(20) { frame(40.0, slip = -25.0) } + level(40.0) },
            setOf(ManeuverType.SCANDINAVIAN_FLICK) to { List(8) { frame(40.0, slip = 10.0) } + List(20) { frame(40.0, slip = -36.0) } + level(40.0) },
            setOf(ManeuverType.HIGH_SPEED_SAVE) to { List(30) { frame(70.0, slip = 25.0) } + level(70.0) },
            setOf(ManeuverType.TWO_WHEEL) to { List(8) { frame(30.0, rollStep = 5.0) } + List(50) { frame(30.0) } + List(8) { frame(30.0, rollStep = -5.0) } + level(30.0) },
            setOf(ManeuverType.WHEELIE) to { List(5) { frame(10.0, pitchStep = 5.0) } + List(50) { frame(10.0) } + List(5) { frame(10.0, pitchStep = -5.0) } + level(10.0) },
            setOf(ManeuverType.STOPPIE) to { List(5) { frame(10.0, pitchStep = -4.0, brake = 0.8) } + List(30) { frame(10.0, brake = 0.8) } + List(5) { frame(10.0, pitchStep = 4.0) } + level(10.0) },
            setOf(ManeuverType.BARREL_ROLL) to { List(40) { frame(30.0, rollStep = 9.0) } + level(30.0) },
            setOf(ManeuverType.BACKFLIP) to { List(40) { frame(30.0, pitchStep = 9.0) } + level(30.0) },
            setOf(ManeuverType.FRONT_FLIP) to { List(40) { frame(30.0, pitchStep = -9.0) } + level(30.0) },
            setOf(ManeuverType.NEAR_ROLLOVER_RECOVERY) to { List(10) { frame(40.0, rollStep = 5.0) } + List(10) { frame(40.0, rollStep = -5.0) } + level(40.0) },
            setOf(ManeuverType.BIG_JUMP, ManeuverType.HARD_LANDING) to { jump(1.8) },
            setOf(ManeuverType.FLAT_SPIN, ManeuverType.BIG_JUMP, ManeuverType.HARD_LANDING) to { jump(2.0, yawStep = 10.0) },
        )
        // Yaw, roll and pitch are zeroed before each drive; the clock is left running.
        drives.forEach { (expected, build) ->
            yaw = 0.0
            roll = 0.0
            pitch = 0.0
            val frames = build()
            // A fresh engine per drive keeps cooldowns and repeat penalties from earlier drives
            // out of the result. toSet ignores both order and duplicates.
            val raised = drive(DriveIntelligenceEngine(context), AppSettings(), frames).map { it.type }.toSet()
            assertEquals(expected, raised)
        }
    }

    @Test
    fun sensitivityDetectionPopupAndSpeechSettingsChangeWhatIsRaised() {
        // A 330° spin is a donut for Loose and Balanced but not Conservative; a 0.55 s hop is a
        // clean jump for Loose only.
        val donuts = DriveIntelligenceSensitivity.entries.map { sensitivity ->
            drive(DriveIntelligenceEngine(context), AppSettings(stuntSensitivity = sensitivity), spin(330.0)).size
        }
        // The counts follow the declaration order of the sensitivity entries.
        assertEquals(listOf(0, 1, 1), donuts)
        val hops = DriveIntelligenceSensitivity.entries.map { sensitivity ->
            drive(DriveIntelligenceEngine(context), AppSettings(stuntSensitivity = sensitivity), jump(0.55)).size
        }
        assertEquals(listOf(0, 0, 1), hops)

        // With detection off, even a full 396° spin raises nothing.
        assertTrue(drive(DriveIntelligenceEngine(context), AppSettings(stuntDetectionEnabled = false), spin(400.0)).isEmpty())
        val quiet = DriveIntelligenceEngine(context)
        // With popups off the event is still returned but never becomes currentEvent, and no
        // TextToSpeech is created even after posted work runs.
        assertEquals(1, drive(quiet, AppSettings(stuntPopupsEnabled = false), spin(400.0)).size)
        assertNull(quiet.state.value.currentEvent)
        ShadowLooper.idleMainLooper()
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
    }

    @Test
    fun cooldownHoldsARepeatBackAndLaterRepeatsEarnLess() {
        val engine = DriveIntelligenceEngine(context)
        // The second spin starts 4.4 s after the first, inside the cooldown, so only one donut is
        // raised for the pair.
        assertEquals(1, drive(engine, AppSettings(), spin(400.0) + spin(400.0)).size)
        // Moving the clock 8 s on puts the next spin past the cooldown. It is raised, but as a
        // repeat it earns less than the base XP.
        clockMs += 8_000
        val again = drive(engine, AppSettings(), spin(400.0))
        assertEquals(1, again.size)
        assertTrue(again[0].xp < ManeuverType.DONUT.baseXp)
    }

    @Test
    fun storyDetailNegativeMomentsDnaAndSwitchesShapeTheRecord() {
        val engine = DriveIntelligenceEngine(context)
        val crashy = session("s-2", clockMs - 60_000, clockMs, crashes = 2)
        // Brief detail keeps exactly three moments, including the crash count, and carries no DNA
        // line under these settings.
        val brief = engine.completeSession(crashy, null, AppSettings(driveStoryDetail = DriveStoryDetail.BRIEF), DriverProgress()).story!!
        assertEquals(3, brief.moments.size)
        assertTrue(brief.moments.contains("Crashed 2 times"))
        assertNull(brief.dnaLine)
        // Detailed stories hold more moments, but with negatives switched off the crash, engine
        // abuse and shift quality lines are all left out.
        val detailed = engine.completeSession(crashy, null, AppSettings(driveStoryDetail = DriveStoryDetail.DETAILED, driveStoriesIncludeNegative = false), DriverProgress()).story!!
        assertTrue(detailed.moments.size > 3)
        assertFalse(detailed.moments.any { it.startsWith("Crashed") || it.startsWith("Engine abuse") || it.startsWith("Shift quality") })
        // A faster drive than the last one and a new personal best earn a bonus and say so.
        val best = engine.completeSession(session("s-3", 0, 1, maxMph = 130.0), session("s-0", 0, 1), AppSettings(driveStoriesEnabled = false), DriverProgress(topSpeedMph = 120.0))
        assertNull(best.story)
        assertNull(best.dna)
        assertEquals(40, best.award!!.speedXp)
        // With no previous session, the personal best alone titles the story Speed Run and opens
        // its moments.
        val told = engine.completeSession(session("s-4", 0, 1, maxMph = 130.0), null, AppSettings(), DriverProgress(topSpeedMph = 120.0)).story!!
        assertEquals("Speed Run", told.title)
        assertEquals("Topped out at 130.0 MPH, a new personal best", told.moments[0])
    }
}
