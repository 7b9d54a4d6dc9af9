/*
 * Writes a crash incident through the view model's session store on the IO dispatcher, then puts
 * it at the head of the view model's in-memory crash list.
 */
package com.braretra.drivelab

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveCrashAction(
    private val model: DriveLabViewModel,
    private val crash: CrashIncident,
) {
    /**
     * If saveCrash throws, the exception leaves execute before the list assignment, so memory
     * never shows a crash that was not stored.
     */
    suspend fun execute() {
        // The store write finishes before the in-memory list changes.
        withContext(Dispatchers.IO) {
            model.sessionStore.saveCrash(crash)
        }
        // The crash goes to the front, and any entry with the same id is dropped, so ids stay
        // unique.
        model._crashes.value = listOf(crash) + model._crashes.value.filterNot { item -> item.id == crash.id }
    }
}
