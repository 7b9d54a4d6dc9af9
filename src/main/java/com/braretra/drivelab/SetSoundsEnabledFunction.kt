/*
 * Adapts the view model's sound toggle into a one-argument Boolean callback.
 */
package com.braretra.drivelab

internal class SetSoundsEnabledFunction(
    private val viewModel: DriveLabViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) = viewModel.setSoundsEnabled(enabled)
}
