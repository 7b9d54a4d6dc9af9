/*
 * Manages a multiplayer race session against a remote server and publishes it as one observable
 * state. Every user action, poll and progress upload goes through perform, which sends one request
 * at a time on the IO dispatcher and replaces the whole state with the parsed response. The loop
 * launched by start picks its poll interval from the room status and the screen visibility.
 * updateTelemetry turns each telemetry frame into local race progress through the race engine and
 * uploads it in the background, at most about once every 1.15 s. Whenever fullEditionAvailable
 * returns false, the state shows an unavailable message.
 */
package com.braretra.drivelab

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * fullEditionAvailable is called again in setVisible, in every poll tick, in sync and in perform,
 * so the edition can change while the manager is running.
 */
class RaceLinkManager(
    context: Context,
    private val scope: CoroutineScope,
    private val fullEditionAvailable: () -> Boolean
) {
    private val client = RaceLinkClient(context)
    private val raceEngine = RaceLinkRaceEngine()
    /**
     * Lets only one server request run at a time, so each response is parsed against the state
     * left by the previous one.
     */
    private val actionMutex = Mutex()
    /**
     * Set by the compareAndSet in updateTelemetry and cleared in the finally of the upload
     * coroutine, so an upload that throws still frees the slot.
     */
    private val progressSending = AtomicBoolean(false)
    /**
     * Never set back to null, so start launches at most one polling loop for the life of this
     * object.
     */
    private var pollingJob: Job? = null

    /**
     * Written by callers of setVisible and read inside the polling coroutine, which can run on
     * another thread.
     */
    @Volatile
    private var visible = false

    /**
     * Stays unavailable until a perform call succeeds or shows its progress message.
     */
    private val _state = MutableStateFlow(
        RaceLinkState(
            configured = client.configured,
            available = false,
            message = "RaceLink requires DriveLab Full Edition."
        )
    )
    val state: StateFlow<RaceLinkState> = _state.asStateFlow()

    /**
     * Starts at 0, so the first COUNTDOWN or RUNNING frame always passes the time check.
     */
    @Volatile
    private var lastProgressSentAtMs: Long = 0L

    fun setVisible(visible: Boolean) {
        this.visible = visible
        if (visible && fullEditionAvailable()) {
            // Syncs at once so a newly shown screen does not wait for the next poll tick, which
            // can be up to 30 s away.
            scope.launch { sync(quiet = true) }
        }
    }

    fun start() {
        if (pollingJob != null) return
        pollingJob = scope.launch {
            while (isActive) {
                if (!fullEditionAvailable()) {
                    // The state is rebuilt only if there is something to clear, so a tick without
                    // the Full Edition and without a room changes nothing.
                    if (_state.value.available || _state.value.room != null) {
                        raceEngine.reset()
                        _state.value = RaceLinkState(
                            configured = client.configured,
                            available = false,
                            message = "RaceLink requires DriveLab Full Edition."
                        )
                    }
                } else if (visible || _state.value.room != null) {
                    // A hidden screen still syncs while the user is in a room.
                    sync(quiet = true)
                }
                val room = _state.value.room
                // The room is read after the sync, so the new status sets the wait. For example, a
                // COUNTDOWN room polls every 1.25 s, and no room with the screen hidden polls
                // every 30 s.
                val interval = when (room?.status) {
                    RaceLinkRoomStatus.LOBBY,
                    RaceLinkRoomStatus.COUNTDOWN -> 1250L

                    RaceLinkRoomStatus.RUNNING -> 4_000L

                    RaceLinkRoomStatus.FINISHED -> 2_500L

                    else -> if (visible) 8_000L else 30_000L
                }
                delay(interval)
            }
        }
    }

    suspend fun sync(quiet: Boolean = false) {
        if (!fullEditionAvailable()) {
            _state.value = _state.value.copy(
                available = false,
                busy = false,
                connected = false,
                message = "RaceLink requires DriveLab Full Edition."
            )
            return
        }
        // Outside a room this sends an empty room code.
        perform(
            action = "sync",
            payload = JSONObject().put("room_code", _state.value.room?.code ?: ""),
            showProgress = !quiet
        )
    }

    suspend fun setNickname(value: String) =
        perform("profile_set", JSONObject().put("nickname", value))

    suspend fun addFriend(code: String) =
        perform("friend_request", JSONObject().put("friend_code", code))

    suspend fun respondFriendRequest(requestId: String, accept: Boolean) =
        perform("friend_respond", JSONObject().put("request_id", requestId).put("accept", accept))

    suspend fun createRoom(maxPlayers: Int) =
        perform("room_create", JSONObject().put("max_players", maxPlayers))

    suspend fun joinRoom(code: String) =
        perform("room_join", JSONObject().put("room_code", code))

    suspend fun inviteFriend(code: String) {
        // Like the other room actions, this returns quietly when the user is not in a room.
        val room = _state.value.room ?: return
        perform(
            "room_invite",
            JSONObject()
                .put("room_code", room.code)
                .put("friend_code", code)
        )
    }

    suspend fun leaveRoom() {
        val room = _state.value.room ?: return
        perform("room_leave", JSONObject().put("room_code", room.code))
        // perform keeps errors inside the state and does not rethrow them, so the local race is
        // cleared even if the leave request failed.
        raceEngine.reset()
        _state.value = _state.value.copy(localRace = RaceLinkLocalRace())
    }

    suspend fun configureRoom(
        course: TrackCourse,
        mode: RaceLinkRaceMode,
        lapTarget: Int,
        durationSeconds: Int,
        maxPlayers: Int
    ) {
        val room = _state.value.room ?: return
        perform(
            "room_configure",
            JSONObject()
                .put("room_code", room.code)
                .put("course", RaceLinkJson.coursePayload(course))
                .put("race_mode", mode.name)
                .put("lap_target", lapTarget)
                .put("duration_seconds", durationSeconds)
                .put("max_players", maxPlayers)
        )
    }

    suspend fun setReady(ready: Boolean) {
        val room = _state.value.room ?: return
        // Marking ready needs a saved setup, live motion data and a position near the start.
        // Clearing ready skips all of these checks.
        if (ready && !room.configured) {
            _state.value = _state.value.copy(
                message = "The host must choose and save the race setup before drivers can mark ready."
            )
            return
        }
        if (ready) {
            val distanceToStart = _state.value.localRace.distanceToStartMeters
            if (distanceToStart == null) {
                _state.value = _state.value.copy(
                    message = "MotionSim must be live before you can mark ready."
                )
                return
            }
            // For example, a driver 72.5 m from the start gets the message and no request is sent.
            if (distanceToStart > 70.0) {
                _state.value = _state.value.copy(
                    message = "Move within 70 m of the course start before marking ready."
                )
                return
            }
        }
        perform("room_ready", JSONObject().put("room_code", room.code).put("ready", ready))
    }

    suspend fun startRace() {
        val room = _state.value.room ?: return
        perform("room_start", JSONObject().put("room_code", room.code))
    }

    suspend fun sendChat(message: String) {
        val room = _state.value.room ?: return
        perform("room_chat", JSONObject().put("room_code", room.code).put("message", message))
    }

    /**
     * Runs once per frame without suspending. The only network work it starts is the throttled
     * upload it launches.
     */
    fun updateTelemetry(frame: TelemetryFrame) {
        val currentState = _state.value
        val room = currentState.room ?: return
        val position = frame.motion?.let {
            TrackMapPoint(it.posX, it.posY, it.posZ)
        }
        // With no saved setup, the engine is reset on every frame and only the position and a
        // waiting message are shown.
        if (!room.configured || room.course == null) {
            raceEngine.reset()
            _state.value = currentState.copy(
                localRace = RaceLinkLocalRace(
                    currentPosition = position,
                    statusMessage = if (room.isHost) "Choose a TrackLab course and save the race setup." else "Waiting for ${room.hostName} to choose the race setup."
                )
            )
            return
        }
        val localTimeMs = System.currentTimeMillis()
        // Adding serverOffsetMs puts the local clock on the server's timeline, so
        // countdownEndsAtMs and the elapsed race time can be compared with it.
        val raceTimeMs = localTimeMs + currentState.serverOffsetMs
        val progress = raceEngine.update(
            room = room,
            point = position,
            speedMetersPerSecond = frame.speedMps,
            nowMs = raceTimeMs
        )
        val countdownSeconds = if (room.status == RaceLinkRoomStatus.COUNTDOWN) {
            ((room.countdownEndsAtMs - raceTimeMs + 999L) / 1000L).coerceAtLeast(0L).toInt()
        } else {
            null
        }
        // The state is read again because perform may have replaced it during this frame. If the
        // room code changed, this frame's progress is dropped.
        val latestState = _state.value
        if (latestState.room?.code != room.code) return
        _state.value = latestState.copy(
            localRace = RaceLinkLocalRace(
                countdownSeconds = countdownSeconds,
                distanceToStartMeters = progress.distanceToStartMeters,
                currentPosition = progress.currentPosition,
                progressFraction = progress.progressFraction,
                completedLaps = progress.lapNumber,
                currentSector = progress.currentSector,
                elapsedSeconds = progress.elapsedSeconds,
                bestLapSeconds = progress.bestLapSeconds,
                offCourse = progress.offCourse,
                finished = progress.finished,
                finishSeconds = progress.finishSeconds,
                statusMessage = progress.statusMessage
            )
        )

        if (room.status == RaceLinkRoomStatus.COUNTDOWN || room.status == RaceLinkRoomStatus.RUNNING) {
            val nowMs = System.currentTimeMillis()
            // Throttle progress uploads and never run more than one at a time.
            if (nowMs - lastProgressSentAtMs >= 1_150L &&
                progressSending.compareAndSet(false, true)
            ) {
                // The send time is recorded before launching, so frames in the next 1150 ms skip
                // the upload even when it is slow.
                lastProgressSentAtMs = nowMs
                scope.launch {
                    try {
                        sendProgress(progress)
                    } finally {
                        progressSending.set(false)
                    }
                }
            }
        }
    }

    /**
     * On failure the state stays as it was. On success the response replaces the state, like any
     * other action.
     */
    private suspend fun sendProgress(progress: RaceLinkProgress) {
        val room = _state.value.room ?: return
        perform(
            action = "room_progress",
            payload = JSONObject()
                .put("room_code", room.code)
                .put("lap_number", progress.lapNumber)
                .put("progress_fraction", progress.progressFraction)
                .put("current_sector", progress.currentSector)
                .put("elapsed_seconds", progress.elapsedSeconds)
                .put("best_lap_seconds", progress.bestLapSeconds)
                .put("finish_seconds", progress.finishSeconds)
                .put("off_course", progress.offCourse)
                .put("finished", progress.finished),
            showProgress = false,
            silent = true
        )
    }

    private suspend fun perform(
        action: String,
        payload: JSONObject,
        showProgress: Boolean = true,
        silent: Boolean = false
    ) {
        // The edition is checked here too, because the room actions call perform directly and do
        // not go through sync.
        if (!fullEditionAvailable()) {
            _state.value = _state.value.copy(
                available = false,
                busy = false,
                message = "RaceLink requires DriveLab Full Edition."
            )
            return
        }
        // The lock is held for the whole network call, so a slow request makes polls, uploads and
        // user actions wait.
        actionMutex.withLock {
            if (showProgress) {
                _state.value = _state.value.copy(
                    available = true,
                    busy = true,
                    message = "RaceLink is updating…"
                )
            }
            runCatching {
                withContext(Dispatchers.IO) { client.action(action, payload) }
            }.onSuccess { response ->
                val previousCode = _state.value.room?.code
                // parseState gets the current state as well as the response.
                val parsed = RaceLinkJson.parseState(response, _state.value)
                // A change of room code, for example joining, creating or leaving a room, resets
                // lap tracking so it cannot carry over into another room.
                if (previousCode != parsed.room?.code) raceEngine.reset()
                _state.value = parsed
            }.onFailure { throwable ->
                if (!silent) {
                    _state.value = _state.value.copy(
                        configured = client.configured,
                        available = true,
                        busy = false,
                        connected = false,
                        message = throwable.friendlyError()
                    )
                }
            }
        }
    }

    /**
     * Server errors show their own message. Any other failure gets a fixed prefix, and a null
     * message becomes empty.
     */
    private fun Throwable.friendlyError(): String = when (this) {
        is RaceLinkApiException -> message
        else -> "RaceLink could not reach the DriveLab server. ${message.orEmpty()}"
    }
}
