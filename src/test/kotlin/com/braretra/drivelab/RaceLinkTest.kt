/*
 * Drives RaceLinkManager from start to finish against RaceLinkServerStandIn: profile, friends,
 * rooms, race setup, live progress, chat and the licence gate. Before each test, the key store and
 * server classes are installed. fullManager then saves a licence bundle that holds a refresh token
 * and passes a gate that answers true. Driver acts for a second installation by calling the server
 * directly under its own id, so the manager sees that driver's actions only after it syncs.
 * Assertions read state.value right after each manager call.
 */
package com.braretra.drivelab

import android.app.Application
import androidx.compose.foundation.layout.PaddingValues
import com.braretra.drivelab.ComposeTaps.awaitText
import com.braretra.drivelab.ComposeTaps.show
import com.braretra.drivelab.ComposeTaps.tap
import com.braretra.drivelab.ComposeTaps.texts
import com.braretra.drivelab.stubs.AndroidKeyStoreStandIn
import com.braretra.drivelab.stubs.RaceLinkServerStandIn
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Friends, rooms and races through RaceLinkManager, as the view model starts it once the licence check has passed. */
@RunWith(RobolectricTestRunner::class)
class RaceLinkTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * SupervisorJob keeps a failed child coroutine from cancelling the others in the scope passed
     * to every manager.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Before
    fun standIns() {
        // Installed before every test, so each manager and Driver uses the same server from the
        // start.
        AndroidKeyStoreStandIn.install()
        RaceLinkServerStandIn.install()
    }

    /** A held Full licence: the gate answers yes and the online activation left its refresh token. */
    private fun fullManager(): RaceLinkManager {
        LicenseStore(context).save(LicenseApiBundle("payload", "signature", "ES256", "refresh-token"))
        // The lambda is the licence gate; here it always answers yes.
        return RaceLinkManager(context, scope) { true }
    }

    /** A second driver on another installation, played through the stand-in. */
    private inner class Driver(nickname: String) {
        /**
         * A random id makes every Driver a separate driver on the server. It is declared before
         * code because the code initializer calls act, which reads id.
         */
        val id = "driver-" + UUID.randomUUID()
        val code: String = act("profile_set", JSONObject().put("nickname", nickname))
            .getJSONObject("profile").getString("friend_code")

        fun act(action: String, payload: JSONObject = JSONObject()) = RaceLinkServerStandIn.act(id, action, payload)
    }

    /**
     * Throws if the manager has no room or no own entry in it.
     */
    private fun RaceLinkManager.you() = state.value.room!!.you!!

    /**
     * posX and posY place the car on the course map, and velX gives its speed.
     */
    private fun frameAt(x: Double, y: Double, speed: Double = 0.0) =
        TelemetryFrame(motion = MotionData(posX = x, posY = y, velX = speed))

    @Test
    fun nicknameFriendCodeAndRequests() = runBlocking {
        val manager = fullManager()
        manager.setNickname("Ace")
        val me = manager.state.value.profile!!
        assertEquals("Ace", me.nickname)
        assertTrue(me.friendCode.startsWith("DL-"))

        // An empty code is rejected with a message.
        manager.addFriend("")
        assertEquals("Enter a friend code.", manager.state.value.message)

        val bo = Driver("Bo")
        manager.addFriend(bo.code)
        assertEquals("Friend request sent to Bo.", manager.state.value.message)
        // Bo accepts on the server. The manager learns this only when it next syncs.
        val request = bo.act("sync").getJSONArray("friend_requests").getJSONObject(0)
        bo.act("friend_respond", JSONObject().put("request_id", request.getString("id")).put("accept", true))

        val cy = Driver("Cy")
        val di = Driver("Di")
        cy.act("friend_request", JSONObject().put("friend_code", me.friendCode))
        di.act("friend_request", JSONObject().put("friend_code", me.friendCode))
        // Without this sync, the manager would not see the requests from Cy and Di.
        manager.sync()
        val requests = manager.state.value.friendRequests.associateBy { it.nickname }
        manager.respondFriendRequest(requests.getValue("Cy").id, false)
        manager.respondFriendRequest(requests.getValue("Di").id, true)
        // Cy was declined and Di accepted, so only Bo and Di are friends.
        assertEquals(listOf("Bo", "Di"), manager.state.value.friends.map { it.nickname })
        assertTrue(manager.state.value.friendRequests.isEmpty())
        // busy is cleared again once each call is done.
        assertFalse(manager.state.value.busy)
    }

    @Test
    fun createInviteLeaveAndJoinByCode() = runBlocking {
        val manager = fullManager()
        val bo = Driver("Bo")
        manager.addFriend(bo.code)
        val request = bo.act("sync").getJSONArray("friend_requests").getJSONObject(0)
        bo.act("friend_respond", JSONObject().put("request_id", request.getString("id")).put("accept", true))

        manager.createRoom(4)
        val room = manager.state.value.room!!
        assertTrue(room.isHost)
        assertEquals(4, room.maxPlayers)
        // The invite shows up in Bo's next sync.
        manager.inviteFriend(bo.code)
        val invite = bo.act("sync").getJSONArray("invites").getJSONObject(0)
        assertEquals(room.code, invite.getString("room_code"))
        bo.act("room_join", JSONObject().put("room_code", invite.getString("room_code")))
        // A sync is needed to see that Bo has joined.
        manager.sync()
        assertEquals(2, manager.state.value.room!!.participants.size)

        manager.leaveRoom()
        assertNull(manager.state.value.room)

        manager.joinRoom("NOPE99")
        assertEquals("No open RaceLink room has code NOPE99.", manager.state.value.message)
        // After the manager leaves, the room stays open with Bo as host, and the manager rejoins
        // as a guest.
        manager.joinRoom(room.code)
        assertEquals("Bo", manager.state.value.room!!.hostName)
        assertFalse(manager.state.value.room!!.isHost)
    }

    @Test
    fun setUpRaceSendProgressChatAndLeave() = runBlocking {
        val manager = fullManager()
        manager.createRoom(2)
        val code = manager.state.value.roomCode
        val bo = Driver("Bo")
        bo.act("room_join", JSONObject().put("room_code", code))

        // Before the host saves a setup, ready is refused.
        manager.setReady(true)
        assertEquals("The host must choose and save the race setup before drivers can mark ready.", manager.state.value.message)
        manager.configureRoom(RaceLinkCourses.square("Dirt oval"), RaceLinkRaceMode.RACE, 2, 600, 2)
        val room = manager.state.value.room!!
        assertTrue(room.configured)
        assertEquals("Dirt oval", room.courseName)
        assertEquals(400.0, room.course!!.lengthMeters, 0.0)

        // (0, 200) is 200 m from the start.
        manager.updateTelemetry(frameAt(0.0, 200.0))
        manager.setReady(true)
        assertEquals("Move within 70 m of the course start before marking ready.", manager.state.value.message)
        // (2, 1) is about 2.2 m from the start, well within 70 m.
        manager.updateTelemetry(frameAt(2.0, 1.0))
        manager.setReady(true)
        assertTrue(manager.you().ready)
        bo.act("room_ready", JSONObject().put("room_code", code).put("ready", true))

        // Start moves the room to COUNTDOWN. After the countdown plus a 200 ms margin, a sync
        // shows RUNNING.
        manager.startRace()
        assertEquals(RaceLinkRoomStatus.COUNTDOWN, manager.state.value.room!!.status)
        delay(RaceLinkServerStandIn.COUNTDOWN_MS + 200)
        manager.sync()
        assertEquals(RaceLinkRoomStatus.RUNNING, manager.state.value.room!!.status)

        // 50 m into the 400 m course gives 0.125 locally at once.
        manager.updateTelemetry(frameAt(50.0, 0.0, speed = 20.0))
        assertEquals(0.125, manager.state.value.localRace.progressFraction, 1e-6)
        bo.act("room_progress", JSONObject().put("room_code", code).put("lap_number", 0).put("progress_fraction", 0.05))
        // The own participant entry only takes on the local progress after a later sync, so the
        // loop polls every 100 ms for up to 5 s.
        val deadline = System.currentTimeMillis() + 5_000
        while (manager.you().progressFraction == 0.0 && System.currentTimeMillis() < deadline) {
            delay(100)
            manager.sync()
        }
        // 0.125 is ahead of Bo's 0.05, so the manager is first.
        assertEquals(1, manager.you().position)
        assertEquals(0.125, manager.you().progressFraction, 1e-6)
        assertEquals("Bo", manager.state.value.room!!.participants.single { it.position == 2 }.nickname)

        manager.sendChat("See you at the line")
        val last = manager.state.value.room!!.messages.last()
        assertEquals("See you at the line", last.message)
        assertTrue(last.isYou)

        manager.leaveRoom()
        assertNull(manager.state.value.room)
        // Leaving also resets the local race to its default.
        assertEquals(RaceLinkLocalRace(), manager.state.value.localRace)
    }

    @Test
    fun raceLinkStaysBehindTheFullLicence() = runBlocking {
        // With the gate answering no, createRoom is refused.
        val locked = RaceLinkManager(context, scope) { false }
        locked.createRoom(4)
        assertFalse(locked.state.value.available)
        assertEquals("RaceLink requires DriveLab Full Edition.", locked.state.value.message)

        // The gate alone is not enough: without an online activation the client sends nothing.
        val noToken = RaceLinkManager(context, scope) { true }
        noToken.sync()
        assertEquals("RaceLink requires an active DriveLab Full license.", noToken.state.value.message)
        assertFalse(noToken.state.value.connected)

        // In the app the tab stays locked, even when asked to open the lobby.
        val activity = show { RaceLinkScreen(DriveLabViewModel(context), PaddingValues()) }
        tap(activity, "OPEN RACELINK LOBBY")
        awaitText(activity, "RaceLink requires DriveLab Full Edition.")
        // The room view never appears.
        assertFalse("RACELINK ROOM" in texts(activity))
    }
}

/** Courses as TrackLab saves them: points 10 m apart with their running distance. */
internal object RaceLinkCourses {
    /**
     * Lays points every 10 m along straight segments between the corners, starting at the first
     * corner with distance 0. For the square, each 100 m side gives 10 steps, so 41 points and 400
     * m.
     */
    private fun course(name: String, type: TrackCourseType, corners: List<Pair<Double, Double>>): TrackCourse {
        val points = mutableListOf(TrackPoint(corners[0].first, corners[0].second, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0))
        corners.zipWithNext().forEach { (from, to) ->
            val steps = (kotlin.math.hypot(to.first - from.first, to.second - from.second) / 10.0).toInt()
            for (step in 1..steps) {
                val x = from.first + (to.first - from.first) * step / steps
                val y = from.second + (to.second - from.second) * step / steps
                // The distance is the index of the new point × 10, which holds only when every
                // segment divides evenly into 10 m steps.
                points += TrackPoint(x, y, 0.0, points.size * 10.0, 0.0, 0.0, 0.0, 0.0)
            }
        }
        // The course length is the distance of the last point.
        return TrackCourse("course-$name", name, 0L, type, points.last().distanceMeters, points)
    }

    /** A 400 m circuit: a 100 m square starting and ending at (0, 0). */
    fun square(name: String = "Square") = course(name, TrackCourseType.CIRCUIT, listOf(0.0 to 0.0, 100.0 to 0.0, 100.0 to 100.0, 0.0 to 100.0, 0.0 to 0.0))

    /** A 300 m stage along the x axis. */
    fun stage(name: String = "Stage") = course(name, TrackCourseType.POINT_TO_POINT, listOf(0.0 to 0.0, 300.0 to 0.0))
}
