/*
 * Persists track courses as one JSON file in app-private storage and reads them back. Courses are
 * encoded as nested objects, while points and lap samples are compact positional arrays decoded by
 * index. Decoding is lenient: bad points, samples, laps or courses are dropped one by one, and a
 * failed read yields an empty list. Both public methods are synchronized on the instance, so a
 * save and a load never interleave.
 */
package com.braretra.drivelab

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class TrackLabStore(context: Context) : TrackLabPersistence {
    private val file = File(context.filesDir, "tracklab_courses.json")

    @Synchronized
    override fun loadCourses(): List<TrackCourse> = runCatching {
        if (!file.exists()) return emptyList()
        val root = JSONObject(file.readText())
        val array = root.optJSONArray("courses") ?: JSONArray()
        buildList {
            for (index in 0 until array.length()) {
                // Non-object entries and courses that decodeCourse rejects are skipped, so one bad
                // course does not lose the rest.
                decodeCourse(array.optJSONObject(index) ?: continue)?.let(::add)
            }
        }
    }.getOrDefault(emptyList())

    @Synchronized
    override fun saveCourses(courses: List<TrackCourse>) {
        file.parentFile?.mkdirs()
        // The whole document is built before any write. A NaN or infinite value, which org.json
        // put rejects with a JSONException that is not caught here, therefore leaves the existing
        // file untouched.
        val root = JSONObject().apply {
            put("schema", 1)
            put("courses", JSONArray().apply { courses.forEach { put(encodeCourse(it)) } })
        }
        // Write to a temp file and move it into place; fall back to a direct write if the rename fails.
        val temp = File(file.parentFile, "${file.name}.tmp")
        temp.writeText(root.toString())
        if (!temp.renameTo(file)) {
            file.writeText(root.toString())
            temp.delete()
        }
    }

    private fun encodeCourse(course: TrackCourse) = JSONObject().apply {
        put("id", course.id)
        put("name", course.name)
        put("created_at", course.createdAtMs)
        put("type", course.type.name)
        put("length_m", course.lengthMeters)
        put("points", JSONArray().apply { course.points.forEach { put(encodePoint(it)) } })
        put("laps", JSONArray().apply { course.laps.forEach { put(encodeLap(it)) } })
    }

    private fun decodeCourse(json: JSONObject): TrackCourse? = runCatching {
        val pointArray = json.optJSONArray("points") ?: JSONArray()
        val decodedPoints = buildList {
            for (index in 0 until pointArray.length()) {
                decodePoint(pointArray.optJSONArray(index) ?: continue)?.let(::add)
            }
        }
        // Point arrays with fewer than three entries are skipped, and a course left with fewer
        // than two points is dropped. The return leaves decodeCourse directly.
        if (decodedPoints.size < 2) return null
        val points = TrackLabMath.rebuildDistances(decodedPoints)
        val laps = buildList {
            val lapArray = json.optJSONArray("laps") ?: JSONArray()
            for (index in 0 until lapArray.length()) {
                decodeLap(lapArray.optJSONObject(index) ?: continue)?.let(::add)
            }
        }
        // A missing id makes getString throw, so getOrNull drops the course. A missing created_at
        // becomes the load time, and lengthMeters prefers the last rebuilt point's distance over
        // the stored length_m.
        TrackCourse(
            id = json.getString("id"),
            name = json.optString("name", "Saved course"),
            createdAtMs = json.optLong("created_at", System.currentTimeMillis()),
            type = runCatching {
                // An absent or unknown type name falls back to POINT_TO_POINT instead of failing
                // the course.
                TrackCourseType.valueOf(json.optString("type", TrackCourseType.POINT_TO_POINT.name))
            }.getOrDefault(TrackCourseType.POINT_TO_POINT),
            lengthMeters = points.lastOrNull()?.distanceMeters ?: json.optDouble("length_m", 0.0),
            points = points,
            laps = laps,
        )
    }.getOrNull()

    private fun encodeLap(lap: TrackLap) = JSONObject().apply {
        put("id", lap.id)
        put("started_at", lap.startedAtMs)
        put("duration_s", lap.durationSeconds)
        put("max_speed_mph", lap.maxSpeedMph)
        put("average_speed_mph", lap.averageSpeedMph)
        put("sectors", JSONArray().apply { lap.sectorTimes.forEach { put(it) } })
        put("samples", JSONArray().apply { lap.samples.forEach { put(encodeLapSample(it)) } })
    }

    private fun decodeLap(json: JSONObject): TrackLap? = runCatching {
        val sectorArray = json.optJSONArray("sectors") ?: JSONArray()
        val sectors = buildList {
            // Missing or non-numeric sector entries become 0.0 instead of being skipped, so sector
            // indices stay aligned.
            for (index in 0 until sectorArray.length()) add(sectorArray.optDouble(index, 0.0))
        }
        val sampleArray = json.optJSONArray("samples") ?: JSONArray()
        val samples = buildList {
            for (index in 0 until sampleArray.length()) {
                decodeLapSample(sampleArray.optJSONArray(index) ?: continue)?.let(::add)
            }
        }
        // A lap without an id is dropped by getOrNull; other missing fields default to 0.0 or the
        // load time.
        TrackLap(
            id = json.getString("id"),
            startedAtMs = json.optLong("started_at", System.currentTimeMillis()),
            durationSeconds = json.optDouble("duration_s", 0.0),
            sectorTimes = sectors,
            maxSpeedMph = json.optDouble("max_speed_mph", 0.0),
            averageSpeedMph = json.optDouble("average_speed_mph", 0.0),
            samples = samples,
        )
    }.getOrNull()

    /**
     * Field order is the format: decodeLapSample reads these same indices, so the two must change
     * together.
     */
    private fun encodeLapSample(sample: TrackLapSample) = JSONArray().apply {
        put(sample.elapsedSeconds)
        put(sample.progressMeters)
        put(sample.x)
        put(sample.y)
        put(sample.z)
        put(sample.speedMph)
        put(sample.throttle)
        put(sample.brake)
    }

    /**
     * Elapsed time through z must be present; speed, throttle and brake default to 0.0. Example:
     * [2.5, 40.0, 1, 2, 3] yields a sample at (1, 2, 3) with speed 0.0.
     */
    private fun decodeLapSample(array: JSONArray): TrackLapSample? = if (array.length() < 5) null else TrackLapSample(
        elapsedSeconds = array.optDouble(0, 0.0),
        progressMeters = array.optDouble(1, 0.0),
        x = array.optDouble(2, 0.0),
        y = array.optDouble(3, 0.0),
        z = array.optDouble(4, 0.0),
        speedMph = array.optDouble(5, 0.0),
        throttle = array.optDouble(6, 0.0),
        brake = array.optDouble(7, 0.0),
    )

    /**
     * Uses the same positional scheme, and decodePoint reads it back in this order.
     */
    private fun encodePoint(point: TrackPoint) = JSONArray().apply {
        put(point.x)
        put(point.y)
        put(point.z)
        put(point.distanceMeters)
        put(point.recordedAtSeconds)
        put(point.speedMph)
        put(point.throttle)
        put(point.brake)
    }

    /**
     * Only x, y and z are required, so [1, 2, 3] decodes to a point whose distance, time, speed
     * and controls are all 0.0.
     */
    private fun decodePoint(array: JSONArray): TrackPoint? = if (array.length() < 3) null else TrackPoint(
        x = array.optDouble(0, 0.0),
        y = array.optDouble(1, 0.0),
        z = array.optDouble(2, 0.0),
        distanceMeters = array.optDouble(3, 0.0),
        recordedAtSeconds = array.optDouble(4, 0.0),
        speedMph = array.optDouble(5, 0.0),
        throttle = array.optDouble(6, 0.0),
        brake = array.optDouble(7, 0.0),
    )
}
