/*
 * Turns a finished session into what Drive Intelligence keeps: a bonus XP award, a Drive Story and
 * an updated Driver DNA. intelligenceAward and buildDriveStory both compare the session with the
 * previous session and the driver's stored progress. DriverDna.blend folds each drive into a
 * running average. DriveIntelligenceStore persists the records and the single DNA profile together
 * in one JSON file. Every store call rereads that file, so the file is the only shared state.
 */
package com.braretra.drivelab

import android.content.Context
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * What Drive Intelligence kept of one finished session. award is the bonus XP for beating the
 * previous drive or a personal best (null when there is none); story is null while stories are
 * off, and dna null while Driver DNA is off.
 */
data class DriveIntelligenceRecord(
    val sessionId: String,
    val createdAtMs: Long,
    val events: List<ManeuverEvent>,
    val award: LiveProgressDelta?,
    val story: DriveStory?,
    val dna: DriverDna?,
)

/**
 * A Drive Story: a title, the strongest moments of the drive (no more than the chosen detail
 * allows) and, when asked for, a Driver DNA line.
 */
data class DriveStory(
    val title: String,
    val moments: List<String>,
    val dnaLine: String? = null,
) {
    /**
     * Each part takes its own line and trimEnd drops the final newline. For example, title "Speed
     * Run" with one moment "A" and no DNA line gives "Speed Run\n• A".
     */
    val text: String
        get() = buildString {
            appendLine(title)
            moments.forEach { appendLine("• $it") }
            dnaLine?.let { appendLine(it) }
        }.trimEnd()
}

/**
 * Driver DNA: four traits from 0 to 100, averaged over the drives it has seen. The average weighs
 * at most the last 20 drives, so the profile follows a change of style.
 */
data class DriverDna(
    val drives: Int = 0,
    val speed: Int = 0,
    val drift: Int = 0,
    val control: Int = 0,
    val stunts: Int = 0,
) {
    /**
     * On a tie maxBy keeps the first pair, so order decides: all traits at 0 gives "Speed".
     */
    val dominantTrait: String
        get() = listOf("Speed" to speed, "Drift" to drift, "Control" to control, "Stunts" to stunts)
            .maxBy { it.second }.first

    val summary: String
        get() = "Driver DNA: Speed $speed • Drift $drift • Control $control • Stunts $stunts"

    /**
     * The new drive counts 1/(weight+1), never less than 1/20. Only the new value is clamped to
     * 0–100, and toInt truncates. For example, drives 3, speed 60 and a 135 MPH drive (input 90)
     * give (60·3 + 90)/4 = 67.5, stored as 67. On the first drive the weight is 0, so the drive's
     * own values are taken as they are.
     */
    fun blend(session: SessionSummary, events: List<ManeuverEvent>): DriverDna {
        val weight = drives.coerceAtMost(19)
        fun mix(old: Int, new: Int) = ((old * weight + new.coerceIn(0, 100)) / (weight + 1).toDouble()).toInt()
        return DriverDna(
            drives = drives + 1,
            speed = mix(speed, (session.maxSpeedMph / 1.5).toInt()),
            drift = mix(drift, (session.maxDriftAngleDeg * 2.0).toInt()),
            control = mix(control, (session.shiftScore + (100 - session.abuseScore)) / 2 - session.crashCount * 15),
            stunts = mix(stunts, events.filter { it.type != ManeuverType.HARD_LANDING }.sumOf { it.type.baseXp } / 3),
        )
    }
}

/**
 * weight ranks a moment against the others; negative marks moments that are dropped unless
 * negatives are asked for.
 */
private class StoryMoment(val text: String, val weight: Int, val negative: Boolean = false)

/**
 * Moments are ranked by weight; negative ones are left out unless asked for, and the detail level
 * caps how many are told.
 */
internal fun buildDriveStory(
    session: SessionSummary,
    previousSession: SessionSummary?,
    progress: DriverProgress,
    events: List<ManeuverEvent>,
    detail: DriveStoryDetail,
    includeNegative: Boolean,
    dna: DriverDna?,
): DriveStory {
    val moments = mutableListOf<StoryMoment>()
    /**
     * Gives one moment per maneuver type, worth baseXp plus 10 per occurrence. For example, three
     * events of a type with baseXp 50 give weight 80 and the label suffix " ×3".
     */
    events.groupBy { it.type }.forEach { (type, list) ->
        val count = if (list.size > 1) " ×${list.size}" else ""
        moments += StoryMoment("${type.label}$count", type.baseXp + 10 * list.size, negative = type == ManeuverType.HARD_LANDING)
    }
    /**
     * A best counts only when a previous best exists (above 0), so a first drive is never called a
     * personal best.
     */
    val topSpeedBest = progress.topSpeedMph > 0.0 && session.maxSpeedMph > progress.topSpeedMph
    /**
     * Holds the gain over the last drive only when it is positive; otherwise it is null.
     */
    val faster = previousSession?.let { session.maxSpeedMph - it.maxSpeedMph }?.takeIf { it > 0.0 }
    /**
     * The top-speed moment is always added. A new best outranks the "up on your last drive"
     * wording and raises the weight from 40 to 90.
     */
    moments += StoryMoment(
        "Topped out at ${String.format(Locale.US, "%.1f", session.maxSpeedMph)} MPH" +
            when {
                topSpeedBest -> ", a new personal best"
                faster != null -> ", ${String.format(Locale.US, "%.1f", faster)} MPH up on your last drive"
                else -> ""
            },
        if (topSpeedBest) 90 else 40
    )
    session.zeroTo60?.let { moments += StoryMoment("0–60 MPH in ${String.format(Locale.US, "%.2f", it)} s", 45) }
    session.quarterMile?.let {
        moments += StoryMoment("Quarter mile in ${String.format(Locale.US, "%.2f", it)} s" + (session.quarterTrapMph?.let { trap -> " at ${String.format(Locale.US, "%.1f", trap)} MPH" } ?: ""), 50)
    }
    /**
     * Drifts under 15° produce no moment. The drift score counts as a best only against an
     * existing best above 0.
     */
    if (session.maxDriftAngleDeg >= 15.0) {
        val driftBest = progress.bestDriftScore > 0 && session.driftScore > progress.bestDriftScore
        moments += StoryMoment(
            "Held a ${String.format(Locale.US, "%.1f", session.maxDriftAngleDeg)}° drift for a drift score of ${session.driftScore}" + if (driftBest) ", a new best" else "",
            if (driftBest) 80 else 35
        )
    }
    if (session.peakG >= 0.8) moments += StoryMoment("Peak load of ${String.format(Locale.US, "%.2f", session.peakG)} G", 20)
    /**
     * Always present with the lowest weight (10), so it is told only when few stronger moments
     * exist; the duration is shown in minutes.
     */
    moments += StoryMoment("Covered ${session.distanceMeters.formatDistanceMeters()} in ${String.format(Locale.US, "%.1f", session.durationSeconds / 60.0)} min", 10)
    /**
     * Crashes, engine abuse of 40 or more and shift quality under 70 are flagged negative.
     */
    if (session.crashCount > 0) {
        moments += StoryMoment(if (session.crashCount == 1) "Crashed once" else "Crashed ${session.crashCount} times", 70, negative = true)
    }
    if (session.abuseScore >= 40) moments += StoryMoment("Engine abuse reached ${session.abuseScore}/100", 30, negative = true)
    if (session.shiftScore < 70) moments += StoryMoment("Shift quality fell to ${session.shiftScore}/100", 25, negative = true)

    /**
     * sortedByDescending is stable, so moments of equal weight keep the order they were added in
     * before the detail cap cuts the list.
     */
    val told = moments.filter { includeNegative || !it.negative }
        .sortedByDescending { it.weight }
        .take(detail.maximumMoments)
    /**
     * Any event with baseXp of 100 or more makes this a stunt drive, including events that were
     * filtered out of the told moments.
     */
    val stunts = events.any { it.type.baseXp >= 100 }
    /**
     * The first matching case wins. "Rough Ride" is chosen only when negatives are included, so
     * with negatives hidden a crash never titles the story.
     */
    val title = when {
        stunts -> "Stunt Drive"
        events.any { it.type == ManeuverType.DRIFT_TRANSITION || it.type == ManeuverType.SCANDINAVIAN_FLICK } || session.maxDriftAngleDeg >= 30.0 -> "Drift Session"
        session.maxSpeedMph >= 100.0 -> "Speed Run"
        includeNegative && session.crashCount > 0 -> "Rough Ride"
        else -> "Easy Cruise"
    }
    return DriveStory(title, told.map { it.text }, dna?.summary)
}

/**
 * Bonus XP for a drive that beats the one before it or a personal best; null when it beats
 * neither.
 */
internal fun intelligenceAward(session: SessionSummary, previousSession: SessionSummary?, progress: DriverProgress): LiveProgressDelta? {
    // Personal bests add 25 and gains on the previous drive add 15. For example, beating both the
    // best and the last top speed gives speedXp 40. A clean drive after one with crashes adds 10
    // control XP.
    var speedXp = 0
    var driftXp = 0
    var controlXp = 0
    if (progress.topSpeedMph > 0.0 && session.maxSpeedMph > progress.topSpeedMph) speedXp += 25
    if (progress.bestDriftScore > 0 && session.driftScore > progress.bestDriftScore) driftXp += 25
    if (previousSession != null) {
        if (session.maxSpeedMph > previousSession.maxSpeedMph) speedXp += 15
        if (session.driftScore > previousSession.driftScore) driftXp += 15
        if (session.shiftScore > previousSession.shiftScore) controlXp += 15
        if (session.crashCount == 0 && previousSession.crashCount > 0) controlXp += 10
    }
    // Returns null unless the delta's totalXp is above 0.
    return LiveProgressDelta(speedXp = speedXp, driftXp = driftXp, controlXp = controlXp).takeIf { it.totalXp > 0 }
}

/**
 * Keeps Driver DNA and the newest 60 records (as many as there are stored sessions) in one JSON
 * file under filesDir.
 */
internal class DriveIntelligenceStore(context: Context) {
    /**
     * Both the records and the DNA profile live in this single file under filesDir.
     */
    private val file = File(context.filesDir, "drive_intelligence.json")

    /**
     * All public methods lock on the store instance. saveRecord calls loadRecords while already
     * holding the lock, which the reentrant lock allows.
     */
    @Synchronized
    fun loadRecords(): List<DriveIntelligenceRecord> {
        // A missing or unreadable file gives an empty list; entries that fail to parse are dropped
        // by mapNotNull.
        val array = read().optJSONArray("records") ?: return emptyList()
        return List(array.length()) { array.optJSONObject(it) }.mapNotNull { it?.toRecord() }
    }

    @Synchronized
    fun saveRecord(record: DriveIntelligenceRecord) {
        val json = read()
        // The new record goes first and replaces any earlier record of the same session, so the
        // list stays newest-first and take(60) drops the oldest. Records that no longer parse are
        // not written back.
        val kept = listOf(record) + loadRecords().filterNot { it.sessionId == record.sessionId }
        json.put("records", JSONArray().apply { kept.take(60).forEach { put(it.toJson()) } })
        write(json)
    }

    @Synchronized
    fun loadDna(): DriverDna? = read().optJSONObject("dna")?.toDna()

    @Synchronized
    fun saveDna(dna: DriverDna?) {
        val json = read()
        // Passing null removes the profile; a later loadDna then returns null.
        if (dna == null) json.remove("dna") else json.put("dna", dna.toJson())
        write(json)
    }

    /**
     * A missing or unparsable file reads as an empty object, so the next save starts from empty.
     */
    private fun read(): JSONObject =
        if (!file.exists()) JSONObject() else runCatching { JSONObject(file.readText()) }.getOrDefault(JSONObject())

    // Written beside the target and renamed, so a reader never sees half a file.
    private fun write(json: JSONObject) {
        val temp = File(file.parentFile, "${file.name}.tmp")
        temp.writeText(json.toString())
        // If the rename fails, the JSON is written straight to the target and the temp file is
        // removed.
        if (!temp.renameTo(file)) {
            file.writeText(json.toString())
            temp.delete()
        }
    }

    private fun DriveIntelligenceRecord.toJson(): JSONObject = JSONObject().apply {
        put("sessionId", sessionId)
        put("createdAtMs", createdAtMs)
        put("events", JSONArray().apply { events.forEach { put(it.toJson()) } })
        award?.let { put("award", JSONObject().put("speedXp", it.speedXp).put("driftXp", it.driftXp).put("controlXp", it.controlXp).put("enduranceXp", it.enduranceXp)) }
        // A missing DNA line is stored as an explicit JSON null, so the key is always present.
        story?.let { put("story", JSONObject().put("title", it.title).put("moments", JSONArray(it.moments)).put("dnaLine", it.dnaLine ?: JSONObject.NULL)) }
        dna?.let { put("dna", it.toJson()) }
    }

    /**
     * Any missing required field, or a type name with no matching ManeuverType (valueOf throws),
     * makes the whole record null.
     */
    private fun JSONObject.toRecord(): DriveIntelligenceRecord? = runCatching {
        val events = getJSONArray("events")
        DriveIntelligenceRecord(
            sessionId = getString("sessionId"),
            createdAtMs = getLong("createdAtMs"),
            events = List(events.length()) { events.getJSONObject(it).toEvent() },
            award = optJSONObject("award")?.let {
                // optInt returns 0 for an award field that is missing.
                LiveProgressDelta(speedXp = it.optInt("speedXp"), driftXp = it.optInt("driftXp"), controlXp = it.optInt("controlXp"), enduranceXp = it.optInt("enduranceXp"))
            },
            story = optJSONObject("story")?.let { story ->
                val moments = story.getJSONArray("moments")
                // isNull is true for both a stored JSON null and a missing key, and either one
                // maps back to a null dnaLine.
                DriveStory(story.getString("title"), List(moments.length()) { moments.getString(it) }, story.optString("dnaLine").takeIf { !story.isNull("dnaLine") })
            },
            dna = optJSONObject("dna")?.toDna(),
        )
    }.getOrNull()

    private fun ManeuverEvent.toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        // The type is stored by enum constant name, and toEvent reads it back with valueOf.
        put("type", type.name)
        put("timestampMs", timestampMs)
        put("durationSeconds", durationSeconds)
        put("speedMph", speedMph)
        put("peakG", peakG)
        put("rotationDegrees", rotationDegrees)
        put("confidence", confidence)
        put("xp", xp)
        put("detail", detail)
        put("isDemo", isDemo)
    }

    private fun JSONObject.toEvent(): ManeuverEvent = ManeuverEvent(
        id = getString("id"),
        type = ManeuverType.valueOf(getString("type")),
        timestampMs = getLong("timestampMs"),
        durationSeconds = getDouble("durationSeconds"),
        speedMph = getDouble("speedMph"),
        peakG = getDouble("peakG"),
        rotationDegrees = getDouble("rotationDegrees"),
        confidence = getDouble("confidence"),
        xp = getInt("xp"),
        detail = getString("detail"),
        isDemo = getBoolean("isDemo"),
    )

    private fun DriverDna.toJson(): JSONObject = JSONObject()
        .put("drives", drives).put("speed", speed).put("drift", drift).put("control", control).put("stunts", stunts)

    /**
     * Missing fields fall back to 0, so a partial profile still loads.
     */
    private fun JSONObject.toDna(): DriverDna = DriverDna(optInt("drives"), optInt("speed"), optInt("drift"), optInt("control"), optInt("stunts"))
}
