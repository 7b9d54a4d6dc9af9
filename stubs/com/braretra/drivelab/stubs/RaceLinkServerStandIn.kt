// Stand-in: the RaceLink game server (https://server.example), kept in memory: it takes the actions RaceLinkClient posts to /v1/racelink/action and answers with the state RaceLinkJson.parseState reads.
package com.braretra.drivelab.stubs

import com.sun.net.httpserver.HttpExchange
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Drivers are told apart by installation id, so several ids can befriend each other, share rooms
 * and race. [act] is what the HTTPS endpoint calls; tests call it too to play a second driver.
 */
object RaceLinkServerStandIn {
    /** Milliseconds between the host's start and the green light. */
    const val COUNTDOWN_MS = 3_000L
    private const val INVITE_SECONDS = 600L
    private const val CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    class Refused(val status: Int, val code: String, val detail: String) : Exception(detail)

    private class Driver(val installationId: String, var nickname: String, val friendCode: String) {
        val friends = LinkedHashSet<String>()
        var roomCode: String? = null
    }

    private class Request(val id: String, val from: String, val to: String, val createdAtSeconds: Long)

    private class Invite(val id: String, val roomCode: String, val from: String, val to: String, val expiresAtSeconds: Long)

    private class Member(val installationId: String) {
        var ready = false
        var lapNumber = 0
        var progressFraction = 0.0
        var currentSector = 1
        var elapsedSeconds = 0.0
        var bestLapSeconds: Double? = null
        var finishSeconds: Double? = null
        var offCourse = false
        var finished = false
        val totalProgress: Double get() = lapNumber + progressFraction
    }

    private class Room(val code: String, var host: String, var maxPlayers: Int) {
        val members = LinkedHashMap<String, Member>()
        val messages = mutableListOf<JSONObject>()
        var course: JSONObject? = null
        var fingerprint = ""
        var raceMode = "RACE"
        var lapTarget = 1
        var durationSeconds = 600
        var status = "lobby"
        var countdownEndsAtMs = 0L
        var startedAtMs = 0L
    }

    /**
     * Drivers, requests, invites and rooms are kept only in memory. They are shared by everything
     * that runs in this JVM, including separate tests, until the process ends.
     */
    private val drivers = HashMap<String, Driver>()
    private val requests = mutableListOf<Request>()
    private val invites = mutableListOf<Invite>()
    private val rooms = HashMap<String, Room>()
    private var nextMessageId = 1L

    /** Registers the stand-in on the shared HTTPS endpoint and starts it. */
    fun install() {
        StubHttpsServer.register("server.example") { exchange -> handle(exchange) }
        StubHttpsServer.start()
    }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST" || exchange.requestURI.path != "/v1/racelink/action") {
            StubHttpsServer.respond(exchange, 404, error("not_found", "Unknown RaceLink path."))
            return
        }
        try {
            val body = JSONObject(exchange.requestBody.bufferedReader().readText())
            val installationId = body.optString("installation_id")
            // Any non-blank refresh token passes, because it is never checked against an
            // activation. Calling act directly skips even this check.
            if (installationId.isBlank() || body.optString("refresh_token").isBlank()) {
                throw Refused(401, "full_required", "RaceLink requires an online Full activation.")
            }
            val payload = JSONObject(body.optString("payload", "{}"))
            StubHttpsServer.respond(exchange, 200, act(installationId, body.optString("action"), payload).toString())
        } catch (refused: Refused) {
            StubHttpsServer.respond(exchange, refused.status, error(refused.code, refused.detail))
        } catch (bad: org.json.JSONException) {
            StubHttpsServer.respond(exchange, 400, error("bad_request", "The request is not valid JSON."))
        }
    }

    private fun error(code: String, detail: String) =
        JSONObject().put("detail", JSONObject().put("code", code).put("detail", detail)).toString()

    /** Runs one action for a driver and returns that driver's state; throws [Refused] on a refusal. */
    @Synchronized
    fun act(installationId: String, action: String, payload: JSONObject): JSONObject {
        val me = drivers.getOrPut(installationId) {
            val code = "DL-" + randomCode()
            Driver(installationId, "Driver ${code.takeLast(4)}", code)
        }
        val now = System.currentTimeMillis()
        val message = when (action) {
            "sync" -> "RaceLink synchronized."
            "profile_set" -> {
                val nickname = payload.optString("nickname").trim()
                if (nickname.length !in 2..24) throw Refused(400, "invalid_nickname", "Nicknames need 2 to 24 characters.")
                me.nickname = nickname
                "Nickname saved."
            }
            "friend_request" -> {
                val code = payload.optString("friend_code").trim().uppercase()
                if (code.isEmpty()) throw Refused(400, "friend_code_required", "Enter a friend code.")
                val other = drivers.values.firstOrNull { it.friendCode == code }
                    ?: throw Refused(404, "friend_not_found", "No RaceLink driver has friend code $code.")
                if (other === me) throw Refused(400, "own_friend_code", "That is your own friend code.")
                if (other.installationId in me.friends) throw Refused(409, "already_friends", "You are already friends with ${other.nickname}.")
                if (requests.none { it.from == me.installationId && it.to == other.installationId }) {
                    requests += Request(UUID.randomUUID().toString(), me.installationId, other.installationId, now / 1000L)
                }
                "Friend request sent to ${other.nickname}."
            }
            "friend_respond" -> {
                val request = requests.firstOrNull { it.id == payload.optString("request_id") && it.to == me.installationId }
                    ?: throw Refused(404, "request_not_found", "That friend request no longer exists.")
                requests.remove(request)
                val other = drivers.getValue(request.from)
                if (payload.optBoolean("accept")) {
                    me.friends += other.installationId
                    other.friends += me.installationId
                    "You and ${other.nickname} are now friends."
                } else {
                    "Friend request from ${other.nickname} declined."
                }
            }
            "room_create" -> {
                val maxPlayers = payload.optInt("max_players", 6)
                if (maxPlayers !in 2..8) throw Refused(400, "invalid_max_players", "Rooms hold 2 to 8 drivers.")
                leave(me, now)
                var code = randomCode()
                while (code in rooms) code = randomCode()
                val room = Room(code, me.installationId, maxPlayers)
                rooms[code] = room
                enter(room, me, now)
                "Room $code created."
            }
            "room_join" -> {
                val code = payload.optString("room_code").trim().uppercase()
                val room = rooms[code] ?: throw Refused(404, "room_not_found", "No open RaceLink room has code $code.")
                if (me.installationId !in room.members) {
                    advance(room, now)
                    if (room.status != "lobby") throw Refused(409, "room_racing", "Room $code is already racing.")
                    if (room.members.size >= room.maxPlayers) throw Refused(409, "room_full", "Room $code is full.")
                    leave(me, now)
                    enter(room, me, now)
                }
                invites.removeAll { it.to == me.installationId && it.roomCode == code }
                "Joined room $code."
            }
            "room_invite" -> {
                val room = memberRoom(me, payload)
                val code = payload.optString("friend_code").trim().uppercase()
                val friend = drivers.values.firstOrNull { it.friendCode == code && it.installationId in me.friends }
                    ?: throw Refused(404, "friend_not_found", "Only friends can be invited.")
                invites.removeAll { it.to == friend.installationId && it.roomCode == room.code }
                invites += Invite(UUID.randomUUID().toString(), room.code, me.installationId, friend.installationId, now / 1000L + INVITE_SECONDS)
                "Invite sent to ${friend.nickname}."
            }
            "room_leave" -> {
                val room = memberRoom(me, payload)
                leave(me, now)
                "You left room ${room.code}."
            }
            "room_configure" -> {
                val room = hostRoom(me, payload)
                if (room.status != "lobby") throw Refused(409, "room_racing", "The race setup can only change in the lobby.")
                val course = payload.optJSONObject("course")
                if (course == null || (course.optJSONArray("points")?.length() ?: 0) < 2) {
                    throw Refused(400, "invalid_course", "Choose a course with a recorded route.")
                }
                val maxPlayers = payload.optInt("max_players", room.maxPlayers)
                if (maxPlayers !in room.members.size.coerceAtLeast(2)..8) throw Refused(400, "invalid_max_players", "Rooms hold 2 to 8 drivers, and never fewer than are inside.")
                room.course = course
                room.fingerprint = MessageDigest.getInstance("SHA-256").digest(course.toString().toByteArray())
                    .joinToString("") { "%02x".format(it) }.take(16)
                room.raceMode = payload.optString("race_mode", "RACE")
                room.lapTarget = payload.optInt("lap_target", 1).coerceIn(1, 50)
                room.durationSeconds = payload.optInt("duration_seconds", 600).coerceIn(60, 3600)
                room.maxPlayers = maxPlayers
                room.members.values.forEach { it.ready = false }
                system(room, "${me.nickname} chose ${course.optString("name")}.", now)
                "Race setup saved."
            }
            "room_ready" -> {
                val room = memberRoom(me, payload)
                if (room.course == null) throw Refused(409, "room_not_configured", "The host has not saved a race setup yet.")
                room.members.getValue(me.installationId).ready = payload.optBoolean("ready")
                if (payload.optBoolean("ready")) "You are ready." else "You are not ready."
            }
            "room_start" -> {
                val room = hostRoom(me, payload)
                if (room.course == null) throw Refused(409, "room_not_configured", "Save a race setup first.")
                if (room.status != "lobby") throw Refused(409, "room_racing", "The race has already started.")
                val waiting = room.members.values.filter { !it.ready }.map { drivers.getValue(it.installationId).nickname }
                if (waiting.isNotEmpty()) throw Refused(409, "drivers_not_ready", "Waiting for ${waiting.joinToString()} to be ready.")
                room.status = "countdown"
                room.countdownEndsAtMs = now + COUNTDOWN_MS
                room.startedAtMs = room.countdownEndsAtMs
                system(room, "The race starts in ${COUNTDOWN_MS / 1000} seconds.", now)
                "Race starting."
            }
            "room_progress" -> {
                val room = memberRoom(me, payload)
                advance(room, now)
                if (room.status == "countdown" || room.status == "running") {
                    room.members.getValue(me.installationId).apply {
                        lapNumber = payload.optInt("lap_number")
                        progressFraction = payload.optDouble("progress_fraction", 0.0)
                        currentSector = payload.optInt("current_sector", 1)
                        elapsedSeconds = payload.optDouble("elapsed_seconds", 0.0)
                        bestLapSeconds = payload.optDouble("best_lap_seconds").takeUnless { it.isNaN() }
                        finishSeconds = payload.optDouble("finish_seconds").takeUnless { it.isNaN() }
                        offCourse = payload.optBoolean("off_course")
                        finished = payload.optBoolean("finished")
                    }
                }
                "Progress received."
            }
            "room_chat" -> {
                val room = memberRoom(me, payload)
                val text = payload.optString("message").trim()
                if (text.isEmpty()) throw Refused(400, "empty_message", "Type a message before sending.")
                room.messages += JSONObject().put("id", nextMessageId++).put("author", me.installationId)
                    .put("nickname", me.nickname).put("message", text.take(280)).put("sent_at", now / 1000L).put("system", false)
                "Message sent."
            }
            else -> throw Refused(400, "unknown_action", "Unknown RaceLink action $action.")
        }
        return state(me, message, now)
    }

    private fun randomCode() = (1..6).map { CODE_LETTERS.random() }.joinToString("")

    private fun memberRoom(me: Driver, payload: JSONObject): Room {
        val room = me.roomCode?.let { rooms[it] }
        if (room == null || room.code != payload.optString("room_code").trim().uppercase()) {
            throw Refused(403, "not_in_room", "You are not in that room.")
        }
        return room
    }

    private fun hostRoom(me: Driver, payload: JSONObject): Room {
        val room = memberRoom(me, payload)
        if (room.host != me.installationId) throw Refused(403, "host_only", "Only the host can do that.")
        return room
    }

    private fun enter(room: Room, driver: Driver, now: Long) {
        room.members[driver.installationId] = Member(driver.installationId)
        driver.roomCode = room.code
        system(room, "${driver.nickname} joined the room.", now)
    }

    private fun leave(driver: Driver, now: Long) {
        val room = driver.roomCode?.let { rooms[it] } ?: return
        room.members.remove(driver.installationId)
        driver.roomCode = null
        if (room.members.isEmpty()) {
            rooms.remove(room.code)
            invites.removeAll { it.roomCode == room.code }
            return
        }
        if (room.host == driver.installationId) room.host = room.members.keys.first()
        system(room, "${driver.nickname} left the room.", now)
    }

    private fun system(room: Room, text: String, now: Long) {
        room.messages += JSONObject().put("id", nextMessageId++).put("author", "")
            .put("nickname", "RaceLink").put("message", text).put("sent_at", now / 1000L).put("system", true)
    }

    /** Moves a room on by the clock: countdown to running, running to finished. */
    private fun advance(room: Room, now: Long) {
        if (room.status == "countdown" && now >= room.countdownEndsAtMs) room.status = "running"
        if (room.status == "running" &&
            (room.members.values.all { it.finished } || now >= room.startedAtMs + room.durationSeconds * 1000L)
        ) {
            room.status = "finished"
        }
    }

    private fun standings(room: Room): List<Member> {
        if (room.status == "lobby") return room.members.values.toList()
        val byProgress = compareByDescending<Member> { it.totalProgress }
        return if (room.raceMode == "TIME_ATTACK") {
            room.members.values.sortedWith(compareBy<Member, Double?>(nullsLast()) { it.bestLapSeconds }.then(byProgress))
        } else {
            room.members.values.sortedWith(
                compareByDescending<Member> { it.finished }
                    .thenBy { it.finishSeconds ?: Double.MAX_VALUE }
                    .then(byProgress),
            )
        }
    }

    private fun state(me: Driver, message: String, now: Long): JSONObject {
        val json = JSONObject()
            .put("server_time_ms", now)
            .put("message", message)
            .put("profile", JSONObject().put("nickname", me.nickname).put("friend_code", me.friendCode))
            .put("friends", JSONArray(me.friends.map { id ->
                drivers.getValue(id).let { JSONObject().put("nickname", it.nickname).put("friend_code", it.friendCode) }
            }))
            .put("friend_requests", JSONArray(requests.filter { it.to == me.installationId }.map { request ->
                val from = drivers.getValue(request.from)
                JSONObject().put("id", request.id).put("nickname", from.nickname)
                    .put("friend_code", from.friendCode).put("created_at", request.createdAtSeconds)
            }))
        invites.removeAll { it.expiresAtSeconds < now / 1000L || rooms[it.roomCode] == null }
        json.put("invites", JSONArray(invites.filter { it.to == me.installationId }.map { invite ->
            val room = rooms.getValue(invite.roomCode)
            JSONObject().put("id", invite.id).put("room_code", invite.roomCode)
                .put("sender_name", drivers.getValue(invite.from).nickname)
                .put("course_name", room.course?.optString("name") ?: "Course not selected")
                .put("race_mode", room.raceMode).put("expires_at", invite.expiresAtSeconds)
        }))
        val room = me.roomCode?.let { rooms[it] } ?: return json
        advance(room, now)
        val course = room.course
        val roomJson = JSONObject()
            .put("code", room.code)
            .put("configured", course != null)
            .put("race_mode", room.raceMode)
            .put("lap_target", room.lapTarget)
            .put("duration_seconds", room.durationSeconds)
            .put("max_players", room.maxPlayers)
            .put("status", room.status)
            .put("countdown_ends_at_ms", room.countdownEndsAtMs)
            .put("started_at_ms", room.startedAtMs)
            .put("is_host", room.host == me.installationId)
        if (course != null) {
            roomJson.put("course", course)
                .put("course_type", course.optString("type"))
                .put("course_name", course.optString("name"))
                .put("course_length_meters", course.optDouble("length_meters"))
                .put("course_fingerprint", room.fingerprint)
        }
        roomJson.put("participants", JSONArray(standings(room).mapIndexed { index, member ->
            JSONObject()
                .put("position", index + 1)
                .put("nickname", drivers.getValue(member.installationId).nickname)
                .put("is_you", member.installationId == me.installationId)
                .put("is_host", member.installationId == room.host)
                .put("ready", member.ready)
                .put("status", when {
                    member.finished -> "finished"
                    room.status == "running" || room.status == "countdown" -> "racing"
                    member.ready -> "ready"
                    else -> "waiting"
                })
                .put("lap_number", member.lapNumber)
                .put("progress_fraction", member.progressFraction)
                .put("total_progress", member.totalProgress)
                .put("current_sector", member.currentSector)
                .put("elapsed_seconds", member.elapsedSeconds)
                .put("best_lap_seconds", member.bestLapSeconds ?: JSONObject.NULL)
                .put("finish_seconds", member.finishSeconds ?: JSONObject.NULL)
                .put("off_course", member.offCourse)
        }))
        roomJson.put("messages", JSONArray(room.messages.takeLast(50).map { stored ->
            JSONObject(stored.toString()).put("is_you", stored.optString("author") == me.installationId).apply { remove("author") }
        }))
        return json.put("room", roomJson)
    }
}
