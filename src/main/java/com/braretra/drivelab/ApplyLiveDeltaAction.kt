/*
 * Forwards one live progress delta to the model's progress store.
 */
package com.braretra.drivelab

internal class ApplyLiveDeltaAction(
    private val model: DriveLabViewModel,
    private val delta: LiveProgressDelta,
) {
    suspend fun execute() = model.progressStore.applyLiveDelta(delta)
}
