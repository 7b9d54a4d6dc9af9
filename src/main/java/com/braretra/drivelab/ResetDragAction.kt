/*
 * Callable that forwards to the view model's resetDrag when invoked.
 */
package com.braretra.drivelab

internal class ResetDragAction (private val viewModel: DriveLabViewModel, ) : () -> Unit {
    override fun invoke() {
        viewModel.resetDrag()
    }
}
