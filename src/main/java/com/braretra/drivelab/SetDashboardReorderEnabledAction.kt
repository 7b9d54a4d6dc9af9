package com.braretra.drivelab

/**
 * Forwards the switch's enabled flag to setDashboardReorderEnabled on the view model.
 */
internal class SetDashboardReorderEnabledAction(
    private val viewModel: DriveLabViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        viewModel.setDashboardReorderEnabled(enabled)
    }
}
