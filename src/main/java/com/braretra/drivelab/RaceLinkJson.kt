/*
 * Converts RaceLink server JSON into app state objects and builds the course payload sent back to
 * the server. parseState is the entry point: it copies the previous RaceLinkState, marks it
 * connected and synchronized, and fills in the profile, friends, requests, invites and room. It
 * hands the room to parseRoom, which uses parseParticipant and the objects helper. Unknown enum
 * names fall back to defaults instead of throwing, and missing arrays become empty lists.
 * coursePayload works in the opposite direction, capping the point count before serializing.
 */
package com.braretra.drivelab

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object RaceLinkJson {
    /**
     * Collects the objects of an array and drops entries that are not objects, since optJSONObject
     * yields null for them; a null array gives an empty list, so absent keys never fail.
     */
    private fun objects(array: JSONArray?): List<JSONObject> = array?.let { json ->
        List(json.length()) { index -> json.optJSONObject(index) }.filterNotNull()
    }.orEmpty()

    /**
     * Absent keys fall back to org.json defaults, which are 0, an empty string, false and NaN for
     * doubles; the exceptions are currentSector, which defaults to 1, and online, which defaults
     * to true.
     */
    private fun parseParticipant(json: JSONObject): RaceLinkParticipant {
        // Missing or explicit null values map to null instead of NaN.
        fun nullableDouble(name: String): Double? =
            if (json.has(name) && !json.isNull(name)) json.optDouble(name) else null

        return RaceLinkParticipant(
            position = json.optInt("position"),
            nickname = json.optString("nickname"),
            isYou = json.optBoolean("is_you"),
            isHost = json.optBoolean("is_host"),
            ready = json.optBoolean("ready"),
            status = json.optString("status"),
            lapNumber = json.optInt("lap_number"),
            progressFraction = json.optDouble("progress_fraction"),
            totalProgress = json.optDouble("total_progress"),
            currentSector = json.optInt("current_sector", 1),
            elapsedSeconds = json.optDouble("elapsed_seconds"),
            bestLapSeconds = nullableDouble("best_lap_seconds"),
            finishSeconds = nullableDouble("finish_seconds"),
            offCourse = json.optBoolean("off_course"),
            online = json.optBoolean("online", true)
        )
    }

    private fun parseRoom(json: JSONObject): RaceLinkRoom {
        val configured = json.optBoolean("configured", false)
        val courseJson = json.optJSONObject("course")
        // When course is absent, CIRCUIT is used directly; when course lacks type, the room's
        // course_type is used instead. An unrecognized name makes valueOf throw, and runCatching
        // substitutes CIRCUIT.
        val courseType = runCatching {
            TrackCourseType.valueOf(
                courseJson?.optString("type", json.optString("course_type", "CIRCUIT")) ?: "CIRCUIT"
            )
        }.getOrDefault(TrackCourseType.CIRCUIT)
        // A course is built only when the room is configured and includes a course object;
        // otherwise course is null, and the configured flag below then reports false.
        val course = if (configured && courseJson != null) {
            // Each point keeps its position and distance, takes its list index as the fifth
            // constructor argument and gets zero for the last three.
            val points = objects(courseJson.optJSONArray("points")).mapIndexed { index, point ->
                TrackPoint(
                    point.optDouble("x"),
                    point.optDouble("y"),
                    point.optDouble("z"),
                    point.optDouble("distance_meters"),
                    index.toDouble(),
                    0.0,
                    0.0,
                    0.0
                )
            }
            // Rooms with the same course_fingerprint produce the same course id.
            TrackCourse(
                id = "racelink-${json.optString("course_fingerprint")}",
                name = courseJson.optString("name", json.optString("course_name")),
                createdAtMs = 0L,
                type = courseType,
                lengthMeters = courseJson.optDouble("length_meters", json.optDouble("course_length_meters")),
                points = points
            )
        } else null
        // Missing settings default to RACE mode, 1 lap, 600 seconds and 6 players; the status
        // string is interpreted by RaceLinkRoomStatus.fromServer.
        return RaceLinkRoom(
            code = json.optString("code"),
            configured = configured && course != null,
            courseName = json.optString("course_name", "Course not selected"),
            courseType = courseType,
            courseLengthMeters = json.optDouble("course_length_meters"),
            courseFingerprint = json.optString("course_fingerprint"),
            course = course,
            raceMode = runCatching {
                RaceLinkRaceMode.valueOf(json.optString("race_mode", "RACE"))
            }.getOrDefault(RaceLinkRaceMode.RACE),
            lapTarget = json.optInt("lap_target", 1),
            durationSeconds = json.optInt("duration_seconds", 600),
            maxPlayers = json.optInt("max_players", 6),
            status = RaceLinkRoomStatus.fromServer(json.optString("status")),
            countdownEndsAtMs = json.optLong("countdown_ends_at_ms"),
            startedAtMs = json.optLong("started_at_ms"),
            isHost = json.optBoolean("is_host"),
            participants = objects(json.optJSONArray("participants")).map { parseParticipant(it) },
            messages = objects(json.optJSONArray("messages")).map {
                RaceLinkMessage(
                    id = it.optLong("id"),
                    nickname = it.optString("nickname"),
                    message = it.optString("message"),
                    sentAtSeconds = it.optLong("sent_at"),
                    isYou = it.optBoolean("is_you"),
                    system = it.optBoolean("system")
                )
            }
        )
    }

    /**
     * Courses with more than 900 points are passed to TrackLabMath.simplifyCoursePoints with 900
     * and 2.0, so 1500 points are reduced while 900 are sent as they are. Only x, y, z and
     * distance are sent for each point. JSONObject.put throws for NaN or infinite doubles, and
     * that exception reaches the caller.
     */
    @Throws(JSONException::class)
    fun coursePayload(course: TrackCourse): JSONObject {
        val points = if (course.points.size <= 900) course.points
        else TrackLabMath.simplifyCoursePoints(course.points, 900, 2.0)
        return JSONObject()
            .put("name", course.name)
            .put("type", course.type.name)
            .put("length_meters", course.lengthMeters)
            .put("points", JSONArray().also { array ->
                points.forEach {
                    array.put(
                        JSONObject()
                            .put("x", it.x)
                            .put("y", it.y)
                            .put("z", it.z)
                            .put("distance_meters", it.distanceMeters)
                    )
                }
            })
    }

    /**
     * All fields listed below are overwritten and the rest keep their previous values. A response
     * without friends therefore clears the friend list, and one without room sets room to null.
     */
    fun parseState(json: JSONObject, previous: RaceLinkState): RaceLinkState {
        // Without server_time_ms the offset comes out near 0. For example, a server 5000 ms ahead
        // of the device gives serverOffsetMs of about +5000.
        val serverTime = json.optLong("server_time_ms", System.currentTimeMillis())
        return previous.copy(
            connected = true,
            available = true,
            busy = false,
            configured = true,
            message = json.optString("message", "RaceLink synchronized."),
            profile = json.optJSONObject("profile")?.let {
                RaceLinkProfile(it.optString("nickname"), it.optString("friend_code"))
            },
            friends = objects(json.optJSONArray("friends")).map {
                RaceLinkFriend(it.optString("nickname"), it.optString("friend_code"))
            },
            friendRequests = objects(json.optJSONArray("friend_requests")).map {
                RaceLinkFriendRequest(
                    id = it.optString("id"),
                    nickname = it.optString("nickname"),
                    friendCode = it.optString("friend_code"),
                    createdAtSeconds = it.optLong("created_at")
                )
            },
            invites = objects(json.optJSONArray("invites")).map {
                RaceLinkInvite(
                    id = it.optString("id"),
                    roomCode = it.optString("room_code"),
                    senderName = it.optString("sender_name"),
                    courseName = it.optString("course_name"),
                    raceMode = runCatching {
                        RaceLinkRaceMode.valueOf(it.optString("race_mode", "RACE"))
                    }.getOrDefault(RaceLinkRaceMode.RACE),
                    expiresAtSeconds = it.optLong("expires_at")
                )
            },
            room = json.optJSONObject("room")?.let(::parseRoom),
            serverOffsetMs = serverTime - System.currentTimeMillis(),
            lastSyncAtMs = System.currentTimeMillis()
        )
    }
}
