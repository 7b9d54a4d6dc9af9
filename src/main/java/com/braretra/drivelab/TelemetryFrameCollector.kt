/*
 * Routes each telemetry frame to race link and track lab. Frames with OutGauge or motion data,
 * when full features are unlocked, also drive automatic session handling, analysis, intelligence
 * XP, the live trace and live progress.
 */
package com.braretra.drivelab

import kotlinx.coroutines.flow.FlowCollector

internal class TelemetryFrameCollector(
    private val model: DriveLabViewModel,
) : FlowCollector<TelemetryFrame> {
    override suspend fun emit(value: TelemetryFrame) {
        model.raceLinkManager.updateTelemetry(value)
        model.trackLabEngine.update(value, model.licenseManager.state.value.fullFeaturesUnlocked)
        if (value.outGauge != null || value.motion != null) {
            val license = model.licenseManager.state.value
            val fullFeatures = license.fullFeaturesUnlocked
            // Automatic tracking needs the full app and the setting turned on, with neither the
            // demo setting nor a demo frame.
            val automaticDriveTracking = license.canUseFullApp &&
                model._settings.value.automaticDriveTrackingEnabled &&
                !model._settings.value.demoMode &&
                !value.isDemo
            if (fullFeatures) {
                if (automaticDriveTracking) {
                    model.handleAutomaticSessionFrame(value)
                } else if (model.automaticSessionOwned) {
                    model.resetAutomaticTrackingRuntime()
                }
                // The analyzer updates first, so the intelligence engine and the progress tracker
                // both read state that already includes this frame.
                model.analyzer.update(value)
                val workshopAward = model.driveIntelligenceEngine.update(value, model.analyzer.state.value, model._settings.value)
                if (workshopAward != null) {
                    model.applyDriveIntelligenceXp(workshopAward)
                }
                model.appendLiveTrace(value)
                if (model.progressReady && automaticDriveTracking) {
                    model.liveProgressTracker.update(value, model.analyzer.state.value, model._settings.value.redlineRpm)?.let(model::applyLiveProgress)
                }
            }
        }
    }
}
