/*
 * Turns a stream of telemetry frames into course recording, lap timing and live lap comparison for
 * saved driving courses. `TrackLabEngine` holds two observable flows: the course library, and one
 * `TrackLabState` snapshot that every public call and every frame replaces. Control moves through
 * modes: `IDLE`, `RECORDING_COURSE` (on save, back to `IDLE`), `ARMED` (waiting for a start),
 * `RUNNING` (timing a lap), then back to `IDLE` or into the next lap. `update` must be fed frames
 * regularly: it throttles them and sends each one to the handler for the current mode. That
 * handler projects the position onto the selected course, using `TrackLabMath`, and keeps lap
 * progress, sector splits, samples and the free-trial clock in mutable fields.
 */
package com.braretra.drivelab

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Not synchronized: the mutable runtime fields and the read-modify-write `copy` calls assume that
 * `update` and the public commands are called from one thread or are otherwise serialized.
 */
class TrackLabEngine(private val persistence: TrackLabPersistence) {
    /**
     * Loaded once, when the engine is built, and sorted newest first by creation time. Each later
     * change replaces the whole list and passes all of it to `persistence.saveCourses`; nothing is
     * reloaded from storage.
     */
    private val _courses = MutableStateFlow(persistence.loadCourses().sortedByDescending { it.createdAtMs })
    val courses: StateFlow<List<TrackCourse>> = _courses.asStateFlow()

    /**
     * The first run selects the newest course, if there is one, and shows its best and optimal lap
     * figures. Every other field takes the default from `TrackLabState`.
     */
    private val _state = MutableStateFlow(
        TrackLabState(
            selectedCourseId = _courses.value.firstOrNull()?.id,
            bestLapSeconds = _courses.value.firstOrNull()?.bestLap?.durationSeconds,
            optimalLapSeconds = _courses.value.firstOrNull()?.optimalLapSeconds
        )
    )
    val state: StateFlow<TrackLabState> = _state.asStateFlow()

    /**
     * Raw route samples for the course being recorded. They are appended in
     * `updateCourseRecording` and cleared on save, cancel, a new recording or a course selection.
     */
    private val recordingPoints = mutableListOf<TrackPoint>()
    private var recordingStartedAtMs: Long = 0L
    private var lastRecordingSampleAtMs: Long = 0L
    /**
     * Holds the already cleaned name between `startCourseRecording` and `stopCourseRecording`.
     */
    private var pendingCourseName: String = DEFAULT_COURSE_NAME

    /**
     * Wall-clock time of the last arming. `updateArmed` compares frame timestamps against it to
     * apply `ARM_DELAY_MS`.
     */
    private var armedAtMs: Long = 0L
    /**
     * Timestamp of the last frame that `update` accepted, used for the 100 ms throttle. Only
     * `resetRuntime` (that is, `selectCourse`) sets it back to zero.
     */
    private var lastRuntimeSampleAtMs: Long = 0L
    /**
     * Milliseconds of free-trial driving used. Only `updateRunning` adds to it, so time spent
     * armed or idle never counts.
     */
    private var freeTrialUsedMs: Long = 0L
    /**
     * Zero means there is no baseline yet, so the next running frame starts measuring instead of
     * adding a gap.
     */
    private var freeTrialLastTimestampMs: Long = 0L
    private var lapStartedAtMs: Long = 0L
    private var lastLapSampleAtMs: Long = 0L
    /**
     * `lastRawProgressMeters` is the course projection from the previous frame.
     * `lapProgressMeters` is the distance accumulated in this lap, which for a circuit can pass
     * the start and finish seam without wrapping to zero.
     */
    private var lastRawProgressMeters: Double = 0.0
    private var lapProgressMeters: Double = 0.0
    /**
     * Becomes true once the car is far enough from the start. Until then a circuit lap cannot
     * finish, so the frames right after the start line cannot end a lap at once.
     */
    private var startZoneExited: Boolean = false
    /**
     * Segment index returned by the previous projection and passed into the next `projectToCourse`
     * call. It is cleared whenever the lap or recording runtime resets.
     */
    private var projectionHint: Int? = null
    private var lapMaxSpeedMph = 0.0
    private val lapSamples = mutableListOf<TrackLapSample>()
    /**
     * Lap elapsed seconds at which the first and second sector boundaries were crossed: zero, one
     * or two entries.
     */
    private val sectorCumulativeTimes = mutableListOf<Double>()

    /**
     * An unknown id is ignored. Otherwise any recording or run is dropped without saving, and the
     * state is rebuilt in `IDLE`, which also clears the last-lap summary.
     */
    fun selectCourse(courseId: String) {
        val course = _courses.value.firstOrNull { it.id == courseId } ?: return
        resetRuntime()
        _state.value = TrackLabState(
            mode = TrackLabMode.IDLE,
            selectedCourseId = course.id,
            bestLapSeconds = course.bestLap?.durationSeconds,
            optimalLapSeconds = course.optimalLapSeconds,
            statusMessage = "Selected ${course.name}. Tap Arm Course when you are ready."
        )
    }

    fun selectedCourse(): TrackCourse? {
        val id = _state.value.selectedCourseId
        return _courses.value.firstOrNull { it.id == id }
    }

    /**
     * Refused unless `IDLE`, so a running lap never refers to a course that is gone. The first
     * remaining course, the newest, becomes selected; an id that is not in the list still saves
     * the list and resets the selection.
     */
    fun deleteCourse(courseId: String) {
        if (_state.value.mode != TrackLabMode.IDLE) {
            setMessage("Stop TrackLab before deleting a course.")
            return
        }
        _courses.value = _courses.value.filterNot { it.id == courseId }
        persistence.saveCourses(_courses.value)
        val next = _courses.value.firstOrNull()
        _state.value = TrackLabState(
            selectedCourseId = next?.id,
            bestLapSeconds = next?.bestLap?.durationSeconds,
            optimalLapSeconds = next?.optimalLapSeconds,
            statusMessage = if (next == null) "Course deleted. Record a new course to begin." else "Course deleted. ${next.name} is selected."
        )
    }

    /**
     * Returns `false`, with a status message, when busy or when the library is at its limit. The
     * free tier allows one course and the full tier 30, so a free user with one saved course must
     * delete it first.
     */
    fun startCourseRecording(name: String, unlocked: Boolean): Boolean {
        if (_state.value.mode != TrackLabMode.IDLE) {
            setMessage("Stop the current TrackLab activity first.")
            return false
        }
        val courseLimit = if (unlocked) MAX_FULL_COURSES else MAX_FREE_COURSES
        if (_courses.value.size >= courseLimit) {
            setMessage(
                if (unlocked) "Course library is full. Delete an old course first."
                else "Free Edition supports one saved course. Delete it or unlock Full for unlimited course creation."
            )
            return false
        }
        // Starting from an empty buffer with zeroed timestamps makes the first accepted frame the
        // route origin, at distance 0 and time 0.
        recordingPoints.clear()
        recordingStartedAtMs = 0L
        lastRecordingSampleAtMs = 0L
        projectionHint = null
        pendingCourseName = sanitizeName(name)
        _state.value = _state.value.copy(
            mode = TrackLabMode.RECORDING_COURSE,
            recordingPointCount = 0,
            recordingDistanceMeters = 0.0,
            currentPosition = null,
            ghostPosition = null,
            offCourse = false,
            motionRequired = false,
            statusMessage = "Recording $pendingCourseName. Drive the full route, then tap Save Course."
        )
        return true
    }

    fun cancelCourseRecording() {
        if (_state.value.mode != TrackLabMode.RECORDING_COURSE) return
        recordingPoints.clear()
        recordingStartedAtMs = 0L
        lastRecordingSampleAtMs = 0L
        _state.value = _state.value.copy(
            mode = TrackLabMode.IDLE,
            recordingPointCount = 0,
            recordingDistanceMeters = 0.0,
            statusMessage = "Course recording cancelled."
        )
    }

    /**
     * Returns `null`, staying in `RECORDING_COURSE`, when there are too few points or the route is
     * too short, so the driver can keep going and try saving again.
     */
    fun stopCourseRecording(unlocked: Boolean): TrackCourse? {
        if (_state.value.mode != TrackLabMode.RECORDING_COURSE) return null
        if (recordingPoints.size < MINIMUM_COURSE_POINTS) {
            setMessage("Course recording needs more route points. Keep driving before saving.")
            return null
        }
        // Reduces the raw points to at most 1,600 before saving, passing 2.0 through to the
        // simplifier. The course length is then read from the last simplified point's cumulative
        // distance.
        val simplified = TrackLabMath.simplifyCoursePoints(recordingPoints, MAXIMUM_COURSE_POINTS, 2.0)
        val length = simplified.lastOrNull()?.distanceMeters ?: 0.0
        if (length < MINIMUM_COURSE_LENGTH_METERS) {
            setMessage("The route is only ${length.toInt()} m. Record at least 150 m.")
            return null
        }
        // The distance between the start and end points is measured in 2D against the start
        // radius. For example, a 1,500 m route has a radius of 18 m; ending 10 m from the start
        // makes it a `CIRCUIT`, and ending 40 m away makes it `POINT_TO_POINT`.
        val closureDistance = TrackLabMath.distance2d(simplified.first().mapPoint, simplified.last().mapPoint)
        val type = if (closureDistance <= startFinishRadius(length)) TrackCourseType.CIRCUIT else TrackCourseType.POINT_TO_POINT
        val course = TrackCourse(
            id = UUID.randomUUID().toString(),
            name = pendingCourseName,
            createdAtMs = System.currentTimeMillis(),
            type = type,
            lengthMeters = length,
            points = simplified,
            laps = emptyList()
        )
        // The limit is checked again at save time, because it is passed in per call and may differ
        // from the value given when recording started.
        val courseLimit = if (unlocked) MAX_FULL_COURSES else MAX_FREE_COURSES
        if (_courses.value.size >= courseLimit) {
            setMessage("Course library limit reached. Delete a course first.")
            return null
        }
        // The new course goes first so the list stays newest first. It is also capped at the
        // full-tier maximum whatever the tier.
        val updated = (listOf(course) + _courses.value).distinctBy { it.id }.take(MAX_FULL_COURSES)
        _courses.value = updated
        persistence.saveCourses(updated)
        recordingPoints.clear()
        recordingStartedAtMs = 0L
        lastRecordingSampleAtMs = 0L
        pendingCourseName = DEFAULT_COURSE_NAME
        // A fresh state selects the new course; it has no laps yet, so there is no best or optimal
        // lap.
        _state.value = TrackLabState(
            mode = TrackLabMode.IDLE,
            selectedCourseId = course.id,
            bestLapSeconds = null,
            optimalLapSeconds = null,
            statusMessage = if (type == TrackCourseType.CIRCUIT) "Circuit saved. Tap Arm Course, then drive through the start point." else "Point-to-point course saved. Tap Arm Course, then drive through the start point."
        )
        return course
    }

    /**
     * Fails when nothing is selected, while recording, or when a free user has used the whole 60 s
     * trial. Arming from `RUNNING` restarts the wait for a start, because `resetLapRuntime` drops
     * the current lap.
     */
    fun armSelectedCourse(unlocked: Boolean): Boolean {
        val course = selectedCourse() ?: run {
            setMessage("Select or record a course first.")
            return false
        }
        if (_state.value.mode == TrackLabMode.RECORDING_COURSE) {
            setMessage("Save or cancel the course recording first.")
            return false
        }
        if (!unlocked && freeTrialUsedMs >= FREE_TRIAL_DURATION_MS) {
            _state.value = _state.value.copy(
                mode = TrackLabMode.IDLE,
                freeTrialRemainingSeconds = 0.0,
                freeTrialExpired = true,
                statusMessage = "Free TrackLab trial complete. Unlock Full for unlimited course timing."
            )
            return false
        }
        resetLapRuntime()
        // This is wall-clock time, not frame time. `updateArmed` will not accept a start until 500
        // ms of frame time have passed after it.
        armedAtMs = System.currentTimeMillis()
        _state.value = _state.value.copy(
            mode = TrackLabMode.ARMED,
            currentSector = 1,
            currentSectorElapsedSeconds = 0.0,
            currentSectorTimes = emptyList(),
            currentLapElapsedSeconds = 0.0,
            currentProgressMeters = 0.0,
            currentProgressFraction = 0.0,
            deltaSeconds = null,
            bestLapSeconds = course.bestLap?.durationSeconds,
            optimalLapSeconds = course.optimalLapSeconds,
            ghostPosition = null,
            freeTrialRemainingSeconds = if (unlocked) null else freeTrialRemainingSeconds(),
            freeTrialExpired = false,
            offCourse = false,
            motionRequired = false,
            statusMessage = "TrackLab armed. Drive through the start point to begin."
        )
        return true
    }

    /**
     * Acts only in `ARMED` or `RUNNING`. Clearing `freeTrialLastTimestampMs` keeps the time until
     * the next run from being charged to the trial; the used trial time itself is kept.
     */
    fun stopRun() {
        if (_state.value.mode != TrackLabMode.ARMED && _state.value.mode != TrackLabMode.RUNNING) return
        freeTrialLastTimestampMs = 0L
        resetLapRuntime()
        _state.value = _state.value.copy(
            mode = TrackLabMode.IDLE,
            currentLapStartedAtMs = 0L,
            currentSector = 1,
            currentSectorElapsedSeconds = 0.0,
            currentSectorTimes = emptyList(),
            currentLapElapsedSeconds = 0.0,
            currentProgressMeters = 0.0,
            currentProgressFraction = 0.0,
            deltaSeconds = null,
            ghostPosition = null,
            offCourse = false,
            freeTrialRemainingSeconds = freeTrialRemainingSeconds(),
            freeTrialExpired = freeTrialUsedMs >= FREE_TRIAL_DURATION_MS,
            statusMessage = "TrackLab stopped."
        )
    }

    /**
     * Entry point for every telemetry frame. Without `MotionSim` motion data, every mode except
     * `IDLE` only raises `motionRequired` and returns before the throttle, so the throttle
     * timestamp does not move.
     */
    fun update(frame: TelemetryFrame, unlocked: Boolean) {
        val motion = frame.motion
        if (motion == null) {
            if (_state.value.mode != TrackLabMode.IDLE) {
                _state.value = _state.value.copy(
                    motionRequired = true,
                    statusMessage = "MotionSim position data is required for TrackLab."
                )
            }
            return
        }
        // The frame time is the later of the two `receivedAtMs` values. If both are zero or
        // negative, the wall clock is used.
        val timestampMs = maxOf(motion.receivedAtMs, frame.outGauge?.receivedAtMs ?: 0L).takeIf { it > 0L } ?: System.currentTimeMillis()
        // Frames less than 100 ms after the last accepted one are dropped in every mode, and so is
        // any timestamp earlier than it. At 60 frames per second this leaves about 10 updates per
        // second.
        if (timestampMs - lastRuntimeSampleAtMs < RUNTIME_UPDATE_INTERVAL_MS) return
        lastRuntimeSampleAtMs = timestampMs
        val position = TrackMapPoint(motion.posX, motion.posY, motion.posZ)
        when (_state.value.mode) {
            TrackLabMode.IDLE -> updateIdlePosition(position)
            TrackLabMode.RECORDING_COURSE -> updateCourseRecording(frame, timestampMs, position)
            TrackLabMode.ARMED -> updateArmed(frame, timestampMs, position, unlocked)
            TrackLabMode.RUNNING -> updateRunning(frame, timestampMs, position, unlocked)
        }
    }

    /**
     * Shows where the car is on the selected course while nothing is being timed. With no course,
     * progress is 0 and `offCourse` stays false because the missing distance counts as 0.
     */
    private fun updateIdlePosition(position: TrackMapPoint) {
        val course = selectedCourse()
        val projection = course?.let { TrackLabMath.projectToCourse(it, position, projectionHint) }
        projectionHint = projection?.segmentIndex
        val progress = projection?.progressMeters ?: 0.0
        _state.value = _state.value.copy(
            currentPosition = position,
            currentProgressMeters = progress,
            currentProgressFraction = if (course != null && course.lengthMeters > 0.0) (progress / course.lengthMeters).coerceIn(0.0, 1.0) else 0.0,
            offCourse = (projection?.distanceToCourseMeters ?: 0.0) > OFF_COURSE_DISTANCE_METERS,
            motionRequired = false
        )
    }

    /**
     * A point is kept when the car has moved at least 1.5 m in 3D or 500 ms have passed since the
     * last kept point. The very first frame is always kept, because its `segmentDistance` is
     * `MAX_VALUE` and no previous point exists.
     */
    private fun updateCourseRecording(frame: TelemetryFrame, timestampMs: Long, position: TrackMapPoint) {
        if (recordingStartedAtMs <= 0L) recordingStartedAtMs = timestampMs
        val last = recordingPoints.lastOrNull()
        val segmentDistance = last?.let { TrackLabMath.distance3d(it.mapPoint, position) } ?: Double.MAX_VALUE
        val sampleIntervalMs = timestampMs - lastRecordingSampleAtMs
        // A frame that is skipped still moves the live position marker, but adds nothing to the
        // route.
        if (last != null && segmentDistance < COURSE_SAMPLE_DISTANCE_METERS && sampleIntervalMs < COURSE_SAMPLE_MAX_INTERVAL_MS) {
            _state.value = _state.value.copy(currentPosition = position, motionRequired = false)
            return
        }
        // On the first point, `distance` would include `MAX_VALUE`, so that point's
        // `distanceMeters` is forced to 0 below. After that the values add up, for example 0, 1.6,
        // 3.3 and so on.
        val distance = (last?.distanceMeters ?: 0.0) + segmentDistance
        recordingPoints += TrackPoint(
            x = position.x,
            y = position.y,
            z = position.z,
            distanceMeters = if (last == null) 0.0 else distance,
            recordedAtSeconds = (timestampMs - recordingStartedAtMs) / 1000.0,
            speedMph = frame.speedMph,
            throttle = frame.outGauge?.throttle ?: 0.0,
            brake = frame.outGauge?.brake ?: 0.0
        )
        lastRecordingSampleAtMs = timestampMs
        _state.value = _state.value.copy(
            recordingPointCount = recordingPoints.size,
            recordingDistanceMeters = recordingPoints.lastOrNull()?.distanceMeters ?: 0.0,
            currentPosition = position,
            motionRequired = false,
            statusMessage = "Recording route: ${(recordingPoints.lastOrNull()?.distanceMeters ?: 0.0).toInt()} m and ${recordingPoints.size} points."
        )
    }

    /**
     * Each frame updates position and progress. A lap begins only when three things hold: at least
     * 500 ms have passed since arming, the car is within the start radius (2D) of the first course
     * point, and it is moving at 2 m/s or more. A missing selected course stops the run.
     */
    private fun updateArmed(frame: TelemetryFrame, timestampMs: Long, position: TrackMapPoint, unlocked: Boolean) {
        val course = selectedCourse() ?: run {
            stopRun()
            return
        }
        // If the position cannot be projected onto the course, the frame is ignored and the state
        // stays as it was.
        val projection = TrackLabMath.projectToCourse(course, position, projectionHint) ?: return
        projectionHint = projection.segmentIndex
        val startDistance = TrackLabMath.distance2d(position, course.points.first().mapPoint)
        val radius = startFinishRadius(course.lengthMeters)
        // For example, on a 1,000 m course the radius is 12 m. A car 10 m from the start at 5 m/s,
        // 0.6 s after arming, starts a lap; the same car at 1 m/s does not.
        val startedReliably = timestampMs - armedAtMs >= ARM_DELAY_MS && startDistance <= radius && frame.speedMps >= MINIMUM_START_SPEED_MPS
        val trialRemaining = if (unlocked) null else freeTrialRemainingSeconds()
        val trialComplete = !unlocked && freeTrialUsedMs >= FREE_TRIAL_DURATION_MS
        _state.value = _state.value.copy(
            currentPosition = position,
            currentProgressMeters = projection.progressMeters,
            currentProgressFraction = (projection.progressMeters / course.lengthMeters).coerceIn(0.0, 1.0),
            offCourse = projection.distanceToCourseMeters > OFF_COURSE_DISTANCE_METERS,
            freeTrialRemainingSeconds = trialRemaining,
            freeTrialExpired = trialComplete,
            motionRequired = false,
            statusMessage = when {
                trialComplete -> "Free TrackLab trial complete. Unlock Full for unlimited course timing."
                startedReliably -> "Start detected."
                !unlocked -> "Free TrackLab trial: ${trialRemaining?.toInt() ?: 0} seconds remaining."
                else -> "Armed: approach the start point at driving speed."
            }
        )
        // `keepLastLap` carries the previous lap summary into the new run.
        if (startedReliably && !trialComplete) {
            beginLap(course, frame, timestampMs, projection, position, keepLastLap = true, unlocked = unlocked)
        }
    }

    /**
     * This is the per-frame lap step. It advances progress with a guard against jumps, charges
     * free-trial time and ends the run when the trial runs out, records sector splits and samples,
     * computes delta and ghost against the best lap, and finishes the lap when the course type's
     * conditions are met.
     */
    private fun updateRunning(frame: TelemetryFrame, timestampMs: Long, position: TrackMapPoint, unlocked: Boolean) {
        val course = selectedCourse() ?: run {
            stopRun()
            return
        }
        val projection = TrackLabMath.projectToCourse(course, position, projectionHint) ?: return
        projectionHint = projection.segmentIndex
        val rawDelta = adjustedProgressDelta(course, projection.progressMeters, lastRawProgressMeters)
        // A jump in projected progress larger than this is treated as a bad projection and left
        // out of lap progress. For example, 20 m/s allows 85 m per frame, while 10 m/s gives 55 m,
        // which is raised to the 70 m floor.
        val forwardLimit = max(70.0, frame.speedMps * 3.0 + 25.0)
        if (abs(rawDelta) <= forwardLimit) {
            // On a circuit, progress is built from signed deltas across the wrap, so it can grow
            // past the course length and never goes below 0. On a point-to-point course it only
            // takes the highest projection seen, so reversing never lowers it.
            if (course.type == TrackCourseType.CIRCUIT) {
                lapProgressMeters = (lapProgressMeters + rawDelta).coerceAtLeast(0.0)
            } else {
                lapProgressMeters = max(lapProgressMeters, projection.progressMeters)
            }
        }
        // This is updated even when the delta was rejected, so the next delta is measured from the
        // new position instead of piling up the same jump again.
        lastRawProgressMeters = projection.progressMeters
        val elapsed = max(0L, timestampMs - lapStartedAtMs) / 1000.0
        val trialRemaining = if (unlocked) {
            freeTrialLastTimestampMs = 0L
            null
        } else {
            if (freeTrialLastTimestampMs > 0L) {
                // Each gap between frames counts for 0 to 1 s. A 5 s stall between frames costs
                // only 1 s of trial, and a timestamp that goes backwards costs nothing.
                freeTrialUsedMs += (timestampMs - freeTrialLastTimestampMs).coerceIn(0L, MAX_FREE_TRIAL_SAMPLE_GAP_MS)
            }
            freeTrialLastTimestampMs = timestampMs
            freeTrialRemainingSeconds()
        }
        // At expiry, the used time is pinned to exactly 60 s and the run drops to `IDLE` with no
        // lap saved. The elapsed time shown becomes the trial length, not the real lap time.
        if (!unlocked && freeTrialUsedMs >= FREE_TRIAL_DURATION_MS) {
            freeTrialUsedMs = FREE_TRIAL_DURATION_MS
            freeTrialLastTimestampMs = 0L
            resetLapRuntime()
            _state.value = _state.value.copy(
                mode = TrackLabMode.IDLE,
                currentPosition = position,
                freeTrialRemainingSeconds = 0.0,
                freeTrialExpired = true,
                currentLapStartedAtMs = 0L,
                currentLapElapsedSeconds = FREE_TRIAL_DURATION_SECONDS,
                currentProgressMeters = progressForTrialDisplay(course, projection),
                currentProgressFraction = (progressForTrialDisplay(course, projection) / course.lengthMeters).coerceIn(0.0, 1.0),
                deltaSeconds = null,
                ghostPosition = null,
                statusMessage = "Free TrackLab trial complete after 60 seconds. Unlock Full for unlimited timing, live delta, and the ghost lap."
            )
            return
        }
        lapMaxSpeedMph = max(lapMaxSpeedMph, frame.speedMph)
        // The progress shown comes from accumulated lap progress on a circuit and from the raw
        // projection on a point-to-point course. Both are clamped to `[0, length]`, so on a
        // circuit it is not the same value as `lapProgressMeters`.
        val displayProgress = if (course.type == TrackCourseType.CIRCUIT) lapProgressMeters.coerceIn(0.0, course.lengthMeters) else projection.progressMeters.coerceIn(0.0, course.lengthMeters)
        updateSectors(course, displayProgress, elapsed)
        if (timestampMs - lastLapSampleAtMs >= LAP_SAMPLE_INTERVAL_MS) {
            addLapSample(frame, elapsed, displayProgress, position)
            lastLapSampleAtMs = timestampMs
        }
        val best = course.bestLap
        val referenceAtProgress = best?.let { TrackLabMath.referenceTimeAtProgress(it, displayProgress) }
        // Delta is the elapsed time minus the best lap's reference time at the same progress. It
        // needs the full tier, a best lap and at least 5 m of progress. A negative value means
        // ahead, for example 41.2 s against a reference of 41.5 s gives -0.3 s.
        val delta = if (unlocked && referenceAtProgress != null && displayProgress >= 5.0) elapsed - referenceAtProgress else null
        // The ghost marker is the best lap's recorded position at the same elapsed time, not at
        // the same distance.
        val ghost = if (unlocked && best != null) TrackLabMath.sampleAtElapsed(best, elapsed)?.mapPoint else null
        val radius = startFinishRadius(course.lengthMeters)
        val startPoint = course.points.first().mapPoint
        val endPoint = course.points.last().mapPoint
        val startDistance = TrackLabMath.distance2d(position, startPoint)
        val endDistance = TrackLabMath.distance2d(position, endPoint)
        // Once set, the flag stays set for the rest of the lap. For example, with a 12 m radius
        // the car counts as having left after going 21.6 m from the start, or after 48 m of lap
        // progress.
        if (startDistance > radius * 1.8 || lapProgressMeters > radius * 4.0) startZoneExited = true
        val finished = when (course.type) {
            // A circuit lap finishes after at least 8 s, at least 78% of the length in accumulated
            // progress, and a return to within the radius of the start. A point-to-point run
            // instead needs 94% projected progress and arrival within the radius of the last
            // point.
            TrackCourseType.CIRCUIT -> startZoneExited && elapsed >= MINIMUM_LAP_SECONDS && lapProgressMeters >= course.lengthMeters * MINIMUM_CIRCUIT_PROGRESS && startDistance <= radius
            TrackCourseType.POINT_TO_POINT -> elapsed >= MINIMUM_LAP_SECONDS && projection.progressMeters >= course.lengthMeters * MINIMUM_POINT_TO_POINT_PROGRESS && endDistance <= radius
        }
        // The current sector is the number of splits taken plus one, capped at 3. With both splits
        // recorded at 30.2 s and 61.0 s and 70 s elapsed, this shows sector 3 with 9.0 s in it.
        val sector = (sectorCumulativeTimes.size + 1).coerceAtMost(3)
        val previousSectorTime = sectorCumulativeTimes.lastOrNull() ?: 0.0
        _state.value = _state.value.copy(
            currentPosition = position,
            currentLapElapsedSeconds = elapsed,
            freeTrialRemainingSeconds = trialRemaining,
            freeTrialExpired = false,
            currentProgressMeters = displayProgress,
            currentProgressFraction = (displayProgress / course.lengthMeters).coerceIn(0.0, 1.0),
            currentSector = sector,
            currentSectorElapsedSeconds = (elapsed - previousSectorTime).coerceAtLeast(0.0),
            currentSectorTimes = sectorCumulativeTimes.toList(),
            deltaSeconds = delta,
            ghostPosition = ghost,
            offCourse = projection.distanceToCourseMeters > OFF_COURSE_DISTANCE_METERS,
            motionRequired = false,
            statusMessage = when {
                projection.distanceToCourseMeters > OFF_COURSE_DISTANCE_METERS -> "Off course by ${projection.distanceToCourseMeters.toInt()} m."
                delta == null -> "Lap running. Complete a clean lap to establish a live delta."
                delta <= 0.0 -> "${formatDelta(delta)} ahead of the best lap."
                else -> "${formatDelta(delta)} behind the best lap."
            }
        )
        // `finishLap` runs after the state is published, so it overwrites this frame's running
        // snapshot with the result of the finished lap.
        if (finished) finishLap(course, frame, timestampMs, position, projection, unlocked)
    }

    /**
     * Starts a lap at `timestampMs`. It clears the lap runtime, seeds progress and the projection
     * hint from the projection at the start, and records a zero sample. It then builds a new
     * state, so any field not passed here takes the `TrackLabState` default.
     */
    private fun beginLap(
        course: TrackCourse,
        frame: TelemetryFrame,
        timestampMs: Long,
        projection: TrackProjection,
        position: TrackMapPoint,
        keepLastLap: Boolean,
        unlocked: Boolean
    ) {
        resetLapRuntime()
        lapStartedAtMs = timestampMs
        lastLapSampleAtMs = timestampMs
        // For a free user the trial clock starts counting from this frame; for the full tier it
        // stays off.
        freeTrialLastTimestampMs = if (unlocked) 0L else timestampMs
        lastRawProgressMeters = projection.progressMeters
        projectionHint = projection.segmentIndex
        addLapSample(frame, 0.0, 0.0, position)
        val currentState = _state.value
        _state.value = TrackLabState(
            mode = TrackLabMode.RUNNING,
            selectedCourseId = course.id,
            bestLapSeconds = course.bestLap?.durationSeconds,
            optimalLapSeconds = course.optimalLapSeconds,
            currentLapStartedAtMs = timestampMs,
            freeTrialRemainingSeconds = if (unlocked) null else freeTrialRemainingSeconds(),
            freeTrialExpired = false,
            currentSector = 1,
            currentPosition = position,
            lastLap = if (keepLastLap) currentState.lastLap else null,
            lastLapDeltaSeconds = if (keepLastLap) currentState.lastLapDeltaSeconds else null,
            lastLapBestSector = if (keepLastLap) currentState.lastLapBestSector else null,
            lastLapWeakestSector = if (keepLastLap) currentState.lastLapWeakestSector else null,
            statusMessage = if (course.type == TrackCourseType.CIRCUIT) "Lap started. Cross the start point again to finish." else "Run started. Drive to the recorded finish point."
        )
    }

    /**
     * Builds and saves the `TrackLap`, compares it with the previous best, and then either goes
     * straight into the next lap (circuit) or returns to `IDLE` (point-to-point).
     */
    private fun finishLap(
        course: TrackCourse,
        frame: TelemetryFrame,
        timestampMs: Long,
        position: TrackMapPoint,
        projection: TrackProjection,
        unlocked: Boolean
    ) {
        val duration = max(0L, timestampMs - lapStartedAtMs) / 1000.0
        // `force` bypasses the 2,400-sample cap, so the final sample at full length is always
        // recorded.
        addLapSample(frame, duration, course.lengthMeters, position, force = true)
        // The splits and the total duration are passed to `TrackLabMath.sectorDurations` with a
        // count of 3; each sector's duration is computed there.
        val sectorTimes = TrackLabMath.sectorDurations(sectorCumulativeTimes, duration, 3)
        // The average uses the recorded course length, not the distance actually driven. For
        // example, 1,200 m in 80 s is 15 m/s, about 33.55 mph.
        val averageSpeed = if (duration > 0.0) (course.lengthMeters / duration) * MPS_TO_MPH else 0.0
        val lap = TrackLap(
            id = UUID.randomUUID().toString(),
            startedAtMs = lapStartedAtMs,
            durationSeconds = duration,
            sectorTimes = sectorTimes,
            maxSpeedMph = lapMaxSpeedMph,
            averageSpeedMph = averageSpeed,
            samples = normalizedLapSamples(course, duration)
        )
        // (delta seconds, best sector, weakest sector) against the previous best lap
        val comparison = TrackLabMath.sectorComparison(lap, course.bestLap)
        val maxLaps = if (unlocked) MAX_FULL_LAPS_PER_COURSE else MAX_FREE_LAPS_PER_COURSE
        // New laps go first, duplicates by id are dropped, and the list is trimmed to 3 laps on
        // the free tier or 20 on the full tier, so the oldest laps are discarded.
        val updatedLaps = (listOf(lap) + course.laps).distinctBy { it.id }.take(maxLaps)
        val updatedCourse = course.copy(laps = updatedLaps)
        _courses.value = _courses.value.map { if (it.id == updatedCourse.id) updatedCourse else it }
        persistence.saveCourses(_courses.value)

        // The message is chosen against the best lap before this lap was added. `formatDelta` of a
        // faster time is negative, for example "-0.412 s".
        val previousBest = course.bestLap
        val message = when {
            previousBest == null -> "First lap saved at ${formatLapTime(duration)}."
            duration < previousBest.durationSeconds -> "New personal best: ${formatLapTime(duration)} by ${formatDelta(duration - previousBest.durationSeconds)}."
            else -> {
                val weakest = comparison.third
                if (weakest != null) "Lap saved at ${formatLapTime(duration)}. Most time was lost in Sector $weakest." else "Lap saved at ${formatLapTime(duration)}."
            }
        }

        // On a circuit the finish frame becomes the start of the next lap, with the same timestamp
        // and projection. Because `startZoneExited` is reset, the car has to leave the start zone
        // again before the next finish. The trial baseline is kept and is not reset.
        if (course.type == TrackCourseType.CIRCUIT) {
            resetLapRuntime()
            lapStartedAtMs = timestampMs
            lastLapSampleAtMs = timestampMs
            lastRawProgressMeters = projection.progressMeters
            projectionHint = projection.segmentIndex
            addLapSample(frame, 0.0, 0.0, position)
            _state.value = TrackLabState(
                mode = TrackLabMode.RUNNING,
                selectedCourseId = updatedCourse.id,
                bestLapSeconds = updatedCourse.bestLap?.durationSeconds,
                optimalLapSeconds = updatedCourse.optimalLapSeconds,
                currentLapStartedAtMs = timestampMs,
                freeTrialRemainingSeconds = if (unlocked) null else freeTrialRemainingSeconds(),
                freeTrialExpired = false,
                currentSector = 1,
                currentPosition = position,
                lastLap = lap,
                lastLapDeltaSeconds = comparison.first,
                lastLapBestSector = comparison.second,
                lastLapWeakestSector = comparison.third,
                statusMessage = "$message Next lap started."
            )
        } else {
            // A point-to-point run ends in `IDLE`; the course has to be armed again for another
            // run.
            resetLapRuntime()
            _state.value = TrackLabState(
                mode = TrackLabMode.IDLE,
                selectedCourseId = updatedCourse.id,
                bestLapSeconds = updatedCourse.bestLap?.durationSeconds,
                optimalLapSeconds = updatedCourse.optimalLapSeconds,
                freeTrialRemainingSeconds = if (unlocked) null else freeTrialRemainingSeconds(),
                freeTrialExpired = !unlocked && freeTrialUsedMs >= FREE_TRIAL_DURATION_MS,
                lastLap = lap,
                lastLapDeltaSeconds = comparison.first,
                lastLapBestSector = comparison.second,
                lastLapWeakestSector = comparison.third,
                statusMessage = message,
                currentPosition = position
            )
        }
    }

    /**
     * On a circuit, a raw change larger than half the length is read as crossing the start/finish
     * seam. For example, with a 1,000 m course, moving from 990 m to 5 m gives -985, which is
     * corrected to +15; moving from 5 m to 990 m gives +985, corrected to -15.
     */
    private fun adjustedProgressDelta(course: TrackCourse, current: Double, previous: Double): Double {
        val raw = current - previous
        if (course.type != TrackCourseType.CIRCUIT) return raw
        val half = course.lengthMeters / 2.0
        return when {
            raw < -half -> raw + course.lengthMeters
            raw > half -> raw - course.lengthMeters
            else -> raw
        }
    }

    /**
     * Splits are taken at one third and two thirds of the length. If progress passes both
     * boundaries in one frame, both get the same elapsed time. For example, on 900 m, a jump to
     * 650 m adds two entries.
     */
    private fun updateSectors(course: TrackCourse, progressMeters: Double, elapsedSeconds: Double) {
        val boundaries = listOf(course.lengthMeters / 3.0, 2.0 * course.lengthMeters / 3.0)
        while (sectorCumulativeTimes.size < boundaries.size && progressMeters >= boundaries[sectorCumulativeTimes.size]) {
            sectorCumulativeTimes += elapsedSeconds
        }
    }

    /**
     * Without `force`, samples past 2,400 are dropped silently, which caps memory on very long
     * laps.
     */
    private fun addLapSample(frame: TelemetryFrame, elapsedSeconds: Double, progressMeters: Double, position: TrackMapPoint, force: Boolean = false) {
        if (!force && lapSamples.size >= MAXIMUM_LAP_SAMPLES) return
        lapSamples += TrackLapSample(
            elapsedSeconds = elapsedSeconds,
            progressMeters = progressMeters,
            x = position.x,
            y = position.y,
            z = position.z,
            speedMph = frame.speedMph,
            throttle = frame.outGauge?.throttle ?: 0.0,
            brake = frame.outGauge?.brake ?: 0.0
        )
    }

    /**
     * Samples are sorted by progress and one is kept per 0.1 m bucket (12.34 m and 12.38 m share
     * bucket 123, so the first is kept). Anchors are then added at 0 m with 0 s and at full length
     * with the final time. If more than 1,000 remain, they are thinned by even index steps; for
     * example, 2,001 samples give a step of about 2.002.
     */
    private fun normalizedLapSamples(course: TrackCourse, finalElapsedSeconds: Double): List<TrackLapSample> {
        if (lapSamples.isEmpty()) return emptyList()
        val sorted = lapSamples.sortedBy { it.progressMeters }
        val unique = sorted.distinctBy { (it.progressMeters * 10.0).toInt() }.toMutableList()
        if (unique.first().progressMeters > 0.0) unique.add(0, unique.first().copy(elapsedSeconds = 0.0, progressMeters = 0.0))
        if (unique.last().progressMeters < course.lengthMeters) {
            unique += unique.last().copy(elapsedSeconds = finalElapsedSeconds, progressMeters = course.lengthMeters)
        }
        if (unique.size <= MAXIMUM_STORED_LAP_SAMPLES) return unique
        val step = (unique.size - 1) / (MAXIMUM_STORED_LAP_SAMPLES - 1).toDouble()
        // Rounded indexes can land on the same sample, so the final `distinctBy` can return
        // slightly fewer than 1,000.
        return (0 until MAXIMUM_STORED_LAP_SAMPLES).map { index -> unique[(index * step).roundToInt().coerceIn(0, unique.lastIndex)] }.distinctBy { it.progressMeters }
    }

    /**
     * Chooses progress the same way as the display in `updateRunning`, so the progress shown when
     * the trial ends matches the last running frame.
     */
    private fun progressForTrialDisplay(course: TrackCourse, projection: TrackProjection): Double {
        return if (course.type == TrackCourseType.CIRCUIT) lapProgressMeters.coerceIn(0.0, course.lengthMeters) else projection.progressMeters.coerceIn(0.0, course.lengthMeters)
    }

    /**
     * Clamped at zero. For example, 45,500 ms used leaves 14.5 s.
     */
    private fun freeTrialRemainingSeconds(): Double = (FREE_TRIAL_DURATION_MS - freeTrialUsedMs).coerceAtLeast(0L) / 1_000.0

    private fun formatLapTime(seconds: Double): String {
        val minutes = (seconds / 60.0).toInt()
        val remaining = seconds - minutes * 60.0
        // Minutes, then seconds padded to six characters. For example, 83.4567 s becomes
        // "1:23.457" and 65.2 s becomes "1:05.200".
        return String.format(Locale.US, "%d:%06.3f", minutes, remaining)
    }

    /**
     * Always signed, for example "+0.250 s" or "-0.250 s".
     */
    private fun formatDelta(seconds: Double): String = String.format(Locale.US, "%+.3f s", seconds)

    /**
     * The start/finish radius is 1.2% of the course length, kept between 12 m and 28 m. For
     * example, 500 m gives 12 m, 2,000 m gives 24 m and 3,000 m gives 28 m.
     */
    private fun startFinishRadius(courseLengthMeters: Double): Double = (courseLengthMeters * 0.012).coerceIn(12.0, 28.0)

    /**
     * A full reset, used on course selection. Besides the lap state it drops any recording and the
     * frame throttle. Trial usage is kept.
     */
    private fun resetRuntime() {
        resetLapRuntime()
        recordingPoints.clear()
        recordingStartedAtMs = 0L
        lastRecordingSampleAtMs = 0L
        lastRuntimeSampleAtMs = 0L
        projectionHint = null
    }

    /**
     * Clears every per-lap field, including the projection hint. Trial time and the arming time
     * are left as they are.
     */
    private fun resetLapRuntime() {
        lapStartedAtMs = 0L
        lastLapSampleAtMs = 0L
        lastRawProgressMeters = 0.0
        lapProgressMeters = 0.0
        startZoneExited = false
        projectionHint = null
        lapMaxSpeedMph = 0.0
        sectorCumulativeTimes.clear()
        lapSamples.clear()
    }

    private fun sanitizeName(name: String): String {
        // Trims, collapses runs of whitespace to one space and cuts to 60 characters. A blank
        // result falls back to the default name.
        val clean = name.trim().replace(Regex("\\s+"), " ").take(60)
        return clean.ifBlank { DEFAULT_COURSE_NAME }
    }

    /**
     * Changes only the status text; mode and all other fields stay as they are.
     */
    private fun setMessage(message: String) {
        _state.value = _state.value.copy(statusMessage = message)
    }

    companion object {
        private const val MAX_FREE_COURSES = 1
        private const val MAX_FULL_COURSES = 30
        /**
         * Laps kept per course. When more are added, the oldest are dropped.
         */
        private const val MAX_FREE_LAPS_PER_COURSE = 3
        private const val MAX_FULL_LAPS_PER_COURSE = 20
        private const val FREE_TRIAL_DURATION_MS = 60_000L
        private const val FREE_TRIAL_DURATION_SECONDS = 60.0
        /**
         * The longest gap between two frames that can be charged to the free trial.
         */
        private const val MAX_FREE_TRIAL_SAMPLE_GAP_MS = 1_000L
        private const val RUNTIME_UPDATE_INTERVAL_MS = 100L
        private const val LAP_SAMPLE_INTERVAL_MS = 250L
        private const val COURSE_SAMPLE_DISTANCE_METERS = 1.5
        private const val COURSE_SAMPLE_MAX_INTERVAL_MS = 500L
        /**
         * At least 30 raw points are needed before simplifying, and at most 1,600 are saved
         * afterwards.
         */
        private const val MINIMUM_COURSE_POINTS = 30
        private const val MAXIMUM_COURSE_POINTS = 1_600
        /**
         * The cap on live samples during a lap, and the smaller cap on samples stored with a
         * finished lap.
         */
        private const val MAXIMUM_LAP_SAMPLES = 2_400
        private const val MAXIMUM_STORED_LAP_SAMPLES = 1_000
        private const val MINIMUM_COURSE_LENGTH_METERS = 150.0
        private const val MINIMUM_LAP_SECONDS = 8.0
        /**
         * Fractions of the course length that must be covered before a lap can finish.
         */
        private const val MINIMUM_CIRCUIT_PROGRESS = 0.78
        private const val MINIMUM_POINT_TO_POINT_PROGRESS = 0.94
        private const val MINIMUM_START_SPEED_MPS = 2.0
        private const val ARM_DELAY_MS = 500L
        /**
         * Projected distance from the course line above which the car counts as off course.
         * Progress keeps updating while off course.
         */
        private const val OFF_COURSE_DISTANCE_METERS = 35.0
        /**
         * Converts metres per second to miles per hour.
         */
        private const val MPS_TO_MPH = 2.2369362921
        private const val DEFAULT_COURSE_NAME = "New TrackLab Course"
    }
}
