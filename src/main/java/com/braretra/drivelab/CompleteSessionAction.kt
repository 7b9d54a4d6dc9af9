/*
 * Saves a finished session, refreshes the session and intelligence lists, then publishes a
 * completion summary and records telemetry. The save runs on the IO dispatcher before any
 * in-memory state changes.
 */
package com.braretra.drivelab

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class CompleteSessionAction(
    private val model: DriveLabViewModel,
    private val session: SessionSummary,
    private val startingXp: Long,
    private val previousSession: SessionSummary?,
    private val wasAutomatic: Boolean,
    private val intelligenceRecord: DriveIntelligenceRecord,
) {
    suspend fun execute() {
        withContext(Dispatchers.IO) {
            model.sessionStore.saveSession(session)
        }
        // Puts the session first and drops any entry with the same id, so completing a session
        // again replaces it rather than duplicating it.
        model._sessions.value = listOf(session) + model._sessions.value.filterNot { item -> item.id == session.id }
        model._driveIntelligenceRecords.value = model.driveIntelligenceEngine.loadRecords()
        // XP is read after this delay, so progress applied in the meantime counts toward
        // xpEarned.
        delay(250)
        // XP earned is the rise in total XP since startingXp, floored at zero; for example, 1200
        // now against 1000 at the start gives 200.
        model._completedDriveSession.value = CompletedDriveSession(
            session = session,
            previousSession = previousSession,
            xpEarned = (model._progress.value.totalXp - startingXp).coerceAtLeast(0L),
            automatic = wasAutomatic,
            intelligence = intelligenceRecord,
        )
        model.lifecycleTelemetry.recordFeatureCompleted("sessions", "completed")
        model.lifecycleTelemetry.recordSessionSummary(session, wasAutomatic)
        model.lifecycleTelemetry.flush()
    }
}
