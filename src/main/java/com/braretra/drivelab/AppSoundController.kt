/*
 * Plays short sound cues when successive telemetry and analyzer snapshots cross an edge: a new
 * connection, an added shift, a new crash id, a higher drift combo tier, a recording toggle, a
 * changed achievement set or entry into the redline zone. handle keeps the last seen values in
 * fields and compares each call against them, so it expects consecutive states in order. The first
 * call only stores that baseline, and release frees the shared SoundPool.
 */
package com.braretra.drivelab

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

class AppSoundController(context: Context) {
    private val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(4)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    private var previousConnected = false
    private var previousShiftCount = 0
    private var previousCrashId: String? = null
    private var previousComboBucket = 0
    private var previousRecording = false
    private var previousRedlineZone = false
    private var lastRedlineAtMs = 0L
    private var initialized = false

    /**
     * play treats a sample id of 0 as no sound and returns without playing.
     */
    private val connectSound = soundPool.load(context, R.raw.sound_connect, 1)
    private val shiftSound = soundPool.load(context, R.raw.sound_shift, 1)
    private val achievementSound = soundPool.load(context, R.raw.sound_achievement, 1)
    private val comboSound = soundPool.load(context, R.raw.sound_combo, 1)
    private val sessionSound = soundPool.load(context, R.raw.sound_session, 1)
    private val redlineSound = soundPool.load(context, R.raw.sound_redline, 1)
    private val crashSound = soundPool.load(context, R.raw.sound_crash, 1)

    /**
     * Sorted, pipe-joined achievement ids from the last award; empty when there was no award.
     */
    private var previousAwardSignature = ""

    private fun play(soundId: Int, volume: Float) {
        if (soundId == 0) {
            return
        }
        soundPool.play(soundId, volume, volume, 1, 0, 1f)
    }

    fun handle(
        playSounds: Boolean,
        connection: ConnectionState,
        telemetry: TelemetryFrame,
        analyzer: AnalyzerState,
        award: XpAward?,
        redlineRpm: Int
    ) {
        val connectedNow = connection.outGaugeActive || connection.motionActive || connection.demoMode
        val crashId = analyzer.latestCrash?.id
        // Combo tier in steps of five: combo 4 gives 0, 5 to 9 give 1, 12 gives 2, so the combo
        // cue fires once per new tier.
        val comboBucket = if (analyzer.drift.combo >= 5) analyzer.drift.combo / 5 else 0
        // Sorting makes the signature independent of the order in which achievements are listed.
        val awardSignature = award?.unlockedAchievements?.sorted()?.joinToString("|") ?: ""
        val rpm = telemetry.outGauge?.rpm ?: 0.0
        val throttle = telemetry.outGauge?.throttle ?: 0.0
        // Needs rpm at 93% of redline and throttle of at least 0.45; redlineRpm 7000 gives an rpm
        // threshold of 6510, and coerceAtLeast(1) stops a zero or negative redline from lowering
        // it further.
        val redlineZone = rpm >= redlineRpm.coerceAtLeast(1) * 0.93 && throttle >= 0.45

        // First call only records the baseline so nothing plays on startup
        if (!initialized) {
            initialized = true
            previousConnected = connectedNow
            previousShiftCount = analyzer.shift.totalShifts
            previousCrashId = crashId
            previousComboBucket = comboBucket
            previousRecording = analyzer.recording
            previousAwardSignature = awardSignature
            previousRedlineZone = redlineZone
            return
        }

        // The baseline fields are still updated below when sounds are off, so enabling sound later
        // does not replay missed events.
        if (playSounds) {
            if (!previousConnected && connectedNow) {
                play(connectSound, 0.55f)
            }
            if (analyzer.shift.totalShifts > previousShiftCount) {
                play(shiftSound, 0.42f)
            }
            // Clearing latestCrash to null plays nothing; only a new non-null id does.
            if (crashId != null && crashId != previousCrashId) {
                play(crashSound, 0.60f)
            }
            if (comboBucket > previousComboBucket && comboBucket > 0) {
                play(comboSound, 0.42f)
            }
            // Starting and stopping a recording both play the session sound.
            if (analyzer.recording != previousRecording) {
                play(sessionSound, 0.42f)
            }
            if (awardSignature.isNotBlank() && awardSignature != previousAwardSignature) {
                play(achievementSound, 0.58f)
            }
            val now = System.currentTimeMillis()
            // Fires only on entry into the zone and at most once per 1500 ms, so re-entering 1000
            // ms after a cue stays silent.
            if (redlineZone && !previousRedlineZone && now - lastRedlineAtMs >= 1500L) {
                play(redlineSound, 0.38f)
                lastRedlineAtMs = now
            }
        }

        previousConnected = connectedNow
        previousShiftCount = analyzer.shift.totalShifts
        previousCrashId = crashId
        previousComboBucket = comboBucket
        previousRecording = analyzer.recording
        previousAwardSignature = awardSignature
        previousRedlineZone = redlineZone
    }

    fun release() {
        soundPool.release()
    }
}
