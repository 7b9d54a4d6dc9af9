/*
 * Checks what RaceLinkJson makes of a server sync reply and of a course sent out, and how
 * RaceLinkRaceEngine turns positions into countdown, start guidance, sectors, laps and finishes.
 * The room helper builds a RaceLinkRoom from positional values around a fixed start time. The
 * drive extension moves the car along the course in 10 m steps with TrackLabMath.pointAtDistance,
 * so the engine sees steady progress. Every scenario uses a new engine, because each update builds
 * on earlier ones, as the jump check shows.
 */
package com.braretra.drivelab

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What RaceLinkJson reads from the server, and how RaceLinkRaceEngine measures a race. */
@RunWith(RobolectricTestRunner::class)
class RaceLinkRulesTest {
    /**
     * The race start time and the base of every timestamp passed to the engine.
     */
    private val startedAt = 1_000_000L

    /**
     * The room is set for one lap, as the "Lap 1 of 1" status below shows.
     */
    private fun room(course: TrackCourse, status: RaceLinkRoomStatus, mode: RaceLinkRaceMode = RaceLinkRaceMode.RACE, countdownEndsAt: Long = 0L) =
        RaceLinkRoom(
            "ABC234", true, course.name, course.type, course.lengthMeters, "fp", course, mode, 1, 600, 6,
            status, countdownEndsAt, startedAt, true, emptyList(), emptyList(),
        )

    /** Drives from the start to [toMeters] in 10 m steps, [msPerStep] apart, and returns the progress of every step. */
    private fun RaceLinkRaceEngine.drive(room: RaceLinkRoom, toMeters: Double, msPerStep: Long): List<RaceLinkProgress> =
        (1..(toMeters / 10.0).toInt()).map { step ->
            update(room, TrackLabMath.pointAtDistance(room.course!!, step * 10.0), 20.0, startedAt + step * msPerStep)
        }

    @Test
    fun parseStateReadsProfileFriendsInvitesAndTheRoom() {
        // Server time is 5 s ahead of the local clock. The friends list holds one item that is not
        // an object, Ace has no current_sector or online field, and the invite asks for DRAG mode.
        val json = JSONObject()
            .put("server_time_ms", System.currentTimeMillis() + 5_000)
            .put("profile", JSONObject().put("nickname", "Ace").put("friend_code", "DL-AAAAAA"))
            .put("friends", JSONArray().put(JSONObject().put("nickname", "Bo").put("friend_code", "DL-BBBBBB")).put("not an object"))
            .put("friend_requests", JSONArray().put(JSONObject().put("id", "r1").put("nickname", "Cy").put("friend_code", "DL-C").put("created_at", 1_700_000_000L)))
            .put("invites", JSONArray().put(JSONObject().put("id", "i1").put("room_code", "ABC234").put("race_mode", "DRAG").put("expires_at", 1_700_000_600L)))
            .put("room", JSONObject()
                .put("code", "ABC234").put("configured", true).put("race_mode", "TIME_ATTACK").put("status", "RUNNING").put("started_at_ms", 123L)
                .put("course", JSONObject().put("type", "POINT_TO_POINT").put("name", "Hill").put("length_meters", 300.0).put("points", JSONArray()
                    .put(JSONObject().put("x", 0.0).put("y", 0.0).put("z", 0.0).put("distance_meters", 0.0))
                    .put(JSONObject().put("x", 300.0).put("y", 0.0).put("z", 0.0).put("distance_meters", 300.0))))
                .put("participants", JSONArray()
                    .put(JSONObject().put("position", 1).put("nickname", "Ace").put("is_you", true).put("best_lap_seconds", JSONObject.NULL))
                    .put(JSONObject().put("position", 2).put("nickname", "Bo").put("best_lap_seconds", 61.5).put("current_sector", 2).put("online", false)))
                .put("messages", JSONArray().put(JSONObject().put("id", 7).put("nickname", "Bo").put("message", "hi").put("sent_at", 1_700_000_001L))))

        // The previous state is busy; a parsed reply clears that flag.
        val state = RaceLinkJson.parseState(json, RaceLinkState(busy = true))

        assertTrue(state.available && state.connected && !state.busy)
        assertEquals("RaceLink synchronized.", state.message)
        // The 1 000 ms tolerance covers the time between building the JSON and parsing it.
        assertEquals(5_000.0, state.serverOffsetMs.toDouble(), 1_000.0)
        assertEquals(RaceLinkProfile("Ace", "DL-AAAAAA"), state.profile)
        // The entry that is not an object is skipped.
        assertEquals(listOf(RaceLinkFriend("Bo", "DL-BBBBBB")), state.friends)
        assertEquals(1_700_000_000L, state.friendRequests.single().createdAtSeconds)
        // DRAG is read back as RACE.
        assertEquals(RaceLinkRaceMode.RACE, state.invites.single().raceMode)
        assertEquals(1_700_000_600L, state.invites.single().expiresAtSeconds)
        val room = state.room!!
        assertTrue(room.configured)
        assertEquals(TrackCourseType.POINT_TO_POINT, room.course!!.type)
        assertEquals(300.0, room.course!!.points.last().distanceMeters, 0.0)
        assertEquals(RaceLinkRaceMode.TIME_ATTACK, room.raceMode)
        assertEquals(RaceLinkRoomStatus.RUNNING, room.status)
        assertEquals(123L, room.startedAtMs)
        // The reply gives no lap target, duration or player limit, so the defaults 1, 600 and 6
        // apply.
        assertEquals(listOf(1, 600, 6), listOf(room.lapTarget, room.durationSeconds, room.maxPlayers))
        // Participants keep the order they had in the reply.
        val (ace, bo) = room.participants
        assertNull(ace.bestLapSeconds)
        // A missing current_sector reads as 1, and a missing online flag reads as true.
        assertEquals(1, ace.currentSector)
        assertTrue(ace.online)
        assertEquals(61.5, bo.bestLapSeconds!!, 0.0)
        assertFalse(bo.online)
        // you is the participant marked is_you.
        assertEquals(ace, room.you)
        assertEquals(1_700_000_001L, room.messages.single().sentAtSeconds)
    }

    @Test
    fun aRoomWithoutItsCourseIsUnconfiguredAndUnknownValuesFallBack() {
        val previous = RaceLinkJson.parseState(JSONObject().put("room", JSONObject().put("code", "OLD")), RaceLinkState())
        assertEquals("OLD", previous.roomCode)

        // The room claims to be configured but has no course, names an unknown course type and
        // uses an unknown lowercase status.
        val room = RaceLinkJson.parseState(
            JSONObject().put("room", JSONObject().put("code", "NEW").put("configured", true).put("course_type", "ROUNDABOUT").put("status", "paused")),
            previous,
        ).room!!
        assertFalse(room.configured)
        assertNull(room.course)
        assertEquals(TrackCourseType.CIRCUIT, room.courseType)
        assertEquals(RaceLinkRoomStatus.LOBBY, room.status)
        assertEquals("Course not selected", room.courseName)

        // A reply without a room clears the room, even though the previous state had one.
        assertNull(RaceLinkJson.parseState(JSONObject(), previous).room)
    }

    @Test
    fun coursePayloadSendsShortCoursesWholeAndThinsLongOnes() {
        // The square is 400 m with a point every 10 m, so it has 41 points from 0 to 400 m.
        val square = RaceLinkJson.coursePayload(RaceLinkCourses.square("Oval"))
        assertEquals("CIRCUIT", square.getString("type"))
        assertEquals(400.0, square.getDouble("length_meters"), 0.0)
        assertEquals(41, square.getJSONArray("points").length())
        assertEquals(10.0, square.getJSONArray("points").getJSONObject(1).getDouble("distance_meters"), 0.0)

        // 1 501 points, 1 m apart.
        val longPoints = (0..1500).map { TrackPoint(it.toDouble(), 0.0, 0.0, it.toDouble(), 0.0, 0.0, 0.0, 0.0) }
        val long = RaceLinkJson.coursePayload(TrackCourse("long", "Long", 0L, TrackCourseType.POINT_TO_POINT, 1500.0, longPoints))
        // The long course is thinned to between 3 and 900 points.
        assertTrue(long.getJSONArray("points").length() in 3..900)
    }

    @Test
    fun beforeTheGreenLightTheEngineCountsDownAndGuidesToTheStart() {
        val course = RaceLinkCourses.square()
        val engine = RaceLinkRaceEngine()
        // 2 500 ms before the green light is rounded up to 3 seconds, and there is no progress
        // before the start.
        val countdown = engine.update(room(course, RaceLinkRoomStatus.COUNTDOWN, countdownEndsAt = startedAt), TrackMapPoint(0.0, 0.0), 0.0, startedAt - 2_500)
        assertEquals("Race starts in 3 seconds.", countdown.statusMessage)
        assertEquals(0.0, countdown.progressFraction, 0.0)

        val lobby = room(course, RaceLinkRoomStatus.LOBBY)
        // With no position, the engine can only wait.
        assertEquals("Waiting for MotionSim position data.", engine.update(lobby, null, 0.0, startedAt).statusMessage)
        // (0, 100) is 100 m from the start at (0, 0).
        val far = engine.update(lobby, TrackMapPoint(0.0, 100.0), 0.0, startedAt)
        assertEquals(100.0, far.distanceToStartMeters!!, 1e-9)
        assertEquals("Move 100 m toward the course start.", far.statusMessage)
        // (5, 0) is 5 m from the start, close enough to count as ready.
        assertEquals("At the start area and ready.", engine.update(lobby, TrackMapPoint(5.0, 0.0), 0.0, startedAt).statusMessage)
    }

    @Test
    fun progressRunsInThreeSectorsIgnoresJumpsAndWarnsOffCourse() {
        val room = room(RaceLinkCourses.square(), RaceLinkRoomStatus.RUNNING)
        // Steps are 1 s apart and step i lies at (i + 1) × 10 m, so 29 steps reach 290 m.
        val steps = RaceLinkRaceEngine().drive(room, 290.0, 1_000)
        // At 120 m, 150 m and 280 m the car is in each third of the 400 m lap, split at about 133
        // m and 267 m.
        assertEquals(listOf(1, 2, 3), listOf(steps[11], steps[14], steps[27]).map { it.currentSector })
        val third = steps.last()
        assertEquals(290.0 / 400.0, third.progressFraction, 1e-9)
        assertEquals("Lap 1 of 1, Sector 3.", third.statusMessage)

        val fresh = RaceLinkRaceEngine()
        // (50, 0) is 50 m along the course, which is 0.125 of the lap.
        fresh.update(room, TrackMapPoint(50.0, 0.0), 0.0, startedAt + 5_000)
        // (100, 100) is the corner at 200 m. A jump of 150 m in 1 s is ignored and progress stays
        // at 0.125.
        val jumped = fresh.update(room, TrackMapPoint(100.0, 100.0), 0.0, startedAt + 6_000)
        assertEquals(0.125, jumped.progressFraction, 1e-9)

        // The nearest course point is (50, 0), 60 m away.
        val off = fresh.update(room, TrackMapPoint(50.0, -60.0), 0.0, startedAt + 7_000)
        assertTrue(off.offCourse)
        assertEquals("Off course by 60 m.", off.statusMessage)
    }

    @Test
    fun lapsFinishARaceButNotATimeAttackAndStagesFinishAtTheEnd() {
        val square = RaceLinkCourses.square()
        // The whole lap in 40 steps of 100 ms, 4 s in all, is not counted as a lap.
        val tooQuick = RaceLinkRaceEngine().drive(room(square, RaceLinkRoomStatus.RUNNING), 400.0, 100).last()
        assertEquals(0, tooQuick.lapNumber)

        // A lap (or a stage) counts once the car is within the 12 m snap radius of the line: 10 m early here.
        val race = RaceLinkRaceEngine().drive(room(square, RaceLinkRoomStatus.RUNNING), 400.0, 500)
        // race[37] is at 380 m, still outside the snap radius; race[38] at 390 m completes the
        // lap.
        assertEquals(0, race[37].lapNumber)
        assertEquals(1, race.last().lapNumber)
        assertTrue(race.last().finished)
        // 39 steps × 500 ms = 19.5 s.
        assertEquals(19.5, race.last().finishSeconds!!, 1e-9)
        assertEquals("Finished in 0:19.500.", race.last().statusMessage)

        // Time attack records the lap and its time but never finishes.
        val attack = RaceLinkRaceEngine().drive(room(square, RaceLinkRoomStatus.RUNNING, RaceLinkRaceMode.TIME_ATTACK), 400.0, 500).last()
        assertEquals(1, attack.lapNumber)
        assertEquals(19.5, attack.bestLapSeconds!!, 1e-9)
        assertFalse(attack.finished)

        // The stage finishes at step 29, at 290 m, within the 12 m radius of its 300 m end: 29 × 1
        // s = 29.0 s.
        val stage = RaceLinkRaceEngine().drive(room(RaceLinkCourses.stage(), RaceLinkRoomStatus.RUNNING), 300.0, 1_000).last()
        assertTrue(stage.finished)
        assertEquals(29.0, stage.finishSeconds!!, 1e-9)
    }
}
