/*
 * Turns a stream of telemetry frames into running drag, braking, drift, vehicle dynamics, engine
 * abuse, shift coaching, crash and session figures. Each call to update derives a timestamp and a
 * clamped time step, then runs the subsystem updaters in a fixed order. Each updater keeps its own
 * private counters and publishes by copying its section of the shared AnalyzerState into the
 * StateFlow. The last-frame fields are assigned only after every updater has run, so updaters
 * compare against the previous frame. Finished crash captures and finished sessions leave through
 * the two constructor callbacks, which run synchronously on the thread that calls update or
 * stopSession.
 */
package com.braretra.drivelab

import java.util.ArrayDeque
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TelemetryAnalyzer(
    private val onCrashCompleted: (CrashIncident) -> Unit,
    private val onSessionCompleted: (SessionSummary) -> Unit,
) {
    /**
     * Each updater reads the current value, replaces one section and writes it back, so a single
     * frame leads to several writes.
     */
    private val _state = MutableStateFlow(AnalyzerState())
    val state: StateFlow<AnalyzerState> = _state.asStateFlow()

    /**
     * Zero means no frame has been seen yet, so the first frame gets a time step of zero.
     */
    private var lastUpdateMs: Long = 0L
    /**
     * These four fields always hold the previous frame's values during the updaters, because
     * update assigns them last.
     */
    private var lastSpeedMps: Double = 0.0
    private var lastThrottle: Double = 0.0
    private var lastBrake: Double = 0.0
    private var lastGear: String = "N"
    /**
     * Used for the limiter threshold at 96% (6720 rpm by default) and as the divisor of the shift
     * coach's rpm ratio.
     */
    private var redlineRpm: Double = 7000.0

    /**
     * Kept across frames without motion data, so the next motion frame measures against the last
     * known position.
     */
    private var previousPosition: Triple<Double, Double, Double>? = null
    /**
     * A non-null value means a drag run is in progress; stopBeganMs marks when the car came to
     * rest below 0.8 m/s.
     */
    private var dragStartMs: Long? = null
    private var sixtyTo130StartMs: Long? = null
    private var stopBeganMs: Long? = null
    private var pendingShiftStartMs: Long? = null
    private var dragIntegratedDistance: Double = 0.0

    private var brakeStartMs: Long? = null
    private var brakeStartSpeedMph: Double = 0.0
    private var brakeDistanceMeters: Double = 0.0
    private var brakePeakDecelG: Double = 0.0
    /**
     * Best stop times survive resetBrake and startSession; only the current run's figures are
     * cleared.
     */
    private var bestSixtyToZero: Double? = null
    private var bestHundredToZero: Double? = null

    private var driftStartMs: Long? = null
    /**
     * Time of the last frame above the drift thresholds, used for the 900 ms grace period.
     */
    private var driftLastActiveMs: Long = 0L
    private var driftAngleArea: Double = 0.0
    private var driftSampleSeconds: Double = 0.0
    private var driftEntrySpeed: Double = 0.0
    private var driftSpins: Int = 0
    /**
     * Previous frame's signed angle, compared against the current one for spin detection.
     */
    private var lastDriftAngle: Double = 0.0

    private var limiterSeconds: Double = 0.0
    private var overheatSeconds: Double = 0.0
    private var shockEvents: Int = 0
    private var hardBrakingEvents: Int = 0
    /**
     * Only ever increases and is clamped to 0..100, so it falls back only through resetEngine.
     */
    private var abusePoints: Double = 0.0
    private var lastShockMs: Long = 0L
    private var lastHardBrakeMs: Long = 0L

    private var coachShiftStartMs: Long? = null
    private var coachShiftStartRpm: Double = 0.0
    /**
     * Holds only gears that parse as integers, so neutral or other non-numeric gears never
     * overwrite it.
     */
    private var coachPreviousForwardGear: Int? = null
    private var coachLastPacketMs: Long = 0L
    private var coachLastRpm: Double = 0.0
    private var shiftCount: Int = 0
    private var perfectShiftCount: Int = 0
    private var goodShiftCount: Int = 0
    private var earlyShiftCount: Int = 0
    private var lateShiftCount: Int = 0
    private var slowShiftCount: Int = 0
    private var shiftDurationTotalMs: Long = 0L

    /**
     * Zero means no session is open; stopSession returns early in that case.
     */
    private var sessionStartMs: Long = 0L
    private var sessionMaxSpeed: Double = 0.0
    private var sessionPeakG: Double = 0.0
    private var sessionDistance: Double = 0.0
    private var sessionCrashes: Int = 0
    private var sessionSource: String = ""
    private var sessionDemo: Boolean = false
    private var lastSessionSampleMs: Long = 0L
    private val sessionSamples = mutableListOf<SessionSample>()

    /**
     * Rolling buffer trimmed to roughly the last 10 seconds by sample timestamp.
     */
    private val blackBox = ArrayDeque<BlackBoxSample>()
    /**
     * Non-null during the 10 seconds after an impact, while frames are still appended to the
     * capture.
     */
    private var activeCrash: MutableCrashCapture? = null
    private var lastCrashTriggerMs: Long = 0L

    /**
     * Clears only when the id matches, so a newer crash published in the meantime is left in
     * place.
     */
    fun clearLatestCrash(id: String) {
        if (_state.value.latestCrash?.id == id) {
            _state.value = _state.value.copy(latestCrash = null)
        }
    }

    fun resetDrag() {
        dragStartMs = null
        sixtyTo130StartMs = null
        dragIntegratedDistance = 0.0
        stopBeganMs = null
        pendingShiftStartMs = null
        _state.value = _state.value.copy(drag = DragMetrics())
    }

    /**
     * Rebuilds the section with the retained best times so they stay visible after the reset.
     */
    fun resetBrake() {
        brakeStartMs = null
        brakeStartSpeedMph = 0.0
        brakeDistanceMeters = 0.0
        brakePeakDecelG = 0.0
        _state.value = _state.value.copy(brake = BrakeMetrics(bestSixtyToZeroSeconds = bestSixtyToZero, bestHundredToZeroSeconds = bestHundredToZero))
    }

    fun resetDrift() {
        driftStartMs = null
        driftAngleArea = 0.0
        driftSampleSeconds = 0.0
        driftSpins = 0
        _state.value = _state.value.copy(drift = DriftMetrics())
    }

    /**
     * Dynamics maxima live only in the published state, so replacing the section restarts every
     * maximum.
     */
    fun resetDynamics() {
        _state.value = _state.value.copy(dynamics = DynamicsMetrics())
    }

    fun resetEngine() {
        limiterSeconds = 0.0
        overheatSeconds = 0.0
        shockEvents = 0
        hardBrakingEvents = 0
        abusePoints = 0.0
        _state.value = _state.value.copy(engine = EngineMetrics())
    }

    fun resetShiftCoach() {
        coachShiftStartMs = null
        coachShiftStartRpm = 0.0
        coachPreviousForwardGear = null
        coachLastPacketMs = 0L
        coachLastRpm = 0.0
        shiftCount = 0
        perfectShiftCount = 0
        goodShiftCount = 0
        earlyShiftCount = 0
        lateShiftCount = 0
        slowShiftCount = 0
        shiftDurationTotalMs = 0L
        _state.value = _state.value.copy(shift = ShiftMetrics())
    }

    fun setRedline(rpm: Int) {
        // Clamped to 3000..12000, so setRedline(15000) stores 12000.0 and setRedline(2000) stores
        // 3000.0.
        redlineRpm = rpm.coerceIn(3000, 12000).toDouble()
    }

    /**
     * All subsystem resets run first, so a session never inherits a previous run's figures, except
     * the best stop times and a drag run that began at or after the (backdated) session start.
     */
    fun startSession(nowMs: Long = System.currentTimeMillis()) {
        // No run at all compares as Long.MIN_VALUE and always resets; for example, with nowMs
        // 5000, a run started at 5200 is kept and one started at 4000 is reset.
        if ((dragStartMs ?: Long.MIN_VALUE) < nowMs) resetDrag()
        resetBrake()
        resetDrift()
        resetDynamics()
        resetEngine()
        resetShiftCoach()

        sessionStartMs = nowMs
        sessionMaxSpeed = 0.0
        sessionPeakG = 0.0
        sessionDistance = 0.0
        sessionCrashes = 0
        sessionSource = ""
        sessionDemo = false
        sessionSamples.clear()
        lastSessionSampleMs = 0L

        _state.value = _state.value.copy(
            recording = true,
            recordingStartedAtMs = nowMs,
            sessionMaxSpeedMph = 0.0,
            sessionPeakG = 0.0,
            sessionDistanceMeters = 0.0,
            sessionCrashCount = 0,
        )
    }

    fun stopSession(nowMs: Long = System.currentTimeMillis()) {
        // A second call after a completed stop returns here, because sessionStartMs was set back
        // to zero.
        if (!_state.value.recording || sessionStartMs == 0L) return

        val current = _state.value
        // Per-subsystem figures come from the published state, so they reflect the most recent
        // drag run or brake stop and may be null.
        val summary = SessionSummary(
            id = UUID.randomUUID().toString(),
            startedAtMs = sessionStartMs,
            endedAtMs = nowMs,
            durationSeconds = (nowMs - sessionStartMs) / 1000.0,
            maxSpeedMph = sessionMaxSpeed,
            peakG = sessionPeakG,
            distanceMeters = sessionDistance,
            zeroTo60 = current.drag.zeroTo60,
            quarterMile = current.drag.quarterMile,
            quarterTrapMph = current.drag.quarterTrapMph,
            sixtyToZeroSeconds = current.brake.sixtyToZeroSeconds,
            hundredToZeroSeconds = current.brake.hundredToZeroSeconds,
            maxLateralG = current.dynamics.maxLateralG,
            maxRollDeg = current.dynamics.maxRollDeg,
            totalShifts = current.shift.totalShifts,
            maxDriftAngleDeg = current.drift.maxAngleDeg,
            shiftScore = current.shift.score,
            driftScore = current.drift.score,
            abuseScore = current.engine.abuseScore,
            bestShiftMs = current.shift.bestShiftMs,
            crashCount = sessionCrashes,
            sourceAddress = sessionSource,
            isDemo = sessionDemo,
            samples = sessionSamples.toList(),
        )

        // Recording is turned off before the callback runs, so the callback sees a stopped
        // session.
        _state.value = _state.value.copy(recording = false)
        onSessionCompleted(summary)
        sessionStartMs = 0L
    }

    /**
     * Drops the session without building a summary or calling onSessionCompleted; subsystem
     * metrics are left as they are.
     */
    fun cancelSession() {
        sessionStartMs = 0L
        sessionMaxSpeed = 0.0
        sessionPeakG = 0.0
        sessionDistance = 0.0
        sessionCrashes = 0
        sessionSource = ""
        sessionDemo = false
        sessionSamples.clear()
        lastSessionSampleMs = 0L
        _state.value = _state.value.copy(recording = false, recordingStartedAtMs = 0L, sessionMaxSpeedMph = 0.0, sessionPeakG = 0.0, sessionDistanceMeters = 0.0, sessionCrashCount = 0)
    }

    fun update(frame: TelemetryFrame) {
        // Uses the later receive time of the two sources and falls back to the wall clock when
        // both are missing or zero.
        val nowMs = maxOf(frame.outGauge?.receivedAtMs ?: 0L, frame.motion?.receivedAtMs ?: 0L)
            .takeIf { it > 0L } ?: System.currentTimeMillis()
        if (lastUpdateMs == 0L) lastUpdateMs = nowMs
        // Clamping caps integration after gaps; for example, a 2 s pause counts as 0.15 s, and a
        // timestamp that goes backwards counts as 0.
        val dtSeconds = ((nowMs - lastUpdateMs) / 1000.0).coerceIn(0.0, 0.15)
        lastUpdateMs = nowMs

        val outGauge = frame.outGauge
        val speedMps = frame.speedMps
        val throttle = outGauge?.throttle ?: 0.0
        val brake = outGauge?.brake ?: 0.0
        val gearText = outGauge?.gearText ?: lastGear
        // Fallback G estimate from the change in speed (9.80665 m/s² per g)
        val accelerationDt = if (dtSeconds > 0.0) abs(speedMps - lastSpeedMps) / dtSeconds / 9.80665 else 0.0
        // Prefers derived total G, then raw motion acceleration, and only then the
        // speed-difference estimate.
        val totalG = frame.motionDerived?.totalG ?: frame.motion?.accelerationG ?: accelerationDt

        // updateDistance runs first so the drag and session distances include this frame before
        // updateDrag reads them.
        updateDistance(frame, dtSeconds)
        updateDrag(frame, nowMs)
        updateBrake(frame, nowMs, dtSeconds)
        updateDrift(frame, nowMs, dtSeconds)
        updateDynamics(frame)
        updateShiftCoach(frame, nowMs)
        updateEngine(frame, nowMs, dtSeconds, totalG)
        updateBlackBox(frame, nowMs, totalG)
        updateSession(frame, totalG)

        lastSpeedMps = speedMps
        lastThrottle = throttle
        lastBrake = brake
        lastGear = gearText
    }

    private fun updateDistance(frame: TelemetryFrame, dtSeconds: Double) {
        val currentPos = frame.motion?.let { Triple(it.posX, it.posY, it.posZ) }
        val delta = if (currentPos != null && previousPosition != null) {
            val dx = currentPos.first - previousPosition!!.first
            val dy = currentPos.second - previousPosition!!.second
            val dz = currentPos.third - previousPosition!!.third
            // Position jumps of more than 25 m in one frame fall back to speed × dt.
            sqrt(dx * dx + dy * dy + dz * dz).takeIf { it in 0.0..25.0 } ?: (frame.speedMps * dtSeconds)
        } else {
            frame.speedMps * dtSeconds
        }
        // When motion is missing, the old position is kept; a large jump on the next motion frame
        // then falls back to speed times dt.
        previousPosition = currentPos ?: previousPosition

        // Negative deltas are discarded, so distance never decreases.
        if (_state.value.recording) sessionDistance += max(0.0, delta)
        if (dragStartMs != null) dragIntegratedDistance += max(0.0, delta)
    }

    /**
     * State machine with hysteresis: armed when speed drops below 0.8 m/s, launched once speed
     * reaches 1.0 m/s after a rest, and ended by more than 1.5 s at rest.
     */
    private fun updateDrag(frame: TelemetryFrame, nowMs: Long) {
        val speedMps = frame.speedMps
        val gear = frame.outGauge?.gearText ?: lastGear
        val throttle = frame.outGauge?.throttle ?: 0.0
        val clutch = frame.outGauge?.clutch ?: 0.0
        var drag = _state.value.drag

        if (dragStartMs == null && speedMps < 0.8) {
            if (stopBeganMs == null) stopBeganMs = nowMs
            // Arms only when no results are shown yet, so a finished run's figures stay visible
            // until the next launch.
            if (drag.elapsedSeconds == 0.0) drag = drag.copy(armed = true, running = false)
        }

        if (dragStartMs == null && stopBeganMs != null && speedMps >= 1.0) {
            dragStartMs = nowMs
            dragIntegratedDistance = 0.0
            sixtyTo130StartMs = null
            pendingShiftStartMs = null
            stopBeganMs = null
            // A launch replaces the whole metrics object, which discards the previous run's
            // results.
            drag = DragMetrics(armed = false, running = true, launchG = frame.motion?.accelerationG ?: 0.0)
        }

        if (dragStartMs != null) {
            val elapsedSeconds = (nowMs - dragStartMs!!) / 1000.0
            val distance = dragIntegratedDistance
            val launchG = max(drag.launchG, frame.motion?.accelerationG ?: 0.0)
            // A shift is assumed to begin above 5 m/s when the clutch exceeds 0.15 or throttle
            // drops by more than 0.35 since the previous frame.
            if (speedMps > 5.0 && pendingShiftStartMs == null && (clutch > 0.15 || lastThrottle - throttle > 0.35)) {
                pendingShiftStartMs = nowMs
            }
            // Only a change to a numeric gear completes a shift; durations outside 40..1500 ms are
            // not counted toward bestShiftMs.
            if (gear != lastGear && gear.toIntOrNull() != null) {
                pendingShiftStartMs?.let { start ->
                    val shiftMs = nowMs - start
                    if (shiftMs in 40..1500) {
                        val best = drag.bestShiftMs
                        drag = drag.copy(bestShiftMs = if (best == null) shiftMs else min(best, shiftMs))
                    }
                }
                pendingShiftStartMs = null
            } else if (pendingShiftStartMs != null && nowMs - pendingShiftStartMs!! > 1600L) {
                pendingShiftStartMs = null
            }

            // Thresholds: 30/60/100 mph in m/s, 1/8 and 1/4 mile in meters
            drag = drag.copy(
                armed = false,
                running = true,
                elapsedSeconds = elapsedSeconds,
                zeroTo30 = drag.zeroTo30 ?: elapsedSeconds.takeIf { speedMps >= 13.4112 },
                zeroTo60 = drag.zeroTo60 ?: elapsedSeconds.takeIf { speedMps >= 26.8224 },
                zeroTo100 = drag.zeroTo100 ?: elapsedSeconds.takeIf { speedMps >= 44.7040 },
                eighthMile = drag.eighthMile ?: elapsedSeconds.takeIf { distance >= 201.168 },
                eighthTrapMph = drag.eighthTrapMph ?: frame.speedMph.takeIf { distance >= 201.168 },
                quarterMile = drag.quarterMile ?: elapsedSeconds.takeIf { distance >= 402.336 },
                quarterTrapMph = drag.quarterTrapMph ?: frame.speedMph.takeIf { distance >= 402.336 },
                launchG = launchG,
                distanceMeters = distance,
            )

            // The timer starts only on an upward crossing of 60 mph, once per run; 58.1152 m/s is
            // 130 mph.
            if (sixtyTo130StartMs == null && lastSpeedMps < 26.8224 && speedMps >= 26.8224) {
                sixtyTo130StartMs = nowMs
            }
            if (drag.sixtyTo130 == null && sixtyTo130StartMs != null && speedMps >= 58.1152) {
                drag = drag.copy(sixtyTo130 = (nowMs - sixtyTo130StartMs!!) / 1000.0)
            }

            if (speedMps < 0.8) {
                if (stopBeganMs == null) stopBeganMs = nowMs
                // After more than 1500 ms at rest the run ends with its results kept. stopBeganMs
                // stays set, so the next launch starts a new run at once.
                if (nowMs - (stopBeganMs ?: nowMs) > 1500L) {
                    dragStartMs = null
                    sixtyTo130StartMs = null
                    pendingShiftStartMs = null
                    drag = drag.copy(running = false, armed = true)
                }
            } else {
                stopBeganMs = null
            }
        }

        _state.value = _state.value.copy(drag = drag)
    }

    private fun updateBrake(frame: TelemetryFrame, nowMs: Long, dtSeconds: Double) {
        val speedMph = frame.speedMph
        val brake = frame.outGauge?.brake ?: 0.0
        val derived = frame.motionDerived
        var brakeState = _state.value.brake
        // m/s to mph
        val previousSpeedMph = lastSpeedMps * 2.2369362921
        // A timed stop begins when speed crosses down through 60 or 100 mph between frames while
        // the brake is at 0.12 or more.
        val startAt60 = previousSpeedMph >= 60.0 && speedMph < 60.0
        val startAt100 = previousSpeedMph >= 100.0 && speedMph < 100.0

        if (brakeStartMs == null && brake >= 0.12 && (startAt60 || startAt100)) {
            brakeStartMs = nowMs
            // If both thresholds are crossed in one frame, for example 105 to 55 mph, the 100 mph
            // bucket is chosen.
            brakeStartSpeedMph = if (startAt100) 100.0 else 60.0
            brakeDistanceMeters = 0.0
            brakePeakDecelG = 0.0
            brakeState = brakeState.copy(active = true, startSpeedMph = brakeStartSpeedMph, elapsedSeconds = 0.0, distanceMeters = 0.0, peakDecelG = 0.0)
        }

        brakeStartMs?.let { startMs ->
            brakeDistanceMeters += frame.speedMps * dtSeconds
            // Deceleration is the negated longitudinal G, so forward acceleration counts as zero.
            brakePeakDecelG = max(brakePeakDecelG, (-(derived?.longitudinalG ?: 0.0)).coerceAtLeast(0.0))
            val elapsed = (nowMs - startMs) / 1000.0
            brakeState = brakeState.copy(active = true, elapsedSeconds = elapsed, distanceMeters = brakeDistanceMeters, peakDecelG = brakePeakDecelG)

            if (speedMph <= 1.0) {
                // Start speeds are exactly 60 or 100, so 99 or more picks the 100-to-zero bucket.
                if (brakeStartSpeedMph >= 99.0) {
                    bestHundredToZero = bestHundredToZero?.let { minOf(it, elapsed) } ?: elapsed
                    brakeState = brakeState.copy(active = false, hundredToZeroSeconds = elapsed, hundredToZeroMeters = brakeDistanceMeters, bestHundredToZeroSeconds = bestHundredToZero)
                } else {
                    bestSixtyToZero = bestSixtyToZero?.let { minOf(it, elapsed) } ?: elapsed
                    brakeState = brakeState.copy(active = false, sixtyToZeroSeconds = elapsed, sixtyToZeroMeters = brakeDistanceMeters, bestSixtyToZeroSeconds = bestSixtyToZero)
                }
                brakeStartMs = null
            } else if (brake < 0.04 && speedMph > 5.0 && elapsed > 0.5) {
                brakeState = brakeState.copy(active = false)
                brakeStartMs = null
            }
        }

        _state.value = _state.value.copy(brake = brakeState)
    }

    private fun updateDrift(frame: TelemetryFrame, nowMs: Long, dtSeconds: Double) {
        val angle = frame.motionDerived?.driftAngleDeg ?: frame.motion?.legacySlipAngleDeg ?: 0.0
        val absAngle = abs(angle)
        // A drift needs at least 10 degrees of slip at 7 m/s or more; the angle prefers the
        // derived value and falls back to the legacy slip angle.
        val active = absAngle >= 10.0 && frame.speedMps >= 7.0
        var drift = _state.value.drift

        if (active) {
            if (driftStartMs == null) {
                driftStartMs = nowMs
                driftAngleArea = 0.0
                driftSampleSeconds = 0.0
                driftEntrySpeed = frame.speedMph
                driftSpins = 0
            }
            driftLastActiveMs = nowMs
            // Angle times time is accumulated so the average is time-weighted, not per-frame.
            driftAngleArea += absAngle * dtSeconds
            driftSampleSeconds += dtSeconds
            // A spin counts when the angle swings more than 110 degrees between frames and lands
            // above 55 degrees.
            if (abs(angle - lastDriftAngle) > 110.0 && absAngle > 55.0) driftSpins += 1

            val duration = (nowMs - (driftStartMs ?: nowMs)) / 1000.0
            val average = if (driftSampleSeconds > 0.0) driftAngleArea / driftSampleSeconds else absAngle
            // For example, an average of 25 degrees over 2 s at 40 mph with combo 1 gives 200 +
            // 150 + 80 + 250 = 680.
            val score = (average * 8.0 + duration * 75.0 + frame.speedMph * 2.0) + drift.combo * 250
            drift = drift.copy(active = true, currentAngleDeg = angle, maxAngleDeg = max(drift.maxAngleDeg, absAngle), averageAngleDeg = average, durationSeconds = duration, entrySpeedMph = driftEntrySpeed, score = score.toInt(), spins = driftSpins)
        } else if (driftStartMs != null && nowMs - driftLastActiveMs < 900L) {
            // Short grace period keeps the drift alive across brief dips below the angle threshold
            drift = drift.copy(active = true, currentAngleDeg = angle)
        } else if (driftStartMs != null) {
            // maxAngleDeg is a running maximum kept since the last resetDrift, and the combo grows
            // only when this check passes.
            val scored = drift.durationSeconds >= 1.5 && drift.maxAngleDeg >= 18.0
            drift = drift.copy(active = false, currentAngleDeg = angle, combo = if (scored) drift.combo + 1 else drift.combo)
            driftStartMs = null
            driftAngleArea = 0.0
            driftSampleSeconds = 0.0
        } else {
            drift = drift.copy(active = false, currentAngleDeg = angle)
        }

        lastDriftAngle = angle
        _state.value = _state.value.copy(drift = drift)
    }

    private fun updateDynamics(frame: TelemetryFrame) {
        // Frames missing either derived or raw motion data leave the dynamics maxima untouched.
        val derived = frame.motionDerived ?: return
        val motion = frame.motion ?: return
        val old = _state.value.dynamics
        _state.value = _state.value.copy(
            dynamics = old.copy(
                maxTotalG = max(old.maxTotalG, abs(derived.totalG)),
                maxLateralG = max(old.maxLateralG, abs(derived.lateralG)),
                maxAccelerationG = max(old.maxAccelerationG, derived.longitudinalG.coerceAtLeast(0.0)),
                maxBrakingG = max(old.maxBrakingG, (-derived.longitudinalG).coerceAtLeast(0.0)),
                maxRollDeg = max(old.maxRollDeg, abs(derived.rollDeg)),
                maxPitchDeg = max(old.maxPitchDeg, abs(derived.pitchDeg)),
                maxYawRateDegPerSec = max(old.maxYawRateDegPerSec, abs(derived.yawRateDegPerSec)),
                minAltitudeM = old.minAltitudeM?.let { min(it, motion.posZ) } ?: motion.posZ,
                maxAltitudeM = old.maxAltitudeM?.let { max(it, motion.posZ) } ?: motion.posZ,
            )
        )
    }

    private fun updateEngine(frame: TelemetryFrame, nowMs: Long, dtSeconds: Double, totalG: Double) {
        val outGauge = frame.outGauge
        val rpm = outGauge?.rpm ?: 0.0
        val engineTemp = outGauge?.engineTempC ?: 0.0
        val oilTemp = outGauge?.oilTempC ?: 0.0
        val throttle = outGauge?.throttle ?: 0.0
        val brake = outGauge?.brake ?: 0.0

        // Above 96% of redline, each second adds 9 points, so about 2 s near the limiter moves
        // from CALM toward PUSHING.
        if (rpm > redlineRpm * 0.96) {
            limiterSeconds += dtSeconds
            abusePoints += 9.0 * dtSeconds
        }
        if (engineTemp > 112.0 || oilTemp > 128.0) {
            overheatSeconds += dtSeconds
            abusePoints += 6.0 * dtSeconds
        }
        // Impacts above 2.7 g add 1.7 points per g, capped at 18, so 3.0 g adds 5.1; impacts are
        // debounced to one per 800 ms.
        if (totalG > 2.7 && nowMs - lastShockMs > 800L) {
            shockEvents += 1
            abusePoints += min(18.0, totalG * 1.7)
            lastShockMs = nowMs
        }
        // Hard braking is a jump from below 0.25 to above 0.82 between frames above 30 mph,
        // counted at most once per 1.2 s.
        if (brake > 0.82 && lastBrake < 0.25 && frame.speedMph > 30.0 && nowMs - lastHardBrakeMs > 1200L) {
            hardBrakingEvents += 1
            abusePoints += 2.0
            lastHardBrakeMs = nowMs
        }
        // This adds 0.2 per qualifying frame, so the total depends on how often frames arrive.
        if (abs(throttle - lastThrottle) > 0.75 && frame.speedMph > 20.0) abusePoints += 0.2
        abusePoints = abusePoints.coerceIn(0.0, 100.0)

        // Labels use the truncated integer score, so 17.9 points is still CALM.
        val label = when (abusePoints.toInt()) {
            in 0..17 -> "CALM"
            in 18..41 -> "PUSHING"
            in 42..67 -> "HARD USE"
            else -> "ABUSE"
        }

        val old = _state.value.engine
        _state.value = _state.value.copy(
            engine = old.copy(
                abuseScore = abusePoints.toInt(),
                limiterSeconds = limiterSeconds,
                overheatSeconds = overheatSeconds,
                shockEvents = shockEvents,
                hardBrakingEvents = hardBrakingEvents,
                maxRpm = max(old.maxRpm, rpm),
                maxEngineTempC = max(old.maxEngineTempC, engineTemp),
                maxOilTempC = max(old.maxOilTempC, oilTemp),
                status = label,
            )
        )
    }

    private fun updateBlackBox(frame: TelemetryFrame, nowMs: Long, totalG: Double) {
        val outGauge = frame.outGauge
        val sample = BlackBoxSample(
            timestampMs = nowMs,
            speedMph = frame.speedMph,
            rpm = outGauge?.rpm ?: 0.0,
            throttle = outGauge?.throttle ?: 0.0,
            brake = outGauge?.brake ?: 0.0,
            gear = outGauge?.gearText ?: "—",
            gForce = totalG,
            rollDeg = frame.motionDerived?.rollDeg ?: frame.motion?.rollDeg ?: 0.0,
            pitchDeg = frame.motionDerived?.pitchDeg ?: frame.motion?.pitchDeg ?: 0.0,
        )
        // The sample is buffered before trimming, so the current frame is always present.
        blackBox.addLast(sample)
        // Keep the last 10 seconds of samples
        while (blackBox.isNotEmpty() && nowMs - blackBox.first.timestampMs > 10_000L) blackBox.removeFirst()

        // While a capture is open, each frame's sample is appended after the pre-impact copy taken
        // at the trigger.
        activeCrash?.let { crash ->
            crash.samples.add(sample)
            crash.peakG = max(crash.peakG, totalG)
            // A rollover counts when the roll magnitude crosses above 100 degrees from at or below
            // it.
            if (abs(sample.rollDeg) > 100.0 && abs(crash.lastRollDeg) <= 100.0) crash.rollovers += 1
            crash.lastRollDeg = sample.rollDeg
            // The capture closes 10 s after impact and is both published to the state and passed
            // to onCrashCompleted.
            if (nowMs >= crash.finishAtMs) {
                val incident = crash.toIncident(sample.rollDeg, sample.pitchDeg)
                activeCrash = null
                _state.value = _state.value.copy(latestCrash = incident)
                onCrashCompleted(incident)
            }
        }

        // Triggers at 6 g or more when no capture is open and more than 12 s have passed since the
        // last trigger.
        if (totalG >= 6.0 && nowMs - lastCrashTriggerMs > 12_000L && activeCrash == null) {
            val preImpact = blackBox.toMutableList()
            // Pre-impact speed, brake, throttle and gear come from the oldest buffered sample, up
            // to 10 s before impact.
            val first = preImpact.firstOrNull() ?: sample
            activeCrash = MutableCrashCapture(
                id = UUID.randomUUID().toString(),
                timestampMs = nowMs,
                finishAtMs = nowMs + 10_000L,
                peakG = totalG,
                speedBeforeMph = first.speedMph,
                brakeBefore = first.brake,
                throttleBefore = first.throttle,
                gearBefore = first.gear,
                samples = preImpact,
                rollovers = 0,
                lastRollDeg = sample.rollDeg,
                isDemo = frame.isDemo,
            )
            lastCrashTriggerMs = nowMs
            // Counted even when not recording; startSession and cancelSession clear it.
            sessionCrashes += 1
        }
    }

    private fun updateSession(frame: TelemetryFrame, totalG: Double) {
        if (!_state.value.recording) return
        sessionMaxSpeed = max(sessionMaxSpeed, frame.speedMph)
        sessionPeakG = max(sessionPeakG, totalG)
        // A blank outGauge address falls through to the motion source's address.
        sessionSource = frame.outGauge?.sourceAddress?.takeIf { it.isNotBlank() } ?: frame.motion?.sourceAddress ?: ""
        sessionDemo = frame.isDemo
        val sampleTime = maxOf(frame.outGauge?.receivedAtMs ?: 0L, frame.motion?.receivedAtMs ?: 0L)
            .takeIf { it > 0L } ?: System.currentTimeMillis()
        // Samples are taken at most once per 250 ms, so the 7200-sample cap holds about 1800 s
        // before the oldest are dropped.
        if (sampleTime - lastSessionSampleMs >= 250L) {
            sessionSamples.add(
                SessionSample(
                    elapsedSeconds = ((sampleTime - sessionStartMs).coerceAtLeast(0L)) / 1000.0,
                    speedMph = frame.speedMph,
                    rpm = frame.outGauge?.rpm ?: 0.0,
                    throttle = frame.outGauge?.throttle ?: 0.0,
                    brake = frame.outGauge?.brake ?: 0.0,
                    driftAngleDeg = frame.motionDerived?.driftAngleDeg ?: 0.0,
                    gForce = totalG,
                    engineTempC = frame.outGauge?.engineTempC ?: 0.0,
                    oilTempC = frame.outGauge?.oilTempC ?: 0.0,
                    gear = frame.outGauge?.gearText ?: "—",
                )
            )
            if (sessionSamples.size > 7200) sessionSamples.removeAt(0)
            lastSessionSampleMs = sampleTime
        }
        // Published on every recording frame, including frames that add no sample.
        _state.value = _state.value.copy(
            sessionMaxSpeedMph = sessionMaxSpeed,
            sessionPeakG = sessionPeakG,
            sessionDistanceMeters = sessionDistance,
            sessionCrashCount = sessionCrashes,
        )
    }

    private fun updateShiftCoach(frame: TelemetryFrame, nowMs: Long) {
        val out = frame.outGauge ?: return
        val currentGear = out.gearText.toIntOrNull()
        val previousGear = coachPreviousForwardGear
        val throttleDrop = lastThrottle - out.throttle

        // Shift start needs a known previous forward gear and more than 5 mph, plus clutch above
        // 0.08, a throttle drop above 0.20 or neutral.
        if (coachShiftStartMs == null && frame.speedMph > 5.0 && previousGear != null && (out.clutch > 0.08 || throttleDrop > 0.20 || out.gearText == "N")) {
            coachShiftStartMs = nowMs
            coachShiftStartRpm = out.rpm
        }

        // Passing through neutral keeps the last numeric gear, so 2, N, 3 is scored as one
        // upshift.
        if (currentGear != null && previousGear != null && currentGear != previousGear) {
            // Without a detected shift start, fall back to the previous packet or a 120 ms estimate
            val start = coachShiftStartMs
                ?: coachLastPacketMs.takeIf { it > 0L && nowMs - it in 1L..700L }
                ?: nowMs - 120L
            // Clamped to 45..2000 ms; with no detected start and no recent packet, the duration
            // becomes 120 ms.
            val duration = (nowMs - start).coerceIn(45L, 2000L)
            val estimatedShiftRpm = if (coachShiftStartMs != null) {
                coachShiftStartRpm
            } else {
                coachLastRpm.takeIf { it > 0.0 } ?: out.rpm
            }

            shiftCount += 1
            shiftDurationTotalMs += duration
            // For example, a shift at 6000 rpm with a 7000 redline gives a ratio of about 0.857.
            val rpmRatio = estimatedShiftRpm / redlineRpm.coerceAtLeast(1.0)
            // Checks run in order: downshifts and shifts with no detected start score as good
            // before duration or rpm are considered. For example, 300 ms at 0.857 is PERFECT,
            // while 300 ms at 0.70 is GOOD.
            val label = when {
                currentGear < previousGear -> {
                    goodShiftCount += 1
                    "DOWNSHIFT"
                }
                coachShiftStartMs == null -> {
                    goodShiftCount += 1
                    "AUTO / SEQUENTIAL"
                }
                duration > 850L -> {
                    slowShiftCount += 1
                    "SLOW SHIFT"
                }
                rpmRatio < 0.58 -> {
                    earlyShiftCount += 1
                    "SHIFTED EARLY"
                }
                rpmRatio > 1.01 -> {
                    lateShiftCount += 1
                    "SHIFTED LATE"
                }
                duration <= 360L && rpmRatio >= 0.76 -> {
                    perfectShiftCount += 1
                    "PERFECT SHIFT"
                }
                else -> {
                    goodShiftCount += 1
                    "GOOD SHIFT"
                }
            }
            // An integer-weighted average; two perfect shifts and one early shift give (200 + 58)
            // / 3 = 86.
            val score = ((perfectShiftCount * 100) + (goodShiftCount * 82) + (earlyShiftCount * 58) + (lateShiftCount * 48) + (slowShiftCount * 35)) / shiftCount.coerceAtLeast(1)
            val old = _state.value.shift
            _state.value = _state.value.copy(
                shift = ShiftMetrics(
                    totalShifts = shiftCount,
                    bestShiftMs = old.bestShiftMs?.let { minOf(it, duration) } ?: duration,
                    averageShiftMs = shiftDurationTotalMs.toDouble() / shiftCount,
                    lastShiftMs = duration,
                    perfectShifts = perfectShiftCount,
                    goodShifts = goodShiftCount,
                    earlyShifts = earlyShiftCount,
                    lateShifts = lateShiftCount,
                    slowShifts = slowShiftCount,
                    score = score.coerceIn(0, 100),
                    lastVerdict = label,
                )
            )
            coachShiftStartMs = null
        } else if (coachShiftStartMs != null && nowMs - coachShiftStartMs!! > 2500L) {
            coachShiftStartMs = null
        }

        if (currentGear != null) coachPreviousForwardGear = currentGear
        coachLastPacketMs = nowMs
        coachLastRpm = out.rpm
    }

    /**
     * Holds an open capture. toIncident copies the sample list and takes roll and pitch from the
     * final frame's sample.
     */
    data class MutableCrashCapture(
        val id: String,
        val timestampMs: Long,
        val finishAtMs: Long,
        var peakG: Double,
        val speedBeforeMph: Double,
        val brakeBefore: Double,
        val throttleBefore: Double,
        val gearBefore: String,
        val samples: MutableList<BlackBoxSample>,
        var rollovers: Int,
        var lastRollDeg: Double,
        val isDemo: Boolean,
    ) {
        fun toIncident(rollDeg: Double, pitchDeg: Double): CrashIncident {
            return CrashIncident(id, timestampMs, peakG, speedBeforeMph, brakeBefore, throttleBefore, gearBefore, rollovers, rollDeg, pitchDeg, samples.toList(), isDemo)
        }
    }
}
