/*
 * Wraps the view model's engine reset as a callable no-argument function object.
 */
package com.braretra.drivelab

private class ResetEngineFunction(
    private val viewModel: DriveLabViewModel
) : Function0<Unit> {
    override fun invoke() = viewModel.resetEngine()
}
