/*
 * Tests TrackLabEngine, TrackLabStore, TrackLabMath and TrackLabScreen by driving a synthetic car
 * round a fixed loop with LoopDrive. A course is recorded between startCourseRecording and
 * stopCourseRecording, then armed, started by passing its start point at speed, and timed lap by
 * lap. The unlocked flag passed on every call switches between free and full edition rules. The
 * store writes tracklab_courses.json under the app's files directory, and later engines or stores
 * built on the same context read it back, which is how persistence across sessions is checked.
 */
package com.braretra.drivelab

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Drives a closed loop (two 150 m straights joined by 40 m half circles, 551 m, anticlockwise)
 * and hands the engine a MotionSim frame every 100 ms, as the telemetry feed does.
 */
class LoopDrive(var speedMps: Double = 20.0, var distance: Double = 0.0) {
    /**
     * The clock starts one second past the wall clock and moves by exactly 100 ms per frame.
     */
    var timeMs = System.currentTimeMillis() + 1_000L

    /**
     * Time and distance advance before the pose is read, so even the first frame lies 0.1 s ×
     * speed along the loop, which is 2 m at 20 m/s.
     */
    fun frame(): TelemetryFrame {
        timeMs += 100L
        distance += speedMps * 0.1
        val (x, y, heading) = loopPose(distance)
        // Velocity points along the heading at the current speed; nothing else in MotionData is
        // set.
        return TelemetryFrame(motion = MotionData(posX = x, posY = y, velX = speedMps * cos(heading), velY = speedMps * sin(heading), receivedAtMs = timeMs))
    }

    fun drive(engine: TrackLabEngine, meters: Double, unlocked: Boolean) {
        val end = distance + meters
        // The loop stops on the first frame at or past end, so it can overshoot by up to one step.
        while (distance < end) engine.update(frame(), unlocked)
    }

    companion object {
        const val STRAIGHT = 150.0
        const val RADIUS = 40.0
        /**
         * The loop length is 300 + 80π ≈ 551.33 m.
         */
        val LENGTH = 2 * STRAIGHT + 2 * PI * RADIUS

        fun loopPose(distance: Double): Triple<Double, Double, Double> {
            // The double modulo keeps s in [0, LENGTH) even for negative distances.
            val s = ((distance % LENGTH) + LENGTH) % LENGTH
            val arc = PI * RADIUS
            // The four segments are: the bottom straight along +X at y = 0 with heading 0; the
            // right half circle centred on (150, 40); the top straight back at y = 80 with heading
            // π; and the left half circle centred on (0, 40). For example, s = 150 + 20π gives a =
            // π/2 and the pose (190, 40, π/2).
            return when {
                s < STRAIGHT -> Triple(s, 0.0, 0.0)
                s < STRAIGHT + arc -> ((s - STRAIGHT) / RADIUS).let { a -> Triple(STRAIGHT + RADIUS * sin(a), RADIUS - RADIUS * cos(a), a) }
                s < 2 * STRAIGHT + arc -> Triple(STRAIGHT - (s - STRAIGHT - arc), 2 * RADIUS, PI)
                else -> ((s - 2 * STRAIGHT - arc) / RADIUS).let { a -> Triple(-RADIUS * sin(a), RADIUS + RADIUS * cos(a), PI + a) }
            }
        }
    }
}

/**
 * The very tall screen qualifier lets more of the TrackLab screen fit at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h9000dp")
class TrackLabTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** The engine and store joined as the view model joins them. */
    private fun engine() = TrackLabEngine(TrackLabStore(context))

    /**
     * Asserts that recording starts, drives the given meters, and returns whatever
     * stopCourseRecording gives, which is null if it refused.
     */
    private fun recordLoop(engine: TrackLabEngine, drive: LoopDrive, name: String, unlocked: Boolean, meters: Double = LoopDrive.LENGTH): TrackCourse? {
        assertTrue(engine.startCourseRecording(name, unlocked))
        drive.drive(engine, meters, unlocked)
        return engine.stopCourseRecording(unlocked)
    }

    @Test
    fun screenRecordsSavesArmsTimesAndDeletesACourseThroughTheViewModel() {
        val vm = DriveLabViewModel(context)
        val screen = ComposeTaps.show { TrackLabScreen(AppSettings(), ConnectionState(motionActive = true), vm) }
        val drive = LoopDrive()
        ComposeTaps.type(screen, "Evening oval")
        ComposeTaps.tap(screen, "RECORD NEW COURSE")
        drive.drive(vm.trackLabEngine, 100.0, unlocked = false)
        ComposeTaps.tap(screen, "SAVE COURSE")
        // The first frame is already at 2 m, so 100 m of driving records only 98 m of route.
        assertTrue(ComposeTaps.texts(screen).contains("The route is only 98 m. Record at least 150 m."))
        // Recording goes on after the refusal, round to the start.
        drive.drive(vm.trackLabEngine, LoopDrive.LENGTH - 100.0, unlocked = false)
        ComposeTaps.tap(screen, "SAVE COURSE")
        // 551 m is 0.34 mi.
        assertTrue(ComposeTaps.texts(screen).contains("CIRCUIT • 0.34 mi • 0 laps"))
        assertTrue(ComposeTaps.texts(screen).contains("Evening oval"))

        ComposeTaps.tap(screen, "ARM COURSE")
        ComposeTaps.tap(screen, "CANCEL ARMED RUN")
        ComposeTaps.tap(screen, "ARM COURSE")
        // A full lap plus 20 m past the start completes one lap.
        drive.drive(vm.trackLabEngine, LoopDrive.LENGTH + 20.0, unlocked = false)
        // Lets the main looper deliver the engine's state to the screen before its texts are read.
        ShadowLooper.idleMainLooper()
        val running = ComposeTaps.texts(screen)
        assertTrue(running.containsAll(listOf("LIVE", "LAST RESULT", "DELTA", "FULL", "CIRCUIT • 0.34 mi • 1 laps")))
        // With unlocked false, the screen shows no sector row.
        assertFalse(running.contains("SECTOR 1"))
        ComposeTaps.tap(screen, "STOP TRACKLAB")
        ComposeTaps.tap(screen, "DELETE")
        assertTrue(ComposeTaps.texts(screen).contains("No TrackLab courses have been saved."))
    }

    @Test
    fun recordsACircuitIntoTheStore() {
        val engine = engine()
        val drive = LoopDrive()
        // Leading, trailing and repeated spaces are removed from the name.
        val course = recordLoop(engine, drive, "  Oval   ring ", unlocked = false)!!
        assertEquals("Oval ring", course.name)
        assertEquals(TrackCourseType.CIRCUIT, course.type)
        assertEquals(LoopDrive.LENGTH, course.lengthMeters, 5.0)
        assertEquals(TrackLabMode.IDLE, engine.state.value.mode)
        // The new course becomes the selected one.
        assertEquals(course.id, engine.state.value.selectedCourseId)
        // A new session (a new store on the same file) sees the course, with schema 1 on disk.
        assertEquals(listOf(course.id), TrackLabEngine(TrackLabStore(context)).courses.value.map { it.id })
        assertEquals(1, JSONObject(File(context.filesDir, "tracklab_courses.json").readText()).getInt("schema"))
    }

    @Test
    fun libraryKeepsOneFreeCourseAndSelectsAndDeletes() {
        val engine = engine()
        val drive = LoopDrive()
        val first = recordLoop(engine, drive, "First", unlocked = false)!!
        // The free edition refuses a second recording while one course is saved.
        assertFalse(engine.startCourseRecording("Second", unlocked = false))
        assertTrue(engine.state.value.statusMessage.startsWith("Free Edition supports one saved course"))

        val second = recordLoop(engine, drive, "Second", unlocked = true)!!
        // Courses are listed newest first.
        assertEquals(listOf(second.id, first.id), engine.courses.value.map { it.id })
        engine.selectCourse(first.id)
        assertEquals(first.id, engine.state.value.selectedCourseId)
        assertTrue(engine.armSelectedCourse(unlocked = true))
        // Deleting is refused while a run is armed, even for a course other than the armed one.
        engine.deleteCourse(second.id)
        assertEquals("Stop TrackLab before deleting a course.", engine.state.value.statusMessage)
        engine.stopRun()
        engine.deleteCourse(first.id)
        // Deleting the selected course moves the selection to the course that is left.
        assertEquals(second.id, engine.state.value.selectedCourseId)
        assertEquals(listOf(second.id), TrackLabStore(context).loadCourses().map { it.id })
    }

    @Test
    fun fullEditionTimesLapsWithDeltaGhostAndSectors() {
        val engine = engine()
        val drive = LoopDrive()
        val course = recordLoop(engine, drive, "Oval", unlocked = true)!!
        assertTrue(engine.armSelectedCourse(unlocked = true))
        assertEquals(TrackLabMode.ARMED, engine.state.value.mode)
        // Recording ended near the start point, so 30 m more crosses it and starts the lap.
        drive.drive(engine, 30.0, unlocked = true)
        assertEquals(TrackLabMode.RUNNING, engine.state.value.mode)
        drive.drive(engine, LoopDrive.LENGTH, unlocked = true)
        val first = engine.state.value.lastLap!!
        // At 20 m/s a lap takes 551.33 / 20 ≈ 27.6 s.
        assertEquals(LoopDrive.LENGTH / 20.0, first.durationSeconds, 1.0)
        assertEquals(3, first.sectorTimes.size)
        assertEquals(first.durationSeconds, first.sectorTimes.sum(), 1e-6)
        assertEquals(TrackLabMode.RUNNING, engine.state.value.mode)
        // Past the line the next lap's progress runs on, not held at the end of the recording.
        assertEquals(44.0, engine.state.value.currentProgressMeters, 6.0)

        drive.drive(engine, 200.0, unlocked = true)
        val running = engine.state.value
        // The second lap is driven at the same 20 m/s as the first, so the delta to it stays near
        // zero.
        assertEquals(0.0, running.deltaSeconds!!, 0.3)
        assertNotNull(running.ghostPosition)
        assertEquals(2, running.currentSector)
        // The last 351 m at 25 m/s take about 14.1 s, against 17.6 s at 20 m/s, which gives a lap
        // delta below −1 s.
        drive.speedMps = 25.0
        drive.drive(engine, LoopDrive.LENGTH - 200.0, unlocked = true)
        val state = engine.state.value
        assertTrue(state.lastLapDeltaSeconds!! < -1.0)
        assertEquals(state.lastLap!!.durationSeconds, state.bestLapSeconds!!, 1e-9)
        // Both laps were written to the file.
        assertEquals(2, TrackLabStore(context).loadCourses().single { it.id == course.id }.laps.size)

        engine.stopRun()
        assertEquals(TrackLabMode.IDLE, engine.state.value.mode)
    }

    @Test
    fun startNeedsTheArmDelayDrivingSpeedAndTheStartRadius() {
        val engine = engine()
        val drive = LoopDrive()
        recordLoop(engine, drive, "Oval", unlocked = true)!!
        // Rolling through the start at walking pace does not start the lap.
        drive.speedMps = 1.5
        assertTrue(engine.armSelectedCourse(unlocked = true))
        drive.drive(engine, 20.0, unlocked = true)
        assertEquals(TrackLabMode.ARMED, engine.state.value.mode)
        // Far from the start nothing happens at speed either.
        drive.speedMps = 20.0
        // These 200 m lead away from the start point, so the lap still does not start.
        drive.drive(engine, 200.0, unlocked = true)
        assertEquals(TrackLabMode.ARMED, engine.state.value.mode)
        assertEquals("Armed: approach the start point at driving speed.", engine.state.value.statusMessage)
        // Armed right at the start in a new session, the 0.5 s arm delay holds the start back.
        val session = engine()
        // Ten whole loops less 5 m puts the car 5 m before the start.
        drive.distance = LoopDrive.LENGTH * 10 - 5.0
        assertTrue(session.armSelectedCourse(unlocked = true))
        // Resetting the clock to now makes the next frame land 100 ms after arming, inside the 0.5
        // s delay.
        drive.timeMs = System.currentTimeMillis()
        session.update(drive.frame(), true)
        assertEquals(TrackLabMode.ARMED, session.state.value.mode)
        // Five more frames bring the clock 600 ms past now, beyond the delay, while the car
        // crosses the start.
        drive.drive(session, 10.0, unlocked = true)
        assertEquals(TrackLabMode.RUNNING, session.state.value.mode)
        // Cancelling the run leaves the course idle and keeps no lap.
        session.stopRun()
        assertEquals(TrackLabMode.IDLE, session.state.value.mode)
        // The partial lap is not stored.
        assertTrue(session.courses.value.single().laps.isEmpty())
    }

    @Test
    fun freeEditionHasNoDeltaOrGhostAndStopsAfterTheSixtySecondTrial() {
        val engine = engine()
        val drive = LoopDrive()
        recordLoop(engine, drive, "Oval", unlocked = false)!!
        assertTrue(engine.armSelectedCourse(unlocked = false))
        // 781 m at 20 m/s is about 39 s of driving, with one lap completed.
        drive.drive(engine, LoopDrive.LENGTH + 230.0, unlocked = false)
        val running = engine.state.value
        assertEquals(TrackLabMode.RUNNING, running.mode)
        assertNull(running.deltaSeconds)
        assertNull(running.ghostPosition)
        assertNotNull(running.lastLap)
        assertTrue(running.freeTrialRemainingSeconds!! < 35.0)
        // 800 m more adds another 40 s, well past the 60 s trial, so the run ends on its own.
        drive.drive(engine, 800.0, unlocked = false)
        val expired = engine.state.value
        assertEquals(TrackLabMode.IDLE, expired.mode)
        assertTrue(expired.freeTrialExpired)
        assertEquals(0.0, expired.freeTrialRemainingSeconds!!, 0.0)
        // Arming is refused once the trial has expired.
        assertFalse(engine.armSelectedCourse(unlocked = false))
        assertTrue(engine.state.value.statusMessage.startsWith("Free TrackLab trial complete"))
    }

    @Test
    fun freeEditionKeepsThreeLapsPerCourseAcrossSessions() {
        // At 40 m/s, three lap lengths take about 41 s, inside one 60 s trial.
        val drive = LoopDrive(speedMps = 40.0)
        recordLoop(engine(), drive, "Oval", unlocked = false)!!
        repeat(2) {
            // Each session (a new engine on the same store) has its own trial.
            val engine = engine()
            assertTrue(engine.armSelectedCourse(unlocked = false))
            drive.drive(engine, LoopDrive.LENGTH * 3, unlocked = false)
            engine.stopRun()
        }
        // Six lap lengths were driven over the two sessions, yet only three laps are kept for the
        // course.
        assertEquals(3, TrackLabStore(context).loadCourses().single().laps.size)
    }

    @Test
    fun pointToPointFinishesAtTheRecordedEndAndGoesIdle() {
        val engine = engine()
        val drive = LoopDrive()
        // 300 m on the loop ends far from where it began, so the course is point to point.
        val course = recordLoop(engine, drive, "Stage", unlocked = true, meters = 300.0)!!
        assertEquals(TrackCourseType.POINT_TO_POINT, course.type)
        // This places the car about 20 m before the recorded start.
        drive.distance = LoopDrive.LENGTH - 20.0
        assertTrue(engine.armSelectedCourse(unlocked = true))
        // 340 m covers the run-up, the 300 m stage and some spare; at 20 m/s the stage takes 15 s.
        drive.drive(engine, 340.0, unlocked = true)
        val state = engine.state.value
        assertEquals(TrackLabMode.IDLE, state.mode)
        assertEquals(300.0 / 20.0, state.lastLap!!.durationSeconds, 1.0)
        // A 15 s lap shows as a time beginning "0:1".
        assertTrue(state.statusMessage.startsWith("First lap saved at 0:1"))
    }

    @Test
    fun simplificationThinsAndCapsPointsAndRebuildsDistances() {
        // 4001 points spaced 0.5 m apart cover 2000 m.
        val dense = (0..4000).map { i -> TrackPoint(i * 0.5, 0.0, 0.0, 0.0, i / 10.0, 40.0, 0.5, 0.0) }
        val thinned = TrackLabMath.simplifyCoursePoints(dense, maxPoints = 1600, minSpacingMeters = 2.0)
        // With a 2 m minimum spacing, every fourth point is kept: 2000 / 2 + 1 = 1001.
        assertEquals(1001, thinned.size)
        assertEquals(2000.0, thinned.last().distanceMeters, 1e-9)
        // Distances are rebuilt from the kept points, so the second one sits at 2.0 m.
        assertEquals(2.0, thinned[1].distanceMeters, 1e-9)
        // At 0.1 m spacing nothing is thinned, so the cap of 100 decides, and the first and last
        // points are kept.
        val capped = TrackLabMath.simplifyCoursePoints(dense, maxPoints = 100, minSpacingMeters = 0.1)
        assertEquals(100, capped.size)
        assertEquals(dense.first().x, capped.first().x, 0.0)
        assertEquals(dense.last().x, capped.last().x, 0.0)
        assertEquals(2000.0, capped.last().distanceMeters, 1e-9)
    }

    @Test
    fun sectorTimesAndOptimalLapComeFromTheBestSectors() {
        // Split times of 30 and 65 with a 100 s lap give 30, 65 − 30 and 100 − 65.
        assertEquals(listOf(30.0, 35.0, 35.0), TrackLabMath.sectorDurations(listOf(30.0, 65.0), 100.0, 3))
        fun lap(vararg sectors: Double) = TrackLap("l${sectors.sum()}", 0L, sectors.sum(), sectors.toList(), 0.0, 0.0, emptyList())
        // The laps run 30/35/35 (100 s) and 28/40/33 (101 s).
        val course = TrackCourse("c", "c", 0L, TrackCourseType.CIRCUIT, 1.0, emptyList(), listOf(lap(30.0, 35.0, 35.0), lap(28.0, 40.0, 33.0)))
        // The best sectors, 28 + 35 + 33, sum to 96 s.
        assertEquals(96.0, course.optimalLapSeconds!!, 1e-9)
        // The first element is the 101 − 100 = 1.0 s difference between the two laps.
        assertEquals(Triple(1.0, 1, 2), TrackLabMath.sectorComparison(course.laps[1], course.laps[0]))
    }
}
