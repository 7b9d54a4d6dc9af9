/*
 * Callable that deletes the captured crash from the view model by its id.
 */
package com.braretra.drivelab

internal class DeleteCrashAction (private val viewModel: DriveLabViewModel, private val crash: CrashIncident, ) : () -> Unit {
    override fun invoke() {
        viewModel.deleteCrash(crash.id)
    }
}
