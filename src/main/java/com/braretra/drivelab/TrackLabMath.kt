/*
 * Thins a recorded course into evenly spaced points with cumulative distances, projects a position
 * onto the course to get progress along it, and interpolates course positions, reference lap times
 * and lap samples by distance or time. The course lookups treat each point's distanceMeters as a
 * cumulative, ascending 3D length, which rebuildDistances produces. The lap lookups need samples
 * sorted by progressMeters or elapsedSeconds for their binary searches. The sector helpers turn
 * cumulative split times into per-sector durations and compare a lap against a reference lap.
 */
package com.braretra.drivelab

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

object TrackLabMath {
    /**
     * The tolerance is absolute and inclusive, so a difference of exactly 1e-6 still counts as
     * equal.
     */
    fun nearlyEqual(a: Double, b: Double, tolerance: Double = 1e-6): Boolean = kotlin.math.abs(a - b) <= tolerance

    fun distance3d(a: TrackMapPoint, b: TrackMapPoint): Double {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val dz = b.z - a.z
        return sqrt(dx * dx + dy * dy + dz * dz)
    }

    fun distance2d(a: TrackMapPoint, b: TrackMapPoint): Double {
        val dx = b.x - a.x
        val dy = b.y - a.y
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * Runs in four passes: it keeps points at least minSpacingMeters apart, resamples evenly down
     * to maxPoints, drops points within 5 cm of the last one kept, then recomputes cumulative
     * distances.
     */
    fun simplifyCoursePoints(
        points: List<TrackPoint>,
        maxPoints: Int = 1600,
        minSpacingMeters: Double = 2.0
    ): List<TrackPoint> {
        // With two or fewer points, only the distances are rebuilt.
        if (points.size <= 2) return rebuildDistances(points)
        val keep = mutableListOf(points.first())
        var previous = points.first()
        // Spacing is measured from the last kept point, not the previous input point, so 0.5 m
        // steps keep about every fourth point. The final point is appended afterwards even if it
        // lies within the spacing.
        points.drop(1).dropLast(1).forEach { point ->
            if (distance3d(previous.mapPoint, point.mapPoint) >= minSpacingMeters) {
                keep += point
                previous = point
            }
        }
        keep += points.last()

        val resampled = if (keep.size <= maxPoints) {
            keep
        } else {
            // Example: 3001 kept points with maxPoints 1600 give a step of 3000/1599 ≈ 1.876, so
            // output index 1599 maps to 2999.6, which rounds to 3000, the last point.
            val step = (keep.lastIndex).toDouble() / (maxPoints - 1).toDouble()
            (0 until maxPoints).map { index -> keep[(index * step).roundToInt().coerceIn(0, keep.lastIndex)] }
        }

        val deduped = mutableListOf<TrackPoint>()
        resampled.forEach { point ->
            if (deduped.lastOrNull()?.let { distance3d(it.mapPoint, point.mapPoint) > 0.05 } != false) {
                deduped += point
            }
        }
        return rebuildDistances(deduped)
    }

    /**
     * Example: points 3 m and then 4 m apart get distances 0, 3 and 7. Each point is replaced
     * through copy, with the first set to 0.
     */
    fun rebuildDistances(points: List<TrackPoint>): List<TrackPoint> {
        if (points.isEmpty()) return emptyList()
        var total = 0.0
        return points.mapIndexed { index, point ->
            if (index > 0) total += distance3d(points[index - 1].mapPoint, point.mapPoint)
            point.copy(distanceMeters = total)
        }
    }

    /**
     * Projects onto each segment from index to index + 1, clamped to the segment, and takes
     * progress by interpolating the endpoints' distanceMeters. The range must stay within
     * 0..lastIndex - 1. Example: start (0,0,0) at 100 m, end (10,0,0) at 110 m, position (4,3,0)
     * gives ratio 0.4, point (4,0,0), distance 3 and progress 104.
     */
    private fun projectWithinRange(course: TrackCourse, position: TrackMapPoint, range: IntRange): TrackProjection? {
        var best: TrackProjection? = null
        for (index in range) {
            val start = course.points[index]
            val end = course.points[index + 1]
            val segmentX = end.x - start.x
            val segmentY = end.y - start.y
            val segmentZ = end.z - start.z
            val segmentLengthSquared = segmentX * segmentX + segmentY * segmentY + segmentZ * segmentZ
            // A near-zero-length segment projects onto its start instead of dividing by almost
            // nothing.
            val progressRatio = (if (segmentLengthSquared <= 1e-9) {
                0.0
            } else {
                (((position.x - start.x) * segmentX) + ((position.y - start.y) * segmentY) + ((position.z - start.z) * segmentZ)) / segmentLengthSquared
            }).coerceIn(0.0, 1.0)
            val projectedPoint = TrackMapPoint(
                x = start.x + (segmentX * progressRatio),
                y = start.y + (segmentY * progressRatio),
                z = start.z + (segmentZ * progressRatio)
            )
            val distance = distance3d(position, projectedPoint)
            // A decreasing distance between endpoints adds nothing, and the result is kept within
            // the course length.
            val progressMeters = (start.distanceMeters + (((end.distanceMeters - start.distanceMeters).coerceAtLeast(0.0)) * progressRatio))
                .coerceIn(0.0, course.lengthMeters)
            val candidate = TrackProjection(
                progressMeters = progressMeters,
                distanceToCourseMeters = distance,
                segmentIndex = index,
                point = projectedPoint
            )
            // Prefer the closest segment; on a tie, the one earlier along the course.
            if (best == null ||
                candidate.distanceToCourseMeters < best.distanceToCourseMeters - 1e-6 ||
                (nearlyEqual(candidate.distanceToCourseMeters, best.distanceToCourseMeters) && candidate.progressMeters < best.progressMeters)
            ) {
                best = candidate
            }
        }
        // This is null only when the range is empty.
        return best
    }

    /**
     * Returns null for fewer than two points. With a seed, it first searches 48 segments either
     * side, clamped to valid segment indices. For example, seed 10 on a 200-point course searches
     * 0..58.
     */
    fun projectToCourse(
        course: TrackCourse,
        position: TrackMapPoint,
        seedIndex: Int? = null,
        window: Int = 48
    ): TrackProjection? {
        if (course.points.size < 2) return null

        // A seed far past the end gives an empty range and no local match, so the whole course is
        // searched.
        val localRange = seedIndex?.let {
            val start = max(0, it - window)
            val end = min(course.points.lastIndex - 1, it + window)
            start..end
        }

        // Search near the seed first and fall back to the whole course when that match is too far off.
        val localMatch = localRange?.let { projectWithinRange(course, position, it) }
        // A circuit closes between its last and first point, where no segment runs: a match on
        // either end segment goes to the whole-course search, which sees the other side of the line.
        val atCircuitSeam = course.type == TrackCourseType.CIRCUIT && (localMatch?.segmentIndex == 0 || localMatch?.segmentIndex == course.points.lastIndex - 1)
        // The 45 m cap applies only to the local match. The whole-course result below is returned
        // however far off it is.
        if (localMatch != null && localMatch.distanceToCourseMeters <= 45.0 && !atCircuitSeam) {
            return localMatch
        }

        return projectWithinRange(course, position, 0..(course.points.lastIndex - 1))
    }

    /**
     * Example: distances 0, 10, 25 with a target of 15 give insertion point 2, so the segment runs
     * from index 1 to index 2 and ratio 5/15 ≈ 0.33. An exact hit on index 0 is coerced to right =
     * 1 with ratio 0.
     */
    fun pointAtDistance(course: TrackCourse, targetMeters: Double): TrackMapPoint? {
        if (course.points.isEmpty()) return null
        if (course.points.size == 1) return course.points.first().mapPoint
        val clamped = targetMeters.coerceIn(0.0, course.lengthMeters)
        val index = course.points.binarySearchBy(clamped) { point -> point.distanceMeters }
        val right = (if (index >= 0) index else (-index - 1)).coerceIn(1, course.points.lastIndex)
        val left = course.points[right - 1]
        val rightPoint = course.points[right]
        // Repeated distances would give a zero-length span, so the floor prevents division by
        // zero.
        val segmentLength = (rightPoint.distanceMeters - left.distanceMeters).coerceAtLeast(1e-9)
        val ratio = ((clamped - left.distanceMeters) / segmentLength).coerceIn(0.0, 1.0)
        return TrackMapPoint(
            x = left.x + ((rightPoint.x - left.x) * ratio),
            y = left.y + ((rightPoint.y - left.y) * ratio),
            z = left.z + ((rightPoint.z - left.z) * ratio)
        )
    }

    /**
     * Only the lower bound is clamped. A target past the last sample ends with ratio 1 and returns
     * the last sample's time.
     */
    fun referenceTimeAtProgress(lap: TrackLap, targetMeters: Double): Double? {
        if (lap.samples.isEmpty()) return null
        if (lap.samples.size == 1) return lap.samples.first().elapsedSeconds
        val clamped = targetMeters.coerceAtLeast(0.0)
        val index = lap.samples.binarySearchBy(clamped) { sample -> sample.progressMeters }
        val right = (if (index >= 0) index else (-index - 1)).coerceIn(1, lap.samples.lastIndex)
        val left = lap.samples[right - 1]
        val rightSample = lap.samples[right]
        val segmentLength = (rightSample.progressMeters - left.progressMeters).coerceAtLeast(1e-9)
        val ratio = ((clamped - left.progressMeters) / segmentLength).coerceIn(0.0, 1.0)
        return left.elapsedSeconds + ((rightSample.elapsedSeconds - left.elapsedSeconds) * ratio)
    }

    /**
     * Every field is interpolated linearly, but elapsedSeconds is the requested clamped time. Past
     * the last sample, the fields hold the last sample's values while carrying the requested time.
     */
    fun sampleAtElapsed(lap: TrackLap, elapsedSeconds: Double): TrackLapSample? {
        if (lap.samples.isEmpty()) return null
        if (lap.samples.size == 1) return lap.samples.first()
        val clamped = elapsedSeconds.coerceAtLeast(0.0)
        val index = lap.samples.binarySearchBy(clamped) { sample -> sample.elapsedSeconds }
        val right = (if (index >= 0) index else (-index - 1)).coerceIn(1, lap.samples.lastIndex)
        val left = lap.samples[right - 1]
        val rightSample = lap.samples[right]
        val span = (rightSample.elapsedSeconds - left.elapsedSeconds).coerceAtLeast(1e-9)
        val ratio = ((clamped - left.elapsedSeconds) / span).coerceIn(0.0, 1.0)
        return TrackLapSample(
            elapsedSeconds = clamped,
            progressMeters = left.progressMeters + ((rightSample.progressMeters - left.progressMeters) * ratio),
            x = left.x + ((rightSample.x - left.x) * ratio),
            y = left.y + ((rightSample.y - left.y) * ratio),
            z = left.z + ((rightSample.z - left.z) * ratio),
            speedMph = left.speedMph + ((rightSample.speedMph - left.speedMph) * ratio),
            throttle = left.throttle + ((rightSample.throttle - left.throttle) * ratio),
            brake = left.brake + ((rightSample.brake - left.brake) * ratio)
        )
    }

    /**
     * Example: splits [30, 65] with a total of 100 give [30, 35, 35]. Splits beyond sectorCount -
     * 1 are ignored, and fewer splits give fewer sectors. Negative gaps become 0, but previous
     * still moves to the boundary.
     */
    fun sectorDurations(
        cumulativeTimes: List<Double>,
        totalElapsedSeconds: Double,
        sectorCount: Int = 3
    ): List<Double> {
        val boundaries = (cumulativeTimes.take(sectorCount - 1) + totalElapsedSeconds)
        var previous = 0.0
        return boundaries.map { boundary ->
            (boundary - previous).coerceAtLeast(0.0).also { previous = boundary }
        }
    }

    /**
     * Returns the total time delta plus the 1-based numbers of the sectors with the lowest and
     * highest delta, compared over the sectors both laps have. Example: lap [30, 36, 34] against
     * [31, 35, 34] gives deltas [-1, 1, 0], so the result is sector 1 and sector 2. On ties, the
     * first sector wins.
     */
    fun sectorComparison(lap: TrackLap, reference: TrackLap?): Triple<Double?, Int?, Int?> {
        if (reference == null) return Triple(null, null, null)
        val sectorCount = min(lap.sectorTimes.size, reference.sectorTimes.size)
        if (sectorCount <= 0) {
            return Triple(lap.durationSeconds - reference.durationSeconds, null, null)
        }
        val deltas = (0 until sectorCount).map { index ->
            lap.sectorTimes[index] - reference.sectorTimes[index]
        }
        val fastestIndex = deltas.indices.minByOrNull { deltas[it] }
        val slowestIndex = deltas.indices.maxByOrNull { deltas[it] }
        return Triple(
            lap.durationSeconds - reference.durationSeconds,
            fastestIndex?.plus(1),
            slowestIndex?.plus(1)
        )
    }
}
