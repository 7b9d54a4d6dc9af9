/*
 * Builds spoken pace notes from a recorded course and speaks them during a run.
 * generateAutoCoDriverNotes samples the course heading every 5 m, merges turning steps into
 * corners, grades each corner into a rally call and adds braking and finish calls.
 * autoCoDriverCourseNotes then drops turned-off calls and swaps in the driver's texts, all keyed
 * per course and call in one preferences file. AutoCoDriverRuntimeHost estimates speed from lap
 * progress and speaks each due call once per lap through a TextToSpeech engine, while the two
 * cards edit the shared settings and each call. A preference change listener bumps a version
 * counter so the runtime host and the map markers rebuild their note lists after edits.
 */
package com.braretra.drivelab

import android.content.Context
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The RowScope receiver lets these label bodies be called inside Button and OutlinedButton
 * content, whose lambdas run in RowScope.
 */
@Composable
private fun RowScope.cancelButtonContent() {
    Text("CANCEL")
}

@Composable
private fun RowScope.saveCallButtonContent() {
    Text("SAVE CALL")
}

@Composable
private fun RowScope.previewCoDriverVoiceContent() {
    Text("PREVIEW CO-DRIVER VOICE")
}

@Composable
private fun editCoDriverCallContent() {
    Text("EDIT CO-DRIVER CALL")
}

@Composable
private fun spokenInstructionContent() {
    Text("Spoken instruction")
}

@Composable
private fun RowScope.testCoDriverVoiceContent() {
    Text("TEST CO-DRIVER VOICE")
}

/**
 * One preferences file holds the co-driver settings and, per course and call, whether the call is
 * on and the text the driver gave it.
 */
internal const val AUTO_CO_DRIVER_PREFERENCES = "auto_co_driver"
/**
 * Keys of the master switch and of the three options; the options are stored as enum names.
 */
internal const val AUTO_CO_DRIVER_KEY_ENABLED = "enabled"
internal const val AUTO_CO_DRIVER_KEY_TIMING = "timing"
internal const val AUTO_CO_DRIVER_KEY_DETAIL = "detail"
internal const val AUTO_CO_DRIVER_KEY_VOICE_RATE = "voice_rate"
/**
 * Prefixes of the per-call keys, followed by the course id, an underscore and the call id: for
 * call turn-240 of a course with id c1 the enabled key is note_enabled_c1_turn-240.
 */
private const val NOTE_ENABLED_PREFIX = "note_enabled_"
private const val NOTE_TEXT_PREFIX = "note_text_"

/** Distance between the samples taken along the course when looking for corners. */
private const val NOTE_STEP_METERS = 5.0
/** A step turning less than this (a radius above about 240 m) is a straight. */
private const val MINIMUM_TURN_DEGREES_PER_STEP = 1.2
/**
 * A merged corner whose turning steps span at least 70 m gets the word long.
 */
private const val LONG_CORNER_METERS = 70.0
/**
 * How far before a corner's entry the recorded points are searched for a braking point.
 */
private const val BRAKING_LOOKBACK_METERS = 160.0
/**
 * The drop from the approach top speed to the corner speed needed for a Brake call; from a 30 mph
 * drop the call becomes Brake hard.
 */
private const val MINIMUM_BRAKING_DROP_MPH = 10.0
private const val HARD_BRAKING_DROP_MPH = 30.0
/**
 * Spoken by the preview button, and by the test button when the course has no enabled call.
 */
private const val PREVIEW_CALL = "Left 3 long, brake, right hairpin"

/**
 * MODE_PRIVATE keeps the file to this app; every co-driver reader here goes through this function,
 * so all of them see the same file name.
 */
internal fun autoCoDriverPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences(AUTO_CO_DRIVER_PREFERENCES, Context.MODE_PRIVATE)

/**
 * A missing key or a stored name that is not in the enum makes valueOf throw, and runCatching
 * turns that failure into NORMAL; the detail and voice rate readers below fall back the same way.
 */
internal fun SharedPreferences.autoCoDriverTiming(): AutoCoDriverTiming =
    runCatching { AutoCoDriverTiming.valueOf(getString(AUTO_CO_DRIVER_KEY_TIMING, null) ?: "") }.getOrDefault(AutoCoDriverTiming.NORMAL)

internal fun SharedPreferences.autoCoDriverDetail(): AutoCoDriverDetail =
    runCatching { AutoCoDriverDetail.valueOf(getString(AUTO_CO_DRIVER_KEY_DETAIL, null) ?: "") }.getOrDefault(AutoCoDriverDetail.NORMAL)

internal fun SharedPreferences.autoCoDriverVoiceRate(): AutoCoDriverVoiceRate =
    runCatching { AutoCoDriverVoiceRate.valueOf(getString(AUTO_CO_DRIVER_KEY_VOICE_RATE, null) ?: "") }.getOrDefault(AutoCoDriverVoiceRate.NORMAL)

/** The preference key of one call of one course; the enabled flag and the edited text hang off it. */
private fun autoCoDriverNoteKey(course: TrackCourse, note: AutoCoDriverNote): String = "${course.id}_${note.id}"

/**
 * The calls of a course as the driver set them up: generated at the chosen detail, each with its
 * enabled flag and edited text. Turned-off calls are kept unless [enabledOnly].
 */
internal fun autoCoDriverCourseNotes(course: TrackCourse, preferences: SharedPreferences, enabledOnly: Boolean): List<AutoCoDriverNote> =
    generateAutoCoDriverNotes(course, preferences.autoCoDriverDetail())
        .filter { !enabledOnly || preferences.getBoolean(NOTE_ENABLED_PREFIX + autoCoDriverNoteKey(course, it), true) }
        .map { note -> preferences.getString(NOTE_TEXT_PREFIX + autoCoDriverNoteKey(course, note), null)?.let { note.copy(text = it) } ?: note }

/**
 * Turns a course's recorded points into pace notes: a call for every corner at least as sharp as
 * the detail level asks, a braking call where the recorded speed falls before a corner, and the
 * finish. Ids come from the kind and distance, so a call keeps its id when the detail changes.
 */
internal fun generateAutoCoDriverNotes(course: TrackCourse, detail: AutoCoDriverDetail): List<AutoCoDriverNote> {
    // speedAtDistance needs two points to interpolate, and a course under 20 m leaves too few
    // heading samples to find a corner. Such a course gets no calls at all, not even the finish.
    if (course.points.size < 2 || course.lengthMeters < NOTE_STEP_METERS * 4) return emptyList()
    val notes = mutableListOf<AutoCoDriverNote>()
    // Corners are filtered on their total turn, not their radius: with a detail minimum of, say,
    // 30 degrees, a 25-degree kink is dropped however tight it is. Each kept corner adds its
    // braking call, when it has one, just before its turn call.
    mergeAutoCoDriverCorners(detectAutoCoDriverRawCorners(course))
        .filter { abs(it.angleDegrees) >= detail.minimumAngle }
        .forEach { corner ->
            autoCoDriverBrakingZone(course, corner)?.let { zone ->
                notes += AutoCoDriverNote("braking-${zone.distanceMeters.roundToInt()}", zone.distanceMeters, zone.text, AutoCoDriverNoteKind.BRAKING, zone.expectedSpeedMph)
            }
            // The id is the rounded entry distance, e.g. turn-245 for a corner entering at 244.6
            // m, so the per-call switch and text stay attached when only the detail level changes.
            notes += AutoCoDriverNote("turn-${corner.distanceMeters.roundToInt()}", corner.distanceMeters, autoCoDriverCornerText(corner), AutoCoDriverNoteKind.TURN, corner.expectedSpeedMph)
        }
    // The finish call is added for every course that passed the size check, at the full course
    // length and with the recorded speed there; on a circuit it is called as the start finish
    // line.
    notes += AutoCoDriverNote(
        "finish",
        course.lengthMeters,
        if (course.type == TrackCourseType.CIRCUIT) "Start finish line" else "Finish",
        AutoCoDriverNoteKind.FINISH,
        speedAtDistance(course, course.lengthMeters)
    )
    // distinctBy keeps the first call with a given id, so two corners whose braking points round
    // to the same metre give one braking call. sortedBy is stable, so ties such as a braking call
    // at a corner's own entry keep the braking call first.
    return notes.distinctBy { it.id }.sortedBy { it.distanceMeters }
}

/**
 * Walks the course in 5 m steps and keeps every step whose heading turns enough to count as
 * part of a corner. Left turns (counter-clockwise seen from above) are positive.
 */
private fun detectAutoCoDriverRawCorners(course: TrackCourse): List<AutoCoDriverRawCorner> {
    val raw = mutableListOf<AutoCoDriverRawCorner>()
    // Null until a heading exists, so the first usable sample only sets the reference and produces
    // no turn.
    var previousHeading: Double? = null
    var distance = 0.0
    // Samples at 0, 5, 10 m and so on, up to and including the course length.
    while (distance <= course.lengthMeters) {
        val heading = headingAtDistance(course, distance)
        // A sample with no heading produces no turn, and because previousHeading is then set to
        // null, the sample after it produces none either.
        if (heading != null && previousHeading != null) {
            // Wraps the difference into -180..180 so crossing the ±180 line reads as a small turn:
            // 170 then -175 gives -345, which becomes +15.
            var turn = heading - previousHeading
            while (turn > 180.0) turn -= 360.0
            while (turn < -180.0) turn += 360.0
            // The radius is arc length over angle: a 15-degree turn in one 5 m step gives 5 /
            // 0.2618, about 19 m. Each step also keeps the recorded speed interpolated at its
            // distance.
            if (abs(turn) >= MINIMUM_TURN_DEGREES_PER_STEP) {
                raw += AutoCoDriverRawCorner(distance, turn, NOTE_STEP_METERS / Math.toRadians(abs(turn)), speedAtDistance(course, distance))
            }
        }
        previousHeading = heading
        distance += NOTE_STEP_METERS
    }
    return raw
}

/** Joins neighbouring turning steps of one direction into corners, called from their entry. */
private fun mergeAutoCoDriverCorners(raw: List<AutoCoDriverRawCorner>): List<AutoCoDriverCorner> {
    // Raw steps arrive in distance order, so each step only needs comparing with the last step of
    // the newest group.
    val groups = mutableListOf<MutableList<AutoCoDriverRawCorner>>()
    raw.forEach { step ->
        val group = groups.lastOrNull()
        val last = group?.last()
        // A step joins the current corner when it is at most 10.01 m after the previous turning
        // step and turns the same way, so one near-straight sample inside a bend does not split
        // it; a change of direction, as in an S-bend, starts a new corner.
        if (group != null && last != null && step.distanceMeters - last.distanceMeters <= NOTE_STEP_METERS * 2.0 + 0.01 && (step.angleDegrees > 0.0) == (last.angleDegrees > 0.0)) {
            group += step
        } else {
            groups += mutableListOf(step)
        }
    }
    return groups.map { group ->
        val half = group.size / 2
        // Each step counts as 5 m long: steps at 100, 105 and 120 m span 25 m.
        val span = group.last().distanceMeters - group.first().distanceMeters + NOTE_STEP_METERS
        // The corner is placed one step before its first turning step (a first step at 100 m gives
        // 95 m, never below 0) and takes the summed turn, the tightest step radius and the lowest
        // step speed. With an entry minimum radius of 50 m and an exit minimum of 30 m it
        // tightens, since 30 is below 35.
        AutoCoDriverCorner(
            distanceMeters = (group.first().distanceMeters - NOTE_STEP_METERS).coerceAtLeast(0.0),
            angleDegrees = group.sumOf { it.angleDegrees },
            radiusMeters = group.minOf { it.radiusMeters },
            spanMeters = span,
            // A corner tightens when its exit half is clearly sharper than its entry half.
            tightens = group.size >= 4 && group.drop(half).minOf { it.radiusMeters } < group.take(half).minOf { it.radiusMeters } * 0.7,
            longCorner = span >= LONG_CORNER_METERS,
            expectedSpeedMph = group.minOf { it.expectedSpeedMph }
        )
    }
}

/** Rally severity from the tightest radius: 1 is the slowest corner, 6 the fastest. */
private fun autoCoDriverSeverity(corner: AutoCoDriverCorner): AutoCoDriverSeverity = when {
    // Hairpin is checked first and needs both a turn of at least 135 degrees and a radius under 30
    // m; a 90-degree bend of radius 25 m falls through to 2.
    abs(corner.angleDegrees) >= 135.0 && corner.radiusMeters < 30.0 -> AutoCoDriverSeverity("hairpin", 0)
    // The bands are tested in rising order, so the first bound above the radius wins: 40 m gives
    // 3, and 130 m or more gives 6.
    corner.radiusMeters < 20.0 -> AutoCoDriverSeverity("1", 1)
    corner.radiusMeters < 35.0 -> AutoCoDriverSeverity("2", 2)
    corner.radiusMeters < 55.0 -> AutoCoDriverSeverity("3", 3)
    corner.radiusMeters < 85.0 -> AutoCoDriverSeverity("4", 4)
    corner.radiusMeters < 130.0 -> AutoCoDriverSeverity("5", 5)
    else -> AutoCoDriverSeverity("6", 6)
}

/**
 * Builds calls such as Left 3 long tightens or Right hairpin: the direction comes from the sign of
 * the summed angle, positive meaning left, then the severity label and the optional words.
 */
private fun autoCoDriverCornerText(corner: AutoCoDriverCorner): String {
    val direction = if (corner.angleDegrees > 0.0) "Left" else "Right"
    return buildString {
        append(direction).append(' ').append(autoCoDriverSeverity(corner).label)
        if (corner.longCorner) append(" long")
        if (corner.tightens) append(" tightens")
    }
}

/**
 * A braking call goes where the car last ran at (within 2 mph of) its top speed in the 160 m
 * before the corner, when it was at least 10 mph faster there than through the corner.
 */
private fun autoCoDriverBrakingZone(course: TrackCourse, corner: AutoCoDriverCorner): AutoCoDriverBrakingZone? {
    // The window runs from 160 m before the corner entry, clamped at the course start, to the
    // entry itself.
    val from = (corner.distanceMeters - BRAKING_LOOKBACK_METERS).coerceAtLeast(0.0)
    // Uses recorded points inside the window rather than interpolated samples, so a braking call
    // always sits on a recorded point.
    val approach = course.points.filter { it.distanceMeters in from..corner.distanceMeters }
    // No recorded point in the window means no braking call.
    val topSpeed = approach.maxOfOrNull { it.speedMph } ?: return null
    // The last point within 2 mph of the top speed puts the call at the end of a plateau: 81, 82,
    // 81 mph and then falling gives the second 81 mph point.
    val fastest = approach.last { it.speedMph >= topSpeed - 2.0 }
    // The drop is measured against the corner's lowest step speed: 80 mph at 420 m before a 45 mph
    // corner is a 35 mph drop, which calls Brake hard at 420 m.
    val drop = fastest.speedMph - corner.expectedSpeedMph
    if (drop < MINIMUM_BRAKING_DROP_MPH) return null
    // The zone carries the speed at the braking point as its expected speed.
    return AutoCoDriverBrakingZone(fastest.distanceMeters, if (drop >= HARD_BRAKING_DROP_MPH) "Brake hard" else "Brake", fastest.speedMph)
}

/** Heading in degrees over the 10 m around the distance; null where the route does not move. */
private fun headingAtDistance(course: TrackCourse, distanceMeters: Double): Double? {
    // Either point lookup yielding null gives no heading for this distance.
    val behind = TrackLabMath.pointAtDistance(course, distanceMeters - NOTE_STEP_METERS) ?: return null
    val ahead = TrackLabMath.pointAtDistance(course, distanceMeters + NOTE_STEP_METERS) ?: return null
    // Points less than 0.5 m apart give no usable direction, so the route counts as not moving
    // there.
    if (TrackLabMath.distance2d(behind, ahead) < 0.5) return null
    // atan2 of the chord from the point behind to the point ahead, in degrees between -180 and 180
    // from the +x axis.
    return Math.toDegrees(atan2(ahead.y - behind.y, ahead.x - behind.x))
}

/**
 * Linear interpolation of the recorded speed. binarySearchBy needs the points ordered by distance,
 * and there must be at least two points, which generateAutoCoDriverNotes checks before calling.
 */
private fun speedAtDistance(course: TrackCourse, distanceMeters: Double): Double {
    val points = course.points
    // An exact match returns that point's speed.
    val index = points.binarySearchBy(distanceMeters) { it.distanceMeters }
    if (index >= 0) return points[index].speedMph
    // A miss returns minus the insertion point minus one; the insertion point is clamped to
    // 1..lastIndex so a distance before the first point or past the last still has a left and a
    // right neighbour.
    val right = (-index - 1).coerceIn(1, points.lastIndex)
    val left = points[right - 1]
    // The floor avoids dividing by zero when two points share a distance.
    val span = (points[right].distanceMeters - left.distanceMeters).coerceAtLeast(1e-9)
    // The ratio is clamped, so beyond either end the end speed is used. With points at 100 m, 40
    // mph and 110 m, 60 mph, 104 m gives a ratio of 0.4 and 48 mph.
    val ratio = ((distanceMeters - left.distanceMeters) / span).coerceIn(0.0, 1.0)
    return left.speedMph + (points[right].speedMph - left.speedMph) * ratio
}

/**
 * The calls to speak now: not yet spoken this lap, still ahead, and within the lead distance,
 * which is the time lead at the current speed but never less than the timing's minimum.
 */
internal fun autoCoDriverDueNotes(
    notes: List<AutoCoDriverNote>,
    progressMeters: Double,
    speedMps: Double,
    timing: AutoCoDriverTiming,
    spokenIds: Set<String>
): List<AutoCoDriverNote> {
    // The lead is the larger of the timing's distance floor and the distance covered in its lead
    // time: at 30 m/s with a 4 s lead that is 120 m unless the floor is larger, and at a
    // standstill it is the floor alone.
    val lead = max(timing.minimumLeadMeters, speedMps * timing.leadSeconds)
    // A call exactly at the current progress is no longer ahead and is skipped, as is any call
    // whose id was already spoken this lap.
    return notes.filter { it.id !in spokenIds && progressMeters < it.distanceMeters && it.distanceMeters - progressMeters <= lead }
}

/**
 * Feet for MPH users at 3.28084 per metre: 100 m reads 328 ft.
 */
private fun autoCoDriverDistanceText(meters: Double, units: UnitSystem): String =
    if (units == UnitSystem.MPH) "${(meters * 3.28084).roundToInt()} ft" else "${meters.roundToInt()} m"

/**
 * Stored speeds are mph; km/h multiplies by 1.609344, so 50 mph reads 80 KM/H.
 */
private fun autoCoDriverSpeedText(speedMph: Double, units: UnitSystem): String =
    if (units == UnitSystem.MPH) "${speedMph.roundToInt()} MPH" else "${(speedMph * 1.609344).roundToInt()} KM/H"

/**
 * Creates the speech engine for a card or the runtime host; once it is ready it takes the voice
 * rate and is handed to [textToSpeech].
 */
private fun createAutoCoDriverSpeech(
    context: Context,
    engine: Ref.ObjectRef<TextToSpeech?>,
    voiceRate: AutoCoDriverVoiceRate,
    textToSpeech: MutableState<TextToSpeech?>,
    ttsReady: MutableState<Boolean>
) {
    // The init callback reaches the engine through the holder, as the lambda cannot name the
    // object under construction. On any status but SUCCESS nothing is published, so textToSpeech
    // stays null and ttsReady false, which keeps the speak buttons disabled and the runtime host
    // silent.
    engine.element = TextToSpeech(context) { status ->
        if (status == TextToSpeech.SUCCESS) {
            // The rate passed at creation; later changes reach the engine through selectVoiceRate
            // or the host's rate effect.
            engine.element?.setSpeechRate(voiceRate.rate)
            textToSpeech.value = engine.element
            ttsReady.value = true
        }
    }
}

/** Counts preference changes so that composables reading the co-driver file read it again. */
@Composable
private fun rememberAutoCoDriverPreferenceVersion(preferences: SharedPreferences, runtime: Boolean): MutableIntState {
    // Any key change in the file increments the counter; callers use version.intValue as a
    // remember key to recompute what they read from the file.
    val version = remember { mutableIntStateOf(0) }
    // Keyed on the preferences object, so a different object gets its own listener.
    DisposableEffect(preferences) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> version.intValue++ }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        // The returned object is the effect's DisposableEffectResult, disposed when the effect
        // leaves composition or its key changes; the runtime flag picks which of the two kinds is
        // built around the listener.
        if (runtime) AutoCoDriverRuntimePreferenceDisposable(preferences, listener) else MapNotesPreferenceDisposable(preferences, listener)
    }
    return version
}

/** The enabled calls of the course, with the driver's texts, for the numbered map markers. */
@Composable
fun TrackCourse?.rememberAutoCoDriverMapNotes(): List<AutoCoDriverNote> {
    val context = LocalContext.current
    val preferences = remember(context) { autoCoDriverPreferences(context) }
    val version = rememberAutoCoDriverPreferenceVersion(preferences, runtime = false)
    val course = this
    // Recomputed when the course changes or any co-driver preference changes, including the
    // detail, the per-call switches and the texts; a null course gives no markers.
    return remember(course, version.intValue) {
        if (course == null) emptyList() else autoCoDriverCourseNotes(course, preferences, enabledOnly = true)
    }
}

/**
 * The runtime host's state between updates for one course: the lap it tracks, the progress and
 * elapsed time behind the last speed estimate, and the ids spoken this lap. It is plain state, so
 * changing it triggers no recomposition.
 */
private class AutoCoDriverRunMemory {
    /**
     * 0 means no lap is tracked; the host sets it back to 0 whenever it stops speaking.
     */
    var lapStartedAtMs = 0L
    var lastProgressMeters = 0.0
    var lastElapsedSeconds = 0.0
    var speedMps = 0.0
    val spokenIds = mutableSetOf<String>()
}

/**
 * Speaks the course's enabled calls while a TrackLab run is live. In the Free Edition the run, and
 * so the calls, last as long as the timing trial.
 */
@Composable
fun AutoCoDriverRuntimeHost(course: TrackCourse?, state: TrackLabState, units: UnitSystem, fullUnlocked: Boolean) {
    val context = LocalContext.current
    val preferences = remember(context) { autoCoDriverPreferences(context) }
    val version = rememberAutoCoDriverPreferenceVersion(preferences, runtime = true)
    // Re-read on every preference change, so a rate picked on a card also reaches this engine.
    val voiceRate = remember(version.intValue) { preferences.autoCoDriverVoiceRate() }
    val engine = remember { Ref.ObjectRef<TextToSpeech?>() }
    val textToSpeech = remember { mutableStateOf<TextToSpeech?>(null) }
    val ttsReady = remember { mutableStateOf(false) }
    // Keyed on context, so one engine is built per context; the returned disposable receives the
    // holder and both states.
    DisposableEffect(context) {
        createAutoCoDriverSpeech(context, engine, voiceRate, textToSpeech, ttsReady)
        AutoCoDriverRuntimeTtsDisposable(engine, textToSpeech, ttsReady)
    }
    // Tells the runtime registry an external host is active while this composable is in
    // composition; the returned disposable is run when it leaves.
    DisposableEffect(Unit) {
        AutoCoDriverRuntimeRegistry.INSTANCE.setExternalHostActive(true)
        AutoCoDriverRuntimeExternalHostDisposable()
    }
    // The engine keeps the rate it was built with, so this applies the current rate once the
    // engine is ready and again on each later rate change.
    LaunchedEffect(voiceRate, ttsReady.value) {
        textToSpeech.value?.setSpeechRate(voiceRate.rate)
    }
    // Without a course the engine and the registry flag remain, but nothing is spoken.
    if (course == null) return
    // Only the enabled calls, with the driver's texts, recomputed on any preference change.
    val notes = remember(course, version.intValue) { autoCoDriverCourseNotes(course, preferences, enabledOnly = true) }
    // A new course gets fresh memory, so spoken ids never carry over between courses.
    val memory = remember(course.id) { AutoCoDriverRunMemory() }
    // Runs again for every new state value, note list or readiness change; each run is one update
    // step.
    LaunchedEffect(state, notes, ttsReady.value) {
        // Outside a running session, or once the free trial has ended without the full unlock, the
        // memory is reset so that the next run starts as a new lap with every call due.
        if (state.mode != TrackLabMode.RUNNING || (!fullUnlocked && state.freeTrialExpired)) {
            memory.spokenIds.clear()
            memory.lapStartedAtMs = 0L
            return@LaunchedEffect
        }
        // A lap start time different from the tracked one marks a new lap. Progress and elapsed
        // time become the base for the next speed estimate, and speed stays 0 until then, so the
        // first lead is the timing's floor.
        if (state.currentLapStartedAtMs != memory.lapStartedAtMs) {
            // A new lap: every call is due again, and speed is measured afresh.
            memory.spokenIds.clear()
            memory.lapStartedAtMs = state.currentLapStartedAtMs
            memory.lastProgressMeters = state.currentProgressMeters
            memory.lastElapsedSeconds = state.currentLapElapsedSeconds
            memory.speedMps = 0.0
        } else if (state.currentLapElapsedSeconds > memory.lastElapsedSeconds) {
            // Average speed since the last update: 500 to 530 m in 1.0 s gives 30 m/s; a negative
            // change is floored at 0.
            memory.speedMps = ((state.currentProgressMeters - memory.lastProgressMeters) / (state.currentLapElapsedSeconds - memory.lastElapsedSeconds)).coerceAtLeast(0.0)
            memory.lastProgressMeters = state.currentProgressMeters
            memory.lastElapsedSeconds = state.currentLapElapsedSeconds
        }
        // Memory is updated before this check, so the speed is current by the time the engine
        // becomes ready.
        val speech = textToSpeech.value ?: return@LaunchedEffect
        // The master switch is read on every update, so turning it off silences calls from the
        // next update on.
        if (!ttsReady.value || !preferences.getBoolean(AUTO_CO_DRIVER_KEY_ENABLED, true)) return@LaunchedEffect
        // The timing is read from the file on every update rather than remembered.
        autoCoDriverDueNotes(notes, state.currentProgressMeters, memory.speedMps, preferences.autoCoDriverTiming(), memory.spokenIds).forEach { note ->
            memory.spokenIds += note.id
            // QUEUE_ADD lines several due calls up in distance order, and the note id is the
            // utterance id. Each id is recorded before speaking, so a call is spoken at most once
            // per lap even if later updates still find it due.
            speech.speak(note.text, TextToSpeech.QUEUE_ADD, null, note.id)
        }
    }
}

@Composable
private fun RowScope.coDriverButtonContent(text: String) {
    Text(text)
}

/**
 * A selectable chip: cyan fill, border and text when selected, muted otherwise; the whole box
 * takes the click.
 */
@Composable
private fun CoDriverOptionRow(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .background(if (selected) DriveCyan.copy(alpha = 0.18f) else DrivePanel2, RoundedCornerShape(12.dp))
            .border(1.dp, if (selected) DriveCyan else Color.White.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Text(text, color = if (selected) DriveCyan else DriveMuted, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Three rows of chips, one per option enum, in declaration order. Each chip reports its value
 * through the matching callback, and the caller decides how to store it.
 */
@Composable
private fun AutoCoDriverOptionControls(
    timing: AutoCoDriverTiming,
    detail: AutoCoDriverDetail,
    voiceRate: AutoCoDriverVoiceRate,
    onTiming: (AutoCoDriverTiming) -> Unit,
    onDetail: (AutoCoDriverDetail) -> Unit,
    onVoiceRate: (AutoCoDriverVoiceRate) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("CALL TIMING", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AutoCoDriverTiming.entries.forEach { CoDriverOptionRow(it.label, it == timing) { onTiming(it) } }
        }
        Text("DETAIL", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AutoCoDriverDetail.entries.forEach { CoDriverOptionRow(it.label, it == detail) { onDetail(it) } }
        }
        Text("VOICE", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AutoCoDriverVoiceRate.entries.forEach { CoDriverOptionRow(it.label, it == voiceRate) { onVoiceRate(it) } }
        }
    }
}

/**
 * The settings shared by both cards, read from the preferences file once and written back on
 * every change; the voice rate also goes to the card's speech engine.
 */
private class AutoCoDriverSettingsState(private val preferences: SharedPreferences) {
    /**
     * Compose state seeded from the file; the cards render from these values.
     */
    val timing = mutableStateOf(preferences.autoCoDriverTiming())
    val detail = mutableStateOf(preferences.autoCoDriverDetail())
    val voiceRate = mutableStateOf(preferences.autoCoDriverVoiceRate())
    val enabled = mutableStateOf(preferences.getBoolean(AUTO_CO_DRIVER_KEY_ENABLED, true))

    /**
     * Each select method writes the file first with apply, which updates the in-memory preferences
     * at once and saves to disk in the background, then sets the state for recomposition. The
     * write also fires the change listeners, so the runtime host and the map markers pick it up.
     */
    fun selectTiming(value: AutoCoDriverTiming) {
        preferences.edit().putString(AUTO_CO_DRIVER_KEY_TIMING, value.name).apply()
        timing.value = value
    }

    /**
     * A detail change also rebuilds the card's note list, which uses detail.value as a remember
     * key.
     */
    fun selectDetail(value: AutoCoDriverDetail) {
        preferences.edit().putString(AUTO_CO_DRIVER_KEY_DETAIL, value.name).apply()
        detail.value = value
    }

    /**
     * Applies the rate to the given engine when there is one, so the next preview already speaks
     * at it.
     */
    fun selectVoiceRate(value: AutoCoDriverVoiceRate, textToSpeech: TextToSpeech?) {
        preferences.edit().putString(AUTO_CO_DRIVER_KEY_VOICE_RATE, value.name).apply()
        voiceRate.value = value
        textToSpeech?.setSpeechRate(value.rate)
    }

    /**
     * The master switch the runtime host checks before speaking.
     */
    fun toggleEnabled(value: Boolean) {
        preferences.edit().putBoolean(AUTO_CO_DRIVER_KEY_ENABLED, value).apply()
        enabled.value = value
    }
}

/**
 * Shared panel of both cards: amber title, muted subtitle, then the caller's content in a column
 * spaced 10 dp.
 */
@Composable
private fun AutoCoDriverCardFrame(title: String, subtitle: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(20.dp))
            .border(1.dp, DriveAmber.copy(alpha = 0.28f), RoundedCornerShape(20.dp))
            .padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(title, color = DriveAmber, fontWeight = FontWeight.Bold)
        Text(subtitle, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        content()
    }
}

/**
 * Null with the full unlock, so no edition note is shown; otherwise the note depends on whether
 * the free trial has ended.
 */
private fun autoCoDriverEditionText(state: TrackLabState, fullUnlocked: Boolean): String? = when {
    fullUnlocked -> null
    state.freeTrialExpired -> "The free timing trial has ended, so the co-driver is quiet until the next app session or Full."
    else -> "Free Edition: the co-driver calls the course during the 60-second timing trial."
}

/** Shown before any course exists: the settings, and a sample call to hear the voice. */
@Composable
fun AutoCoDriverPreviewCard(state: TrackLabState, units: UnitSystem, fullUnlocked: Boolean) {
    val context = LocalContext.current
    val preferences = remember(context) { autoCoDriverPreferences(context) }
    val settings = remember(preferences) { AutoCoDriverSettingsState(preferences) }
    val engine = remember { Ref.ObjectRef<TextToSpeech?>() }
    val textToSpeech = remember { mutableStateOf<TextToSpeech?>(null) }
    val ttsReady = remember { mutableStateOf(false) }
    // This card owns its own engine, built once per context and handed with its states to the
    // returned disposable.
    DisposableEffect(context) {
        createAutoCoDriverSpeech(context, engine, settings.voiceRate.value, textToSpeech, ttsReady)
        AutoCoDriverPreviewCardDisposable(engine, textToSpeech, ttsReady)
    }
    AutoCoDriverCardFrame(
        "AUTO CO-DRIVER",
        "Record a course and the co-driver writes pace notes from it: corners by severity, braking points and the finish, spoken ahead of time while you drive."
    ) {
        // The sample is only displayed here; the button below speaks it.
        Text("Sample call: $PREVIEW_CALL", color = Color.White, fontWeight = FontWeight.SemiBold)
        autoCoDriverEditionText(state, fullUnlocked)?.let { Text(it, color = DriveAmber, style = MaterialTheme.typography.bodySmall) }
        AutoCoDriverOptionControls(
            timing = settings.timing.value,
            detail = settings.detail.value,
            voiceRate = settings.voiceRate.value,
            onTiming = settings::selectTiming,
            onDetail = settings::selectDetail,
            onVoiceRate = { settings.selectVoiceRate(it, textToSpeech.value) }
        )
        // QUEUE_FLUSH drops whatever this engine is still saying, so repeated taps restart the
        // sample; the button stays disabled until the engine is ready.
        OutlinedButton(
            onClick = { textToSpeech.value?.speak(PREVIEW_CALL, TextToSpeech.QUEUE_FLUSH, null, "auto-co-driver-preview") },
            enabled = ttsReady.value,
            modifier = Modifier.fillMaxWidth()
        ) {
            previewCoDriverVoiceContent()
        }
    }
}

/**
 * The co-driver of the selected course: its settings, the next call during a run, and the review
 * of every generated call, which can be turned off or given another text.
 */
@Composable
fun AutoCoDriverCard(course: TrackCourse, state: TrackLabState, units: UnitSystem, fullUnlocked: Boolean) {
    val context = LocalContext.current
    val preferences = remember(context) { autoCoDriverPreferences(context) }
    val settings = remember(preferences) { AutoCoDriverSettingsState(preferences) }
    // The call cards bump this after a switch or text change to rebuild the notes; this card does
    // not use the preference listener.
    val noteVersion = remember { mutableIntStateOf(0) }
    val reviewOpen = remember { mutableStateOf(false) }
    val engine = remember { Ref.ObjectRef<TextToSpeech?>() }
    val textToSpeech = remember { mutableStateOf<TextToSpeech?>(null) }
    val ttsReady = remember { mutableStateOf(false) }
    DisposableEffect(context) {
        createAutoCoDriverSpeech(context, engine, settings.voiceRate.value, textToSpeech, ttsReady)
        AutoCoDriverCardDisposable(engine, textToSpeech, ttsReady)
    }
    // Rebuilt when the course, the detail or noteVersion changes. Turned-off calls stay in the
    // list so they can be reviewed and turned back on.
    val notes = remember(course, settings.detail.value, noteVersion.intValue) {
        autoCoDriverCourseNotes(course, preferences, enabledOnly = false)
    }
    // Read straight from the file on every composition, so the counts and the next call follow the
    // per-call switches.
    val enabledNotes = notes.filter { preferences.getBoolean(NOTE_ENABLED_PREFIX + autoCoDriverNoteKey(course, it), true) }
    AutoCoDriverCardFrame(
        "AUTO CO-DRIVER",
        "${enabledNotes.size} of ${notes.size} calls on • timing ${settings.timing.value.label} • detail ${settings.detail.value.label}"
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Speak calls during runs", color = Color.White, modifier = Modifier.weight(1f))
            Switch(checked = settings.enabled.value, onCheckedChange = settings::toggleEnabled)
        }
        autoCoDriverEditionText(state, fullUnlocked)?.let { Text(it, color = DriveAmber, style = MaterialTheme.typography.bodySmall) }
        if (state.mode == TrackLabMode.RUNNING) {
            // The notes are sorted by distance, so the first enabled call beyond the current
            // progress is the next one; past the last call nothing is shown.
            val next = enabledNotes.firstOrNull { it.distanceMeters > state.currentProgressMeters }
            if (next != null) {
                Text(
                    "NEXT CALL: ${next.text} in ${autoCoDriverDistanceText(next.distanceMeters - state.currentProgressMeters, units)}",
                    color = DriveCyan,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        AutoCoDriverOptionControls(
            timing = settings.timing.value,
            detail = settings.detail.value,
            voiceRate = settings.voiceRate.value,
            onTiming = settings::selectTiming,
            onDetail = settings::selectDetail,
            onVoiceRate = { settings.selectVoiceRate(it, textToSpeech.value) }
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Speaks the first enabled call of the course, or the sample when no call is enabled.
            OutlinedButton(
                onClick = {
                    textToSpeech.value?.speak(enabledNotes.firstOrNull()?.text ?: PREVIEW_CALL, TextToSpeech.QUEUE_FLUSH, null, "auto-co-driver-test")
                },
                enabled = ttsReady.value,
                modifier = Modifier.weight(1f)
            ) {
                testCoDriverVoiceContent()
            }
            TextButton(onClick = { reviewOpen.value = !reviewOpen.value }) {
                coDriverButtonContent(if (reviewOpen.value) "HIDE CALLS" else "REVIEW CALLS")
            }
        }
        if (reviewOpen.value) {
            // The list is empty only for a course with fewer than two points or under 20 m, since
            // any other course has at least its finish call.
            if (notes.isEmpty()) {
                Text("This course has no calls at this detail level.", color = DriveMuted)
            }
            // Numbers follow the full list, turned-off calls included.
            notes.forEachIndexed { index, note ->
                AutoCoDriverNoteCard(index, note, course, preferences, units) { noteVersion.intValue++ }
            }
        }
    }
}

@Composable
private fun AutoCoDriverNoteCard(
    index: Int,
    note: AutoCoDriverNote,
    course: TrackCourse,
    preferences: SharedPreferences,
    units: UnitSystem,
    onChanged: () -> Unit
) {
    // The switch and the text share this key, so both follow the call across detail changes.
    val key = autoCoDriverNoteKey(course, note)
    // Read from the file on every composition; an unset flag means on.
    val enabled = preferences.getBoolean(NOTE_ENABLED_PREFIX + key, true)
    // Edit state is remembered per call key, and the draft starts from the call's current text,
    // which is already the driver's text when one was saved.
    val editing = remember(key) { mutableStateOf(false) }
    val draft = remember(key) { mutableStateOf(note.text) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel2, RoundedCornerShape(14.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Numbered badge, amber while the call is on.
            Box(
                modifier = Modifier.size(22.dp).background(if (enabled) DriveAmber else DriveMuted, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text("${index + 1}", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            Column(Modifier.weight(1f)) {
                Text(note.text, color = if (enabled) Color.White else DriveMuted, fontWeight = FontWeight.SemiBold)
                Text(
                    buildString {
                        // Kind name and distance, then the expected speed only when it is above 0
                        // mph.
                        append(note.kind.name).append(" • ").append(autoCoDriverDistanceText(note.distanceMeters, units))
                        if (note.expectedSpeedMph > 0.0) append(" • ").append(autoCoDriverSpeedText(note.expectedSpeedMph, units))
                    },
                    color = DriveMuted,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Writes the flag, then asks the parent to rebuild its list so the counts update.
            Switch(
                checked = enabled,
                onCheckedChange = {
                    preferences.edit().putBoolean(NOTE_ENABLED_PREFIX + key, it).apply()
                    onChanged()
                }
            )
        }
        if (editing.value) {
            editCoDriverCallContent()
            OutlinedTextField(
                value = draft.value,
                onValueChange = { draft.value = it },
                label = { spokenInstructionContent() },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = {
                        // A blank call goes back to the generated text.
                        val text = draft.value.trim()
                        preferences.edit().apply {
                            // The first apply is Kotlin's scope function on the editor; the
                            // trailing apply() is the editor call that saves the change. A kept
                            // text is stored trimmed.
                            if (text.isEmpty()) remove(NOTE_TEXT_PREFIX + key) else putString(NOTE_TEXT_PREFIX + key, text)
                        }.apply()
                        editing.value = false
                        onChanged()
                    }
                ) {
                    saveCallButtonContent()
                }
                // Cancel discards the draft by restoring the call's text.
                OutlinedButton(onClick = { editing.value = false; draft.value = note.text }) {
                    cancelButtonContent()
                }
            }
        } else {
            // Editing always starts from the current text, dropping any earlier unsaved draft.
            TextButton(onClick = { draft.value = note.text; editing.value = true }) {
                coDriverButtonContent("EDIT CALL")
            }
        }
    }
}
