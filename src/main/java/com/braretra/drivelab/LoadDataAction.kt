/*
 * Publishes the loaded sessions, crashes and progress and syncs the live tracker to that progress.
 * Progress is marked ready only after that, so live progress is not applied before the loaded data
 * is in place.
 */
package com.braretra.drivelab

internal class LoadDataAction(
    private val model: DriveLabViewModel,
    private val loadedSessions: List<SessionSummary>,
    private val loadedCrashes: List<CrashIncident>,
    private val loadedProgress: DriverProgress,
) {
    suspend fun execute() {
        model._sessions.value = loadedSessions
        model._crashes.value = loadedCrashes
        model._progress.value = loadedProgress
        model.liveProgressTracker.sync(loadedProgress, model.analyzer.state.value)
        model.progressReady = true
    }
}
