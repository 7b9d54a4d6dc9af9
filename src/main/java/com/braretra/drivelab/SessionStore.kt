/*
 * Keeps driving-session summaries and crash incidents as JSON arrays in two files in the app's
 * private files directory. Every public method is synchronized on this store and reads the whole
 * file, parses each object into a model, then filters, prepends or trims the list and rewrites the
 * file through writeArray. Saves put the newest entry first. Sessions are capped at 60 and crashes
 * at 25, and their sample lists are cut to the last 7,200 and 650 entries. Unreadable files or
 * entries are dropped without an error, so callers only ever see the records that parsed.
 */
package com.braretra.drivelab

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class SessionStore(private val context: Context) {
    private val sessionFile = File(context.filesDir, "sessions.json")
    private val crashFile = File(context.filesDir, "crashes.json")

    @Synchronized
    fun loadSessions(): List<SessionSummary> = loadArray(sessionFile).mapNotNull { it.toSession() }

    @Synchronized
    fun saveSession(session: SessionSummary) {
        // The new session goes to the front and any stored one with the same id is removed, so
        // re-saving replaces it and moves it to the front; stored [B, A] plus a new A gives [A,
        // B].
        val current = listOf(session) + loadSessions().filterNot { it.id == session.id }
        // take(60) keeps the first 60 by list order, which are the newest saves; the 61st and
        // older are dropped on this write.
        val trimmed = current.take(60).map { it.toJson(maxSamples = 7_200) }
        writeArray(sessionFile, JSONArray().apply { trimmed.forEach { put(it) } })
    }

    @Synchronized
    fun clearSessions() {
        writeArray(sessionFile, JSONArray())
    }

    @Synchronized
    fun deleteSession(id: String) {
        // Rewriting applies the 7,200-sample cap again; an unknown id leaves the contents as they
        // were but still rewrites the file.
        val kept = loadSessions().filterNot { it.id == id }.map { it.toJson(maxSamples = 7_200) }
        writeArray(sessionFile, JSONArray().apply { kept.forEach { put(it) } })
    }

    @Synchronized
    fun loadCrashes(): List<CrashIncident> = loadArray(crashFile).mapNotNull { it.toCrash() }

    @Synchronized
    fun saveCrash(crash: CrashIncident) {
        // Same replace-and-move-to-front rule as sessions, with a cap of 25 incidents and 650
        // samples each.
        val current = listOf(crash) + loadCrashes().filterNot { it.id == crash.id }
        val trimmed = current.take(25).map { it.toJson(maxSamples = 650) }
        writeArray(crashFile, JSONArray().apply { trimmed.forEach { put(it) } })
    }

    @Synchronized
    fun deleteCrash(id: String) {
        val kept = loadCrashes().filterNot { it.id == id }.map { it.toJson(maxSamples = 650) }
        writeArray(crashFile, JSONArray().apply { kept.forEach { put(it) } })
    }

    private fun loadArray(file: File): List<JSONObject> {
        // A missing file counts as an empty store, as before the first save.
        if (!file.exists()) return emptyList()
        // Any read or parse failure gives an empty list. A corrupt file therefore looks empty, and
        // the next save overwrites it with just the new entry.
        return runCatching {
            val array = JSONArray(file.readText())
            // optJSONObject returns null for elements that are not objects, and mapNotNull drops
            // them.
            List(array.length()) { array.optJSONObject(it) }.mapNotNull { it }
        }.getOrDefault(emptyList())
    }

    // Writes to a temp file and renames it; falls back to writing the target directly.
    private fun writeArray(file: File, array: JSONArray) {
        // The temp file sits beside the target in the same directory, so the rename does not cross
        // directories.
        val temp = File(file.parentFile, "${file.name}.tmp")
        temp.writeText(array.toString())
        // renameTo reports failure by returning false; the fallback then writes the target
        // directly and removes the leftover temp file.
        if (!temp.renameTo(file)) {
            file.writeText(array.toString())
            temp.delete()
        }
    }

    private fun SessionSummary.toJson(maxSamples: Int): JSONObject = JSONObject().apply {
        put("id", id)
        put("startedAtMs", startedAtMs)
        put("endedAtMs", endedAtMs)
        put("durationSeconds", durationSeconds)
        put("maxSpeedMph", maxSpeedMph)
        put("peakG", peakG)
        put("distanceMeters", distanceMeters)
        putNullable("zeroTo60", zeroTo60)
        putNullable("quarterMile", quarterMile)
        putNullable("quarterTrapMph", quarterTrapMph)
        putNullable("sixtyToZeroSeconds", sixtyToZeroSeconds)
        putNullable("hundredToZeroSeconds", hundredToZeroSeconds)
        put("maxLateralG", maxLateralG)
        put("maxRollDeg", maxRollDeg)
        put("totalShifts", totalShifts)
        put("maxDriftAngleDeg", maxDriftAngleDeg)
        put("driftScore", driftScore)
        put("abuseScore", abuseScore)
        put("shiftScore", shiftScore)
        // bestShiftMs is stored as a double and read back with toLong, which cuts off any
        // fractional part.
        putNullable("bestShiftMs", bestShiftMs?.toDouble())
        put("crashCount", crashCount)
        put("sourceAddress", sourceAddress)
        put("isDemo", isDemo)
        // takeLast keeps the most recent samples; a session with 10,000 samples stores only the
        // last 7,200, and the first 2,800 are lost.
        put("samples", JSONArray().apply { samples.takeLast(maxSamples).forEach { put(it.toSampleJson()) } })
    }

    private fun SessionSample.toSampleJson(): JSONObject = JSONObject().apply {
        put("elapsedSeconds", elapsedSeconds)
        put("speedMph", speedMph)
        put("rpm", rpm)
        put("throttle", throttle)
        put("brake", brake)
        put("driftAngleDeg", driftAngleDeg)
        put("gForce", gForce)
        put("engineTempC", engineTempC)
        put("oilTempC", oilTempC)
        put("gear", gear)
    }

    /**
     * Required keys are read with get*, which throws on a missing key or wrong type. runCatching
     * turns that into null, and loadSessions then skips the entry. Newer fields default on load:
     * maxLateralG and maxRollDeg to 0.0, totalShifts to 0, shiftScore to 100, isDemo to false.
     */
    private fun JSONObject.toSession(): SessionSummary? = runCatching {
        SessionSummary(
            id = getString("id"),
            startedAtMs = getLong("startedAtMs"),
            endedAtMs = getLong("endedAtMs"),
            durationSeconds = getDouble("durationSeconds"),
            maxSpeedMph = getDouble("maxSpeedMph"),
            peakG = getDouble("peakG"),
            distanceMeters = getDouble("distanceMeters"),
            zeroTo60 = optNullableDouble("zeroTo60"),
            quarterMile = optNullableDouble("quarterMile"),
            quarterTrapMph = optNullableDouble("quarterTrapMph"),
            sixtyToZeroSeconds = optNullableDouble("sixtyToZeroSeconds"),
            hundredToZeroSeconds = optNullableDouble("hundredToZeroSeconds"),
            maxLateralG = optDouble("maxLateralG", 0.0),
            maxRollDeg = optDouble("maxRollDeg", 0.0),
            totalShifts = optInt("totalShifts", 0),
            maxDriftAngleDeg = getDouble("maxDriftAngleDeg"),
            driftScore = getInt("driftScore"),
            abuseScore = getInt("abuseScore"),
            shiftScore = optInt("shiftScore", 100),
            bestShiftMs = optNullableDouble("bestShiftMs")?.toLong(),
            crashCount = getInt("crashCount"),
            sourceAddress = optString("sourceAddress"),
            isDemo = optBoolean("isDemo", false),
            samples = optJSONArray("samples")?.let { array ->
                List(array.length()) { array.optJSONObject(it) }.mapNotNull { it }.map { it.toSessionSample() }
            }.orEmpty()
        )
    }.getOrNull()

    /**
     * optDouble without a default yields NaN for a missing key and gear falls back to a dash, so a
     * sparse sample never throws and never discards its session.
     */
    private fun JSONObject.toSessionSample(): SessionSample = SessionSample(
        elapsedSeconds = optDouble("elapsedSeconds"),
        speedMph = optDouble("speedMph"),
        rpm = optDouble("rpm"),
        throttle = optDouble("throttle"),
        brake = optDouble("brake"),
        driftAngleDeg = optDouble("driftAngleDeg"),
        gForce = optDouble("gForce"),
        engineTempC = optDouble("engineTempC"),
        oilTempC = optDouble("oilTempC"),
        gear = optString("gear", "—")
    )

    private fun CrashIncident.toJson(maxSamples: Int): JSONObject = JSONObject().apply {
        put("id", id)
        put("timestampMs", timestampMs)
        put("peakG", peakG)
        put("speedBeforeMph", speedBeforeMph)
        put("brakeBefore", brakeBefore)
        put("throttleBefore", throttleBefore)
        put("gearBefore", gearBefore)
        put("rolloverCount", rolloverCount)
        put("finalRollDeg", finalRollDeg)
        put("finalPitchDeg", finalPitchDeg)
        put("isDemo", isDemo)
        // Crash samples keep only the last 650 entries, again the most recent ones.
        put("samples", JSONArray().apply { samples.takeLast(maxSamples).forEach { put(it.toJson()) } })
    }

    private fun BlackBoxSample.toJson(): JSONObject = JSONObject().apply {
        put("timestampMs", timestampMs)
        put("speedMph", speedMph)
        put("rpm", rpm)
        put("throttle", throttle)
        put("brake", brake)
        put("gear", gear)
        put("gForce", gForce)
        put("rollDeg", rollDeg)
        put("pitchDeg", pitchDeg)
    }

    /**
     * Same null-on-failure pattern as toSession. Here toSample throws on any missing sample field,
     * and that discards the whole incident.
     */
    private fun JSONObject.toCrash(): CrashIncident? = runCatching {
        CrashIncident(
            id = getString("id"),
            timestampMs = getLong("timestampMs"),
            peakG = getDouble("peakG"),
            speedBeforeMph = getDouble("speedBeforeMph"),
            brakeBefore = getDouble("brakeBefore"),
            throttleBefore = getDouble("throttleBefore"),
            gearBefore = getString("gearBefore"),
            rolloverCount = getInt("rolloverCount"),
            finalRollDeg = getDouble("finalRollDeg"),
            finalPitchDeg = getDouble("finalPitchDeg"),
            isDemo = optBoolean("isDemo", false),
            samples = optJSONArray("samples")?.let { array ->
                List(array.length()) { array.optJSONObject(it) }.mapNotNull { it }.map { it.toSample() }
            }.orEmpty()
        )
    }.getOrNull()

    /**
     * Every key is read with get*, so one incomplete sample throws out of toCrash and drops its
     * incident.
     */
    private fun JSONObject.toSample(): BlackBoxSample = BlackBoxSample(
        timestampMs = getLong("timestampMs"),
        speedMph = getDouble("speedMph"),
        rpm = getDouble("rpm"),
        throttle = getDouble("throttle"),
        brake = getDouble("brake"),
        gear = getString("gear"),
        gForce = getDouble("gForce"),
        rollDeg = getDouble("rollDeg"),
        pitchDeg = getDouble("pitchDeg")
    )

}
