/*
 * Turns analysed telemetry frames into scored maneuver events, keeps a rolling list of them, and
 * at session end folds them into a stored record with optional Driver DNA and a story. Each frame
 * goes to DriveIntelligenceEngine.update, which asks ManeuverDetector for at most one candidate,
 * applies a per-type cooldown and repeat-based XP decay, then publishes the event through a
 * StateFlow and may speak its label. The detector keeps separate state machines for air, tumble,
 * spin, slip and burnout across calls, so frames must arrive in time order; a gap over one second
 * clears them. The engine's public mutators are synchronized on the engine, so the state copies
 * they publish never interleave.
 */
package com.braretra.drivelab

import android.content.Context
import android.speech.tts.TextToSpeech
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.UUID
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * currentEvent is the event shown as a popup until it is dismissed or replaced; recentEvents holds
 * every accepted event, newest last, and is what a finished session's record is built from.
 */
data class DriveIntelligenceState(
    val currentEvent: ManeuverEvent? = null,
    val recentEvents: List<ManeuverEvent> = emptyList(),
    val dna: DriverDna? = null,
    val lastRecord: DriveIntelligenceRecord? = null,
)

/**
 * Live maneuver detection, Driver DNA and Drive Stories. update is fed every analysed frame;
 * completeSession turns a finished session into a stored record.
 */
class DriveIntelligenceEngine(context: Context) {
    private val appContext = context.applicationContext
    private val store = DriveIntelligenceStore(appContext)
    private val detector = ManeuverDetector()
    /**
     * Time each type was last accepted; update ignores a candidate of that type until its
     * cooldownMs has passed since this time. Entries are never removed.
     */
    private val lastEventAtMs = mutableMapOf<ManeuverType, Long>()
    /**
     * Starts with the stored DNA, so the first finished session blends into it rather than into a
     * default DriverDna.
     */
    private val _state = MutableStateFlow(DriveIntelligenceState(dna = store.loadDna()))
    val state: StateFlow<DriveIntelligenceState> = _state.asStateFlow()

    /**
     * Created on first use by speak; speechReady and pendingSpeech are written from its init
     * callback and read in speak, hence volatile.
     */
    private var textToSpeech: TextToSpeech? = null
    @Volatile private var speechReady = false
    @Volatile private var pendingSpeech: String? = null

    /**
     * Returns the event accepted on this frame, or null. Detection off clears the detector, so a
     * maneuver half done when it is switched back on starts from nothing.
     */
    @Synchronized
    fun update(frame: TelemetryFrame, analyzer: AnalyzerState, settings: AppSettings): ManeuverEvent? {
        // Switching detection off leaves the per-type cooldown times in place and clears only the
        // detector's in-progress state.
        if (!settings.stuntDetectionEnabled) {
            detector.reset()
            return null
        }
        // Same clock as the analyzer: the newest packet time, or the wall clock without one.
        val nowMs = maxOf(frame.outGauge?.receivedAtMs ?: 0L, frame.motion?.receivedAtMs ?: 0L)
            .takeIf { it > 0L } ?: System.currentTimeMillis()
        // The detector hands back at most one queued candidate per call, so several maneuvers
        // finishing together surface over several frames, each still subject to the cooldown
        // below.
        val candidate = detector.update(frame, analyzer, nowMs, settings.stuntSensitivity.confidenceFloor) ?: return null
        val lastAtMs = lastEventAtMs[candidate.type]
        // A candidate rejected here is dropped for good, not held back; only accepted events
        // refresh the cooldown time.
        if (lastAtMs != null && nowMs - lastAtMs < candidate.type.cooldownMs) return null
        lastEventAtMs[candidate.type] = nowMs
        val current = _state.value
        // Each repeat of a type within five minutes earns 30% less, down to a quarter of the base.
        val repeats = current.recentEvents.count { it.type == candidate.type && nowMs - it.timestampMs < REPEAT_WINDOW_MS }
        // Example: baseXp 100 with two repeats in the window gives 100×0.49 = 49; with four
        // repeats 24.01 rounds to 24, below 100/4 = 25, so 25 is paid. Only recentEvents is
        // counted, so events trimmed by the 300 cap no longer count as repeats.
        val xp = maxOf((candidate.type.baseXp * Math.pow(0.7, repeats.toDouble())).roundToInt(), candidate.type.baseXp / 4)
        val event = ManeuverEvent(
            id = UUID.randomUUID().toString(),
            type = candidate.type,
            timestampMs = nowMs,
            durationSeconds = candidate.durationSeconds,
            speedMph = candidate.speedMph,
            peakG = candidate.peakG,
            rotationDegrees = candidate.rotationDegrees,
            confidence = candidate.confidence,
            xp = xp,
            detail = candidate.detail,
            isDemo = frame.isDemo,
        )
        // With popups off the new event still joins recentEvents, but the popup keeps whatever it
        // already showed. Only the newest 300 events are kept, oldest dropped first.
        _state.value = current.copy(
            currentEvent = if (settings.stuntPopupsEnabled) event else current.currentEvent,
            recentEvents = (current.recentEvents + event).takeLast(MAX_RECENT_EVENTS),
        )
        // Only the type's spoken label is voiced, never the detail text.
        if (settings.stuntSpeechEnabled) speak(candidate.type.spokenLabel)
        return event
    }

    /**
     * Clears only the popup; the event stays in recentEvents.
     */
    @Synchronized
    fun dismissCurrentEvent() {
        _state.value = _state.value.copy(currentEvent = null)
    }

    /**
     * Builds, stores and publishes the record of a finished session. DNA is blended in only while
     * it is enabled, and the story exists only while stories are enabled.
     */
    @Synchronized
    fun completeSession(
        session: SessionSummary,
        previousSession: SessionSummary?,
        settings: AppSettings,
        progress: DriverProgress,
    ): DriveIntelligenceRecord {
        val current = _state.value
        // Only events timestamped within the session's inclusive start-to-end range belong to it;
        // events already trimmed by the 300-event cap cannot be included.
        val events = current.recentEvents.filter { it.timestampMs in session.startedAtMs..session.endedAtMs }
        // With no DNA in state the blend starts from a default DriverDna; with DNA disabled this
        // is null, so nothing is saved.
        val dna = if (settings.driverDnaEnabled) (current.dna ?: DriverDna()).blend(session, events) else null
        if (dna != null) store.saveDna(dna)
        // The story's DNA argument follows its own switch, so DNA can be computed and saved yet
        // left out of the story.
        val story = if (settings.driveStoriesEnabled) {
            buildDriveStory(
                session,
                previousSession,
                progress,
                events,
                settings.driveStoryDetail,
                settings.driveStoriesIncludeNegative,
                if (settings.driveStoriesIncludeDna) dna else null,
            )
        } else {
            null
        }
        // The record carries session.id and is stamped with the session's end time, not the
        // current clock.
        val record = DriveIntelligenceRecord(
            sessionId = session.id,
            createdAtMs = session.endedAtMs,
            events = events,
            award = intelligenceAward(session, previousSession, progress),
            story = story,
            dna = dna,
        )
        store.saveRecord(record)
        // When DNA is disabled the DNA already in state is kept rather than cleared, so it is
        // blended again once DNA is re-enabled.
        _state.value = current.copy(dna = dna ?: current.dna, lastRecord = record)
        return record
    }

    /**
     * Records sharing a sessionId collapse into one; associateBy keeps the one later in the
     * store's list.
     */
    fun loadRecords(): Map<String, DriveIntelligenceRecord> = store.loadRecords().associateBy { it.sessionId }

    @Synchronized
    fun resetDna() {
        // With the state's DNA null, the next completeSession blends from a default DriverDna.
        store.saveDna(null)
        _state.value = _state.value.copy(dna = null)
    }

    /**
     * The engine starts on first use; text spoken before it is ready waits, and only the newest
     * waiting text is kept.
     */
    private fun speak(text: String) {
        // Read once so the readiness check and the speak call use the same instance.
        val engine = textToSpeech
        if (engine != null && speechReady) {
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "drive-intelligence")
            return
        }
        // Stored before the engine exists so the init callback can find it; while the engine is
        // still starting, a newer call simply replaces this text.
        pendingSpeech = text
        if (engine == null) {
            // The engine is created only once; its init callback marks it ready only on SUCCESS
            // and then speaks and clears whatever text is waiting at that moment.
            textToSpeech = TextToSpeech(appContext) { status ->
                speechReady = status == TextToSpeech.SUCCESS
                val waiting = pendingSpeech
                pendingSpeech = null
                if (speechReady && waiting != null) {
                    textToSpeech?.speak(waiting, TextToSpeech.QUEUE_FLUSH, null, "drive-intelligence")
                }
            }
        }
    }

    private companion object {
        /**
         * Five minutes, 300,000 ms: the window in which earlier events of the same type reduce XP.
         */
        const val REPEAT_WINDOW_MS = 5 * 60 * 1000L
        const val MAX_RECENT_EVENTS = 300
    }
}

/**
 * Maneuver XP goes to the category of the maneuver: drift-style moves to drift, the high-speed
 * save to speed, and every other stunt to control.
 */
fun ManeuverEvent.maneuverXpDelta(): LiveProgressDelta = when (type) {
    ManeuverType.DONUT, ManeuverType.BURNOUT, ManeuverType.DRIFT_TRANSITION,
    ManeuverType.SCANDINAVIAN_FLICK, ManeuverType.HANDBRAKE_TURN -> LiveProgressDelta(driftXp = xp)
    ManeuverType.HIGH_SPEED_SAVE -> LiveProgressDelta(speedXp = xp)
    else -> LiveProgressDelta(controlXp = xp)
}

/**
 * Turns frames into maneuver candidates. Each rule measures its maneuver and scores it against a
 * full-confidence value; a candidate is raised once its confidence reaches the sensitivity floor.
 * At most one candidate leaves per frame; the others wait in the queue.
 */
internal class ManeuverDetector {
    /**
     * Candidates raised on this and earlier frames, oldest first; update returns one per call, so
     * a backlog drains over later frames.
     */
    private val queue = ArrayDeque<ManeuverCandidate>()
    /**
     * Time of the previous update of any kind; 0 means no history, which makes the next frame
     * fresh.
     */
    private var lastMs = 0L
    /**
     * Receive time of the last MotionSim sample processed; a frame carrying that same sample again
     * is treated as having no motion.
     */
    private var lastMotionMs = 0L
    /**
     * Yaw rate in degrees per second from the last motion step, reused by the burnout rule on
     * frames without a new sample.
     */
    private var lastYawRate = 0.0
    /**
     * Previous yaw, roll and pitch in radians and previous vertical speed, kept to take per-sample
     * deltas.
     */
    private var lastYaw = 0.0
    private var lastRoll = 0.0
    private var lastPitch = 0.0
    private var lastVelZ = 0.0
    /**
     * Highest g lately, decaying by 0.5 g per second of update time: a 2.0 g peak followed one
     * second later by 0.8 g leaves max(0.8, 1.5) = 1.5. Each candidate takes this value as its
     * peakG.
     */
    private var recentPeakG = 0.0

    // Spin: yaw turned in one direction on the ground.
    private var spinDegrees = 0.0
    /**
     * spinDegrees is signed, its sign giving the turning direction; start time, speed and gear are
     * captured only on the sample a spin begins, when spinDegrees is still 0.
     */
    private var spinStartMs = 0L
    private var spinStartSpeed = 0.0
    private var spinStartReverse = false
    private var spinMaxSpeed = 0.0
    private var spinBraked = false
    private var spinPeakRate = 0.0
    /**
     * Set once a donut is raised; it blocks a second donut and makes endSpin raise nothing for
     * this spin.
     */
    private var donutReported = false

    // Airborne: time, yaw turned in the air and the top speed.
    private var airborneSinceMs = 0L
    /**
     * airborneSinceMs of 0 means on the ground; airYawDegrees is a signed sum, so yawing back
     * cancels earlier yaw.
     */
    private var airYawDegrees = 0.0
    private var airMaxSpeed = 0.0

    // Tumble: roll and pitch turned since the car was last level, and the tilt reached.
    private var rollDegrees = 0.0
    private var pitchDegrees = 0.0
    /**
     * 0 while no tumble is active; levelSinceMs marks when the car last became level and is 0
     * while it is not.
     */
    private var tumbleStartMs = 0L
    private var peakTiltDeg = 0.0
    private var levelSinceMs = 0L
    /**
     * Each reported flag limits its maneuver to once per tumble; resetTumble clears them all.
     */
    private var rollReported = false
    private var flipReported = false
    private var twoWheelSeconds = 0.0
    private var twoWheelReported = false
    private var wheelieSeconds = 0.0
    private var stoppieSeconds = 0.0
    private var wheelieReported = false
    private var stoppieReported = false

    // Slip: the side of the current slide, its peak, and the peak of the side before it.
    private var slipSide = 0
    /**
     * slipSide is -1, 0 or 1; slipPeak is the largest absolute slip angle seen on the current
     * side.
     */
    private var slipPeak = 0.0
    private var slipSideStartMs = 0L
    private var previousSlipSide = 0
    private var previousSlipPeak = 0.0
    private var previousSlipEndMs = 0L
    private var slipSideReported = false
    /**
     * Start of a tracked high-speed slide, 0 when none; slideRecoveredAtMs is when slip first fell
     * below 4°, 0 until then.
     */
    private var slideStartMs = 0L
    private var slidePeak = 0.0
    private var slideSpeed = 0.0
    private var slideCrashCount = 0
    private var slideRecoveredAtMs = 0L

    private var burnoutSeconds = 0.0
    private var burnoutReported = false

    /**
     * lastYaw, lastRoll, lastPitch and lastVelZ are not cleared: with lastMotionMs at 0 the next
     * motion sample counts as fresh and reseeds them before any delta is taken.
     */
    fun reset() {
        queue.clear()
        lastMs = 0L
        lastMotionMs = 0L
        lastYawRate = 0.0
        resetSpin()
        airborneSinceMs = 0L
        resetTumble()
        slipSide = 0
        slipPeak = 0.0
        previousSlipSide = 0
        previousSlipPeak = 0.0
        slideStartMs = 0L
        burnoutSeconds = 0.0
        burnoutReported = false
    }

    /**
     * floor is the confidence every rule's score must reach before that rule queues a candidate.
     */
    fun update(frame: TelemetryFrame, analyzer: AnalyzerState, nowMs: Long, floor: Double): ManeuverCandidate? {
        val motion = frame.motion
        // Every rule needs motion data; OutGauge alone only reaches the burnout rule. MotionSim
        // rates are measured between the receive times of two MotionSim samples.
        val dt = (nowMs - lastMs) / 1000.0
        // Fresh on the first call, when the clock stands still or runs back, or after a gap over 1
        // s; a fresh frame skips burnout and restarts the g peak.
        val fresh = lastMs == 0L || dt <= 0.0 || dt > 1.0
        // Only a gap over 1 s clears all rule state; a clock that stands still or runs back leaves
        // it intact.
        if (fresh && lastMs != 0L && dt > 1.0) reset()
        lastMs = nowMs
        val speed = frame.speedMph
        val outGauge = frame.outGauge
        val throttle = outGauge?.throttle ?: 0.0
        val brake = outGauge?.brake ?: 0.0
        // gearRaw 0 reads as reverse and 2 or more as forward, so 1 is neither; with no OutGauge
        // the car counts as forward, never reversing, with zero throttle and brake.
        val reverse = outGauge?.gearRaw == 0
        val forward = (outGauge?.gearRaw ?: 2) >= 2
        // Prefers derived total g, then the sample's own acceleration, then 0.
        val g = frame.motionDerived?.totalG ?: motion?.accelerationG ?: 0.0
        recentPeakG = if (fresh) g else maxOf(g, recentPeakG - 0.5 * dt)
        // Without a new MotionSim sample only burnout runs, using the yaw rate from the last
        // sample.
        if (motion == null || motion.receivedAtMs == lastMotionMs) {
            if (!fresh) burnout(speed, throttle, outGauge?.rpm ?: 0.0, forward, lastYawRate, dt, floor)
            return queue.removeFirstOrNull()
        }
        val motionDt = (motion.receivedAtMs - lastMotionMs) / 1000.0
        // The first sample, or one after a gap over 1 s, only seeds the previous angles and
        // vertical speed, as there is nothing to take a delta from.
        val motionFresh = lastMotionMs == 0L || motionDt <= 0.0 || motionDt > 1.0
        lastMotionMs = motion.receivedAtMs
        if (motionFresh) {
            lastYaw = motion.yawRad
            lastRoll = motion.rollRad
            lastPitch = motion.pitchRad
            lastVelZ = motion.velZ
            return queue.removeFirstOrNull()
        }
        // Signed per-sample changes in degrees, taken the short way so crossing ±180° does not
        // read as a near full turn.
        val yawDelta = angleDeltaDeg(motion.yawRad, lastYaw)
        val rollDelta = angleDeltaDeg(motion.rollRad, lastRoll)
        val pitchDelta = angleDeltaDeg(motion.pitchRad, lastPitch)
        // Free fall whichever way the game reports acceleration: the kinematic vertical
        // acceleration, or the change of vertical speed between frames.
        val verticalAccel = minOf(motion.accZ, (motion.velZ - lastVelZ) / motionDt)
        // Takeoff needs -0.65 g or less (about -6.37 m/s²) but staying airborne only below -0.3 g
        // (about -2.94 m/s²); -5 m/s² keeps a jump going yet cannot start one.
        val airborne = verticalAccel <= -0.65 * 9.80665 || (airborneSinceMs != 0L && verticalAccel < -0.3 * 9.80665)
        // Read before lastVelZ is overwritten: the previous sample's vertical speed, negated so a
        // downward speed becomes a positive impact speed.
        val impactSpeed = -lastVelZ
        lastYaw = motion.yawRad
        lastRoll = motion.rollRad
        lastPitch = motion.pitchRad
        lastVelZ = motion.velZ
        // Absolute attitude folded into -180..180 for the level and tilt tests, separate from the
        // deltas above.
        val roll = normalizeDeg(motion.rollDeg)
        val pitch = normalizeDeg(motion.pitchDeg)
        // Falls back to the sample's legacy slip angle when no derived drift angle is available.
        val slip = frame.motionDerived?.driftAngleDeg ?: motion.legacySlipAngleDeg
        // The bit with value 4 in showLights is taken as the handbrake; it joins brake above 0.3
        // as braking for the spin rule.
        val handbrake = ((outGauge?.showLights ?: 0L) and 4L) != 0L

        // Air and tumble run in the air too, since flips and rolls happen there; spin, slip and
        // burnout run only on the ground.
        air(airborne, nowMs, speed, yawDelta, impactSpeed, roll, pitch, floor)
        tumble(nowMs, motionDt, speed, roll, pitch, rollDelta, pitchDelta, airborne, brake, floor)
        // Stored after tumble and before spin, even while airborne, so the next no-motion frame's
        // burnout check sees this sample's rate.
        lastYawRate = abs(yawDelta) / motionDt
        if (!airborne) {
            spin(nowMs, motionDt, speed, yawDelta, throttle, brake > 0.3 || handbrake, reverse, forward, floor)
            slip(nowMs, speed, slip, analyzer.sessionCrashCount, floor)
            if (!fresh) burnout(speed, throttle, outGauge?.rpm ?: 0.0, forward, lastYawRate, dt, floor)
        }
        return queue.removeFirstOrNull()
    }

    private fun air(airborne: Boolean, nowMs: Long, speed: Double, yawDelta: Double, impactSpeed: Double, roll: Double, pitch: Double, floor: Double) {
        if (airborne) {
            if (airborneSinceMs == 0L) {
                airborneSinceMs = nowMs
                airYawDegrees = 0.0
                airMaxSpeed = 0.0
            }
            // Accumulates every airborne sample's yaw and the top speed since takeoff.
            airYawDegrees += yawDelta
            airMaxSpeed = maxOf(airMaxSpeed, speed)
            return
        }
        // Grounded with no jump in progress: nothing to report.
        if (airborneSinceMs == 0L) return
        // Airtime runs from the first airborne sample to the first grounded one.
        val airtime = (nowMs - airborneSinceMs) / 1000.0
        airborneSinceMs = 0L
        // Shorter hops are bumps, not jumps.
        if (airtime < 0.3) return
        // 9 m/s of impact speed is full confidence, so 7 m/s scores about 0.78; a rising car gives
        // a negative speed, which clamps to 0.
        val hard = confidence(impactSpeed, 9.0)
        if (hard >= floor) {
            add(ManeuverType.HARD_LANDING, hard, airtime, airMaxSpeed, rotation = 0.0, "Landed at ${impactSpeed.format1()} m/s")
        }
        // Big jump is full at 2 s, clean at 1 s: 1.5 s scores 0.75 and 1.0, so with a 0.78 floor
        // it is a clean jump only if the landing was not hard and roll and pitch are under 30°.
        // One landing can raise both a hard landing and a jump.
        val big = confidence(airtime, 2.0)
        val clean = confidence(airtime, 1.0)
        if (big >= floor) {
            add(ManeuverType.BIG_JUMP, big, airtime, airMaxSpeed, rotation = 0.0, "${airtime.format1()} s airborne")
        } else if (clean >= floor && hard < floor && abs(roll) < 30.0 && abs(pitch) < 30.0) {
            add(ManeuverType.CLEAN_JUMP, clean, airtime, airMaxSpeed, rotation = 0.0, "${airtime.format1()} s airborne, clean landing")
        }
        // 360° of net yaw in the air scores about 0.78.
        val spin = confidence(abs(airYawDegrees), FULL_ROTATION)
        if (spin >= floor) {
            add(ManeuverType.FLAT_SPIN, spin, airtime, airMaxSpeed, abs(airYawDegrees), "${abs(airYawDegrees).roundToInt()}° in the air")
        }
    }

    private fun tumble(nowMs: Long, dt: Double, speed: Double, roll: Double, pitch: Double, rollDelta: Double, pitchDelta: Double, airborne: Boolean, brake: Double, floor: Double) {
        // Level needs ground contact with roll and pitch under 10°; anything else starts or
        // continues a tumble.
        val level = !airborne && abs(roll) < 10.0 && abs(pitch) < 10.0
        if (level) {
            // Marks the start of the current level stretch; kept while level, cleared on any
            // non-level sample.
            if (levelSinceMs == 0L) levelSinceMs = nowMs
            // Level for 0.6 s ends the tumble; a near rollover that came back without rolling
            // over is a save.
            if (tumbleStartMs != 0L && nowMs - levelSinceMs >= 600L) {
                // Full at 70° of peak roll, so 55° scores about 0.79. The duration runs from
                // tumble start to when the car became level, not to the end of the 0.6 s wait.
                val save = confidence(peakTiltDeg, 70.0)
                if (!rollReported && !twoWheelReported && abs(rollDegrees) < 180.0 && save >= floor) {
                    add(ManeuverType.NEAR_ROLLOVER_RECOVERY, save, (levelSinceMs - tumbleStartMs) / 1000.0, speed, 0.0, "Recovered from ${peakTiltDeg.roundToInt()}° of roll")
                }
                // Clears all tumble state, levelSinceMs included, so the next level sample
                // restarts the level clock with no tumble active.
                resetTumble()
            }
        } else {
            levelSinceMs = 0L
            if (tumbleStartMs == 0L) tumbleStartMs = nowMs
        }
        // While level with no tumble active, nothing below is measured.
        if (tumbleStartMs == 0L) return
        // Signed running sums since the tumble began, so rocking back and forth cancels out.
        rollDegrees += rollDelta
        pitchDegrees += pitchDelta
        // Only roll feeds peak tilt, so steep pitch alone gives no rollover save.
        peakTiltDeg = maxOf(peakTiltDeg, abs(roll))
        val seconds = (nowMs - tumbleStartMs) / 1000.0
        // 360° of net roll scores about 0.78 against the 460° full value.
        val rolled = confidence(abs(rollDegrees), FULL_ROTATION)
        if (!rollReported && rolled >= floor) {
            rollReported = true
            add(ManeuverType.BARREL_ROLL, rolled, seconds, speed, abs(rollDegrees), "${abs(rollDegrees).roundToInt()}° roll")
        }
        val flipped = confidence(abs(pitchDegrees), FULL_ROTATION)
        if (!flipReported && flipped >= floor) {
            flipReported = true
            // Pitch rising is the nose coming up, so a rising full turn goes over backwards.
            val type = if (pitchDegrees > 0.0) ManeuverType.BACKFLIP else ManeuverType.FRONT_FLIP
            add(type, flipped, seconds, speed, abs(pitchDegrees), "${abs(pitchDegrees).roundToInt()}° flip")
        }
        // Two wheels, wheelie and stoppie all need ground contact.
        if (airborne) return
        // Time counts only while every condition holds and drops to 0 the moment one fails; full
        // at 2.5 s, a 0.78 floor needs 1.95 s unbroken.
        twoWheelSeconds = if (abs(roll) in 20.0..75.0 && speed >= 8.0) twoWheelSeconds + dt else 0.0
        val twoWheel = confidence(twoWheelSeconds, 2.5)
        if (!twoWheelReported && twoWheel >= floor) {
            twoWheelReported = true
            add(ManeuverType.TWO_WHEEL, twoWheel, twoWheelSeconds, speed, 0.0, "${twoWheelSeconds.format1()} s on two wheels")
        }
        // A wheelie needs the nose 20° or more up at 5 mph or more; full at 2.5 s.
        wheelieSeconds = if (pitch >= 20.0 && speed >= 5.0) wheelieSeconds + dt else 0.0
        val wheelie = confidence(wheelieSeconds, 2.5)
        if (!wheelieReported && wheelie >= floor) {
            wheelieReported = true
            add(ManeuverType.WHEELIE, wheelie, wheelieSeconds, speed, 0.0, "${wheelieSeconds.format1()} s nose up")
        }
        // A stoppie needs the nose down 12° or more, brake 0.4 or more and 3 mph or more; full at
        // 1.6 s, so 1.25 s scores about 0.78.
        stoppieSeconds = if (pitch <= -12.0 && brake >= 0.4 && speed >= 3.0) stoppieSeconds + dt else 0.0
        val stoppie = confidence(stoppieSeconds, 1.6)
        if (!stoppieReported && stoppie >= floor) {
            stoppieReported = true
            add(ManeuverType.STOPPIE, stoppie, stoppieSeconds, speed, 0.0, "${stoppieSeconds.format1()} s on the front wheels")
        }
    }

    private fun spin(nowMs: Long, dt: Double, speed: Double, yawDelta: Double, throttle: Double, braked: Boolean, reverse: Boolean, forward: Boolean, floor: Double) {
        // Signed degrees per second over the motion interval.
        val rate = yawDelta / dt
        // A spin goes on while the car keeps turning at 30°/s or more the same way.
        val turning = abs(rate) >= 30.0 && (spinDegrees == 0.0 || rate * spinDegrees > 0.0)
        // Example: with spinDegrees at 90, a rate of -40°/s reverses direction, so the old spin is
        // ended and reset, and since the rate still meets 30°/s a new spin starts on this same
        // sample the other way.
        if (!turning) {
            if (spinDegrees != 0.0) endSpin(nowMs, speed, reverse, forward, floor)
            resetSpin()
            // Below 30°/s nothing is turning, so no spin starts.
            if (abs(rate) < 30.0) return
        }
        if (spinDegrees == 0.0) {
            spinStartMs = nowMs
            spinStartSpeed = speed
            spinStartReverse = reverse
        }
        // Rotation, top speed, braking and peak rate gather over the whole spin.
        spinDegrees += yawDelta
        spinMaxSpeed = maxOf(spinMaxSpeed, speed)
        spinBraked = spinBraked || braked
        spinPeakRate = maxOf(spinPeakRate, abs(rate))
        // Raised while still turning, as soon as net yaw scores enough: 360° gives about 0.78. The
        // spin's top speed must stay at or under 30 mph, and this sample needs at least 2 mph and
        // throttle 0.25.
        val donut = confidence(abs(spinDegrees), FULL_ROTATION)
        if (!donutReported && spinMaxSpeed <= 30.0 && speed >= 2.0 && throttle >= 0.25 && donut >= floor) {
            donutReported = true
            add(ManeuverType.DONUT, donut, (nowMs - spinStartMs) / 1000.0, speed, abs(spinDegrees), "${abs(spinDegrees).roundToInt()}° at ${speed.roundToInt()} mph")
        }
    }

    private fun endSpin(nowMs: Long, speed: Double, reverse: Boolean, forward: Boolean, floor: Double) {
        // A spin already counted as a donut raises nothing more.
        if (donutReported) return
        val rotation = abs(spinDegrees)
        val seconds = (nowMs - spinStartMs) / 1000.0
        // Half-turn types are full at 230°, so 180° scores about 0.78; the handbrake turn is full
        // at 115°, where 90° scores about 0.78.
        val half = confidence(rotation, 230.0)
        // Branches are tried in order and at most one is raised. Start direction and speed come
        // from the spin's first sample, the gear from the sample that ended it.
        when {
            // Backwards into a half turn and away forwards.
            spinStartReverse && spinStartSpeed >= 10.0 && forward && half >= floor ->
                add(ManeuverType.J_TURN, half, seconds, spinStartSpeed, rotation, "${rotation.roundToInt()}° from reverse at ${spinStartSpeed.roundToInt()} mph")
            // Forwards into a half turn and away backwards.
            !spinStartReverse && spinStartSpeed >= 20.0 && reverse && half >= floor ->
                add(ManeuverType.REVERSE_180, half, seconds, spinStartSpeed, rotation, "${rotation.roundToInt()}° into reverse at ${spinStartSpeed.roundToInt()} mph")
            // A braked bend turns slowly; a handbrake-style turn snaps round at 70°/s or more.
            spinBraked && spinPeakRate >= 70.0 && !spinStartReverse && spinStartSpeed in 12.0..50.0 && confidence(rotation, 115.0) >= floor ->
                add(ManeuverType.HANDBRAKE_TURN, confidence(rotation, 115.0), seconds, spinStartSpeed, rotation, "${rotation.roundToInt()}° turn at ${spinStartSpeed.roundToInt()} mph")
        }
    }

    private fun slip(nowMs: Long, speed: Double, slip: Double, crashCount: Int, floor: Double) {
        // Below 20 mph, or within ±6° of slip, the car counts as on neither side.
        val side = when {
            speed < 20.0 -> 0
            slip >= 6.0 -> 1
            slip <= -6.0 -> -1
            else -> 0
        }
        // Leaving a real side files it as the previous side, ending now; a stretch at 0 in between
        // does not erase it.
        if (side != slipSide) {
            if (slipSide != 0) {
                previousSlipSide = slipSide
                previousSlipPeak = slipPeak
                previousSlipEndMs = nowMs
            }
            slipSide = side
            slipPeak = 0.0
            slipSideStartMs = nowMs
            // A new side may report once.
            slipSideReported = false
        }
        if (side != 0) {
            slipPeak = maxOf(slipPeak, abs(slip))
            // The new side must be the other side, begun within 2 s of the old one ending.
            val linked = previousSlipSide == -side && slipSideStartMs - previousSlipEndMs <= 2_000L
            // Checked on every sample of the new side, so its growing peak can reach the floor
            // late in the slide.
            if (linked && !slipSideReported) {
                val seconds = (nowMs - previousSlipEndMs) / 1000.0
                // Example: a right slide peaking at 12° then a left slide reaching 36° scores a
                // flick of 0.8; peaks of 30° and 26° instead score a transition on the smaller,
                // 26/32 ≈ 0.81.
                if (previousSlipPeak < 18.0) {
                    // A short feint one way loads the car for a big slide the other way.
                    val flick = confidence(slipPeak, 45.0)
                    if (flick >= floor) {
                        slipSideReported = true
                        add(ManeuverType.SCANDINAVIAN_FLICK, flick, seconds, speed, 0.0, "${previousSlipPeak.roundToInt()}° feint into ${slipPeak.roundToInt()}°")
                    }
                } else {
                    val transition = confidence(minOf(previousSlipPeak, slipPeak), 32.0)
                    if (transition >= floor) {
                        slipSideReported = true
                        add(ManeuverType.DRIFT_TRANSITION, transition, seconds, speed, 0.0, "${previousSlipPeak.roundToInt()}° to ${slipPeak.roundToInt()}°")
                    }
                }
            }
        }
        // A slide caught within 4 s at 55 mph or more, and held straight for 0.5 s without a
        // crash, is a save. Swinging out again before that makes it a drift instead.
        if (slideStartMs == 0L) {
            // A slide starts only at 55 mph or more with 8° or more of slip; speed is not checked
            // again afterwards.
            if (speed >= 55.0 && abs(slip) >= 8.0) {
                slideStartMs = nowMs
                slidePeak = abs(slip)
                slideSpeed = speed
                slideCrashCount = crashCount
                slideRecoveredAtMs = 0L
            }
        } else if ((slideRecoveredAtMs == 0L && nowMs - slideStartMs > 4_000L) || crashCount != slideCrashCount) {
            // Abandoned without a candidate if not caught within 4 s of starting, or if the
            // session crash count changed meanwhile.
            slideStartMs = 0L
        } else if (abs(slip) < 4.0) {
            // Slip under 4° counts as caught; the catch time is kept from the first such sample.
            if (slideRecoveredAtMs == 0L) slideRecoveredAtMs = nowMs
            // After 0.5 s the slide is judged once and cleared whether or not it scores: a 24°
            // peak gives 0.8 against the 30° full value.
            if (nowMs - slideRecoveredAtMs >= 500L) {
                val save = confidence(slidePeak, 30.0)
                if (save >= floor) {
                    add(ManeuverType.HIGH_SPEED_SAVE, save, (slideRecoveredAtMs - slideStartMs) / 1000.0, slideSpeed, 0.0, "Caught ${slidePeak.roundToInt()}° at ${slideSpeed.roundToInt()} mph")
                }
                slideStartMs = 0L
            }
        } else if (slideRecoveredAtMs != 0L && abs(slip) >= 8.0) {
            // Slip back to 8° or more after the catch ends the slide without a save.
            slideStartMs = 0L
        } else {
            // Slip between 4° and 8°, or still sliding before any catch, only raises the peak; a
            // catch time already set is kept.
            slidePeak = maxOf(slidePeak, abs(slip))
        }
    }

    private fun burnout(speed: Double, throttle: Double, rpm: Double, forward: Boolean, yawRate: Double, dt: Double, floor: Double) {
        // Throttle 0.7 or more at 10 mph or less, 2,500 rpm or more, in a forward gear and turning
        // under 30°/s, which excludes fast-turning spins.
        val spinning = throttle >= 0.7 && speed <= 10.0 && rpm >= 2_500.0 && forward && yawRate < 30.0
        if (!spinning) {
            burnoutSeconds = 0.0
            // Clearing the flag when conditions break lets the next burnout report again.
            burnoutReported = false
            return
        }
        // dt is the interval between updates of any kind, not only motion samples; full at 3 s, so
        // a 0.78 floor is reached after about 2.34 s.
        burnoutSeconds += dt
        val burnout = confidence(burnoutSeconds, 3.0)
        if (!burnoutReported && burnout >= floor) {
            burnoutReported = true
            add(ManeuverType.BURNOUT, burnout, burnoutSeconds, speed, 0.0, "${burnoutSeconds.format1()} s at ${rpm.roundToInt()} rpm")
        }
    }

    private fun add(type: ManeuverType, confidence: Double, seconds: Double, speed: Double, rotation: Double, detail: String) {
        // The candidate is stamped with the g peak at the moment it is raised.
        queue.addLast(ManeuverCandidate(type, confidence, seconds, speed, recentPeakG, rotation, detail))
    }

    /**
     * Start time, speed and direction are left alone, since they are rewritten when the next spin
     * begins.
     */
    private fun resetSpin() {
        spinDegrees = 0.0
        spinMaxSpeed = 0.0
        spinBraked = false
        spinPeakRate = 0.0
        donutReported = false
    }

    private fun resetTumble() {
        rollDegrees = 0.0
        pitchDegrees = 0.0
        tumbleStartMs = 0L
        peakTiltDeg = 0.0
        levelSinceMs = 0L
        rollReported = false
        flipReported = false
        twoWheelSeconds = 0.0
        twoWheelReported = false
        wheelieSeconds = 0.0
        stoppieSeconds = 0.0
        wheelieReported = false
        stoppieReported = false
    }

    /**
     * Linear score clamped to 0..1: half the full value gives 0.5, anything above it 1.0, a
     * negative measure 0.
     */
    private fun confidence(measured: Double, full: Double): Double = (measured / full).coerceIn(0.0, 1.0)

    /** The short way from one angle to the next, so a wrap from 179° to -179° is 2°. */
    private fun angleDeltaDeg(current: Double, previous: Double): Double {
        // Inputs are radians; the result is degrees within -180..180.
        var delta = current - previous
        while (delta > PI) delta -= 2 * PI
        while (delta < -PI) delta += 2 * PI
        return delta * 180.0 / PI
    }

    private fun normalizeDeg(value: Double): Double {
        // Kotlin's % keeps the dividend's sign: 370 becomes 10, while -200 stays -200 and then
        // gains 360 to become 160.
        var angle = value % 360.0
        if (angle > 180.0) angle -= 360.0
        if (angle < -180.0) angle += 360.0
        return angle
    }

    private companion object {
        /** A full turn (360°) reaches the conservative floor of 0.78. */
        const val FULL_ROTATION = 460.0
    }
}
