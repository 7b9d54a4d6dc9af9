/*
 * Turns connection-state emissions into lifecycle telemetry by comparing each value with the
 * previous listening, connected and error values kept in the shared holders. Timestamps on the
 * model give connect latency and session length, and losing the connection can finish live
 * progress tracking. The holders are updated last, so every check sees the prior emission.
 */
package com.braretra.drivelab

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateCollector(
    private val model: DriveLabViewModel,
    private val wasListening: Ref.BooleanRef,
    private val wasConnected: Ref.BooleanRef,
    private val lastError: Ref.ObjectRef<String?>,
) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        val now = System.currentTimeMillis()
        // Any active packet source, or demo mode, counts as connected.
        val connected = value.outGaugeActive || value.motionActive || value.demoMode
        var shouldFlush = false

        if (!value.demoMode && !wasListening.element && value.listening) {
            model.lifecycleConnectionAttemptAtMs = now
            model.lifecycleTelemetry.recordConnectionAttempt("outgauge_motion")
            shouldFlush = true
        }
        if (!value.demoMode && !wasConnected.element && connected) {
            val type = when {
                value.outGaugeActive && value.motionActive -> "outgauge_motion"
                value.outGaugeActive -> "outgauge"
                else -> "motionsim"
            }
            // Latency is the time since the last recorded attempt, floored at zero so the value is
            // never negative.
            model.lifecycleTelemetry.recordConnected(type, maxOf(0L, now - model.lifecycleConnectionAttemptAtMs))
            model.lifecycleConnectedAtMs = now
            // A connection gained while the previous emission was already listening counts as a
            // reconnect.
            if (wasListening.element) {
                model.lifecycleReconnectCount += 1
            }
            shouldFlush = true
        }
        // While disconnected, each new non-blank error is reported once, and repeats of the same
        // error are skipped.
        if (!value.demoMode && !connected && !value.error.isNullOrBlank() && value.error != lastError.element) {
            model.lifecycleTelemetry.recordConnectionFailed(value.error)
            shouldFlush = true
        }
        // Duration is the milliseconds since connect divided by 1000; for example, 90,500 ms gives
        // 90.5 seconds.
        if (!value.demoMode && wasConnected.element && !connected) {
            model.lifecycleTelemetry.recordDisconnected(
                reason = value.error.takeIf { it.isNotBlank() } ?: "packet_timeout",
                sessionDurationSeconds = maxOf(0L, now - model.lifecycleConnectedAtMs) / 1_000.0,
                reconnectCount = model.lifecycleReconnectCount,
            )
            shouldFlush = true
        }
        // On losing the connection, the running live progress is finished and applied, but only
        // once loaded progress is ready.
        if (wasConnected.element && !connected && model.progressReady) {
            val license = model.licenseManager.state.value
            if (license.canUseFullApp && model._settings.value.automaticDriveTrackingEnabled) {
                model.liveProgressTracker.finish(model.analyzer.state.value)?.let(model::applyLiveProgress)
            }
        }
        if (shouldFlush) {
            model.lifecycleTelemetry.flush()
        }

        lastError.element = value.error
        wasListening.element = value.listening
        wasConnected.element = connected
    }
}
