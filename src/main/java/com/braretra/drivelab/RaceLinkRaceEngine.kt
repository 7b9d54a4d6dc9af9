/*
 * Turns a stream of position samples into one driver's race progress for a shared room, returning
 * a RaceLinkProgress with laps, course fraction, sector, times and a status message on every
 * update call. State such as lap distance, lap start time, best lap and finish carries over
 * between calls, so update is meant to be called repeatedly as time advances. All of that state is
 * cleared when the room code, start time or course fingerprint changes. Once the race is running,
 * each call projects the point onto the course and drops implausible jumps. It then checks for a
 * lap or finish crossing near the start or end point before building the result.
 */
package com.braretra.drivelab

import com.braretra.drivelab.RaceLinkRaceEngineKt.formatRaceLinkTime
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

internal class RaceLinkRaceEngine {
    private var roomIdentity: String = ""
    /**
     * Segment index from the previous projection, passed back to projectToCourse on the next call.
     */
    private var projectionHint: Int? = null
    /**
     * Raw projected distance from the previous sample; each new delta is measured against it, even
     * after a rejected jump.
     */
    private var lastRawProgressMeters: Double = 0.0
    /**
     * Distance covered in the current lap: on a circuit a running sum of filtered deltas, on
     * point-to-point the furthest projection seen.
     */
    private var lapProgressMeters: Double = 0.0
    private var completedLaps: Int = 0
    private var lapStartedAtMs: Long = 0
    /**
     * A lap only counts after the car has clearly left the start area, so waiting on the line
     * cannot add laps.
     */
    private var startZoneExited: Boolean = false
    private var bestLapSeconds: Double? = null
    private var finished: Boolean = false
    private var finishSeconds: Double? = null

    fun reset() {
        roomIdentity = ""
        projectionHint = null
        lastRawProgressMeters = 0.0
        lapProgressMeters = 0.0
        completedLaps = 0
        lapStartedAtMs = 0
        startZoneExited = false
        bestLapSeconds = null
        finished = false
        finishSeconds = null
    }

    fun update(
        room: RaceLinkRoom,
        point: TrackMapPoint?,
        speedMetersPerSecond: Double,
        nowMs: Long,
    ): RaceLinkProgress {
        // Any change of room code, start time or course fingerprint wipes all per-race state.
        val identity = "${room.code}|${room.startedAtMs}|${room.courseFingerprint}"
        if (identity != roomIdentity) {
            reset()
            roomIdentity = identity
        }
        val course = room.course ?: return RaceLinkProgress(
            lapNumber = 0,
            progressFraction = 0.0,
            currentSector = 1,
            elapsedSeconds = 0.0,
            bestLapSeconds = null,
            finishSeconds = null,
            offCourse = false,
            finished = false,
            currentPosition = point,
            distanceToStartMeters = null,
            statusMessage = "Waiting for the host to choose and save the race setup.",
        )
        val start = course.points.firstOrNull()?.mapPoint
        val finishPoint = course.points.lastOrNull()?.mapPoint
        // Snap radius is 1.8% of course length clamped to 12..35 m, e.g. 1000 m gives 18 m, 500 m
        // gives 12 m, 3000 m gives 35 m.
        val snapMeters = max(12.0, min(35.0, course.lengthMeters * 0.018))
        val startDistance = if (point != null && start != null) TrackLabMath.distance2d(point, start) else null
        // Rounds remaining milliseconds up to whole seconds: 1500 ms left gives (1500 + 999) /
        // 1000 = 2; past the end it stays 0.
        val countdown = if (room.status == RaceLinkRoomStatus.COUNTDOWN) {
            ((room.countdownEndsAtMs - nowMs + 999L) / 1000L).coerceAtLeast(0L).toInt()
        } else null
        if (room.status == RaceLinkRoomStatus.LOBBY || room.status == RaceLinkRoomStatus.COUNTDOWN || nowMs < room.startedAtMs) {
            return RaceLinkProgress(
                completedLaps, 0.0, 1, 0.0, bestLapSeconds, finishSeconds,
                false, false, point, startDistance,
                when {
                    countdown != null && countdown > 0 -> "Race starts in $countdown seconds."
                    startDistance == null -> "Waiting for MotionSim position data."
                    // Ready when within twice the snap radius of the first course point.
                    startDistance <= snapMeters * 2.0 -> "At the start area and ready."
                    else -> "Move ${startDistance.toInt()} m toward the course start."
                },
            )
        }
        if (point == null || course.points.size < 2) {
            return RaceLinkProgress(
                completedLaps, 0.0, 1, ((nowMs - room.startedAtMs) / 1000.0), bestLapSeconds,
                finishSeconds, false, finished, point, startDistance,
                "Race running, but MotionSim position is unavailable.",
            )
        }
        // After a reset lapStartedAtMs is 0, so the first running sample anchors the lap timer to
        // the race start.
        if (lapStartedAtMs <= 0L) lapStartedAtMs = room.startedAtMs
        val projection = TrackLabMath.projectToCourse(course, point, projectionHint)
            ?: return RaceLinkProgress(
                completedLaps, 0.0, 1, ((nowMs - room.startedAtMs) / 1000.0), bestLapSeconds,
                finishSeconds, true, finished, point, startDistance, "Unable to project the car onto the course.",
            )
        projectionHint = projection.segmentIndex
        val rawDelta = adjustedProgressDelta(course.lengthMeters, projection.progressMeters, lastRawProgressMeters, course.type)
        // Accepted jump is at least 80 m, else 3.5 s of travel plus 30 m; at 30 m/s that is 135 m,
        // and anything larger is left out of lap progress.
        val allowedJump = max(80.0, 3.5 * speedMetersPerSecond + 30.0)
        if (abs(rawDelta) <= allowedJump) {
            if (course.type == TrackCourseType.CIRCUIT) {
                // Backward movement lowers lap progress but never below 0.
                lapProgressMeters = (lapProgressMeters + rawDelta).coerceAtLeast(0.0)
            } else {
                lapProgressMeters = max(lapProgressMeters, projection.progressMeters)
            }
        }
        lastRawProgressMeters = projection.progressMeters
        val finishDistance = finishPoint?.let { TrackLabMath.distance2d(point, it) } ?: Double.MAX_VALUE
        // Leaving the start zone means being over 1.8 snap radii from the start or over 4 snap
        // radii into the lap; an unknown start distance counts as far.
        if ((startDistance ?: Double.MAX_VALUE) > snapMeters * 1.8 || lapProgressMeters > snapMeters * 4.0) {
            startZoneExited = true
        }
        val lapSeconds = ((nowMs - lapStartedAtMs).coerceAtLeast(0L)) / 1000.0
        // For a 1000 m circuit a lap needs 5 s, at least 820 m of progress and a return within 18
        // m of the start.
        if (
            course.type == TrackCourseType.CIRCUIT &&
            startZoneExited &&
            lapSeconds >= 5.0 &&
            lapProgressMeters >= course.lengthMeters * 0.82 &&
            (startDistance ?: Double.MAX_VALUE) <= snapMeters &&
            !finished
        ) {
            completedLaps += 1
            bestLapSeconds = minNullable(bestLapSeconds, lapSeconds)
            lapStartedAtMs = nowMs
            lapProgressMeters = 0.0
            // Re-baselines on the current projection so the wrap across the line is not added to
            // the new lap.
            lastRawProgressMeters = projection.progressMeters
            startZoneExited = false
            // Only RACE mode finishes on the lap target; other modes keep counting laps.
            if (room.raceMode == RaceLinkRaceMode.RACE && completedLaps >= room.lapTarget) {
                finished = true
                finishSeconds = (nowMs - room.startedAtMs) / 1000.0
            }
        }
        // Point-to-point finish needs 92% of the raw projected length and a position within the
        // snap radius of the last course point.
        if (course.type == TrackCourseType.POINT_TO_POINT &&
            lapSeconds >= 5.0 &&
            projection.progressMeters >= course.lengthMeters * 0.92 &&
            finishDistance <= snapMeters &&
            !finished
        ) {
            completedLaps = 1
            bestLapSeconds = minNullable(bestLapSeconds, lapSeconds)
            finished = true
            finishSeconds = (nowMs - room.startedAtMs) / 1000.0
        }
        val progressMeters = if (course.type == TrackCourseType.CIRCUIT) {
            lapProgressMeters.coerceIn(0.0, course.lengthMeters)
        } else projection.progressMeters.coerceIn(0.0, course.lengthMeters)
        val fraction = if (course.lengthMeters > 0) (progressMeters / course.lengthMeters).coerceIn(0.0, 1.0) else 0.0
        // Fraction 0.5 gives floor(1.5) + 1 = 2; fraction 1.0 gives 4, capped to sector 3.
        val sector = min(3, floor(3.0 * fraction).toInt() + 1)
        // Over 45 m from the course is flagged, but progress is still updated.
        val warning = projection.distanceToCourseMeters > 45.0
        val summary = when {
            finished -> "Finished in ${formatRaceLinkTime(finishSeconds)}."
            warning -> "Off course by ${projection.distanceToCourseMeters.toInt()} m."
            room.raceMode == RaceLinkRaceMode.TIME_ATTACK -> "Best-lap battle running. Lap ${completedLaps + 1}."
            else -> "Lap ${completedLaps + 1} of ${room.lapTarget}, Sector $sector."
        }
        return RaceLinkProgress(
            completedLaps, fraction, sector, (nowMs - room.startedAtMs).coerceAtLeast(0L) / 1000.0,
            bestLapSeconds, finishSeconds, warning, finished, point, startDistance, summary,
        )
    }

    /**
     * Keeps the smaller time, or the candidate when no best lap exists yet.
     */
    private fun minNullable(current: Double?, candidate: Double): Double = current?.let { min(it, candidate) } ?: candidate

    // On a circuit, a jump of more than half a lap means the car crossed the start/finish line.
    private fun adjustedProgressDelta(
        lengthMeters: Double,
        currentProgress: Double,
        previousProgress: Double,
        courseType: TrackCourseType,
    ): Double {
        var delta = currentProgress - previousProgress
        if (courseType == TrackCourseType.CIRCUIT && lengthMeters > 0.0) {
            when {
                // On a 1000 m lap, going from 990 m to 10 m gives -980, which becomes +20.
                delta < -lengthMeters * 0.5 -> delta += lengthMeters
                delta > lengthMeters * 0.5 -> delta -= lengthMeters
            }
        }
        return delta
    }
}
