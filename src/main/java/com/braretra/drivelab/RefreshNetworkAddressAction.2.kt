package com.braretra.drivelab

/**
 * Zero-argument callback that forwards to the view model's network address refresh.
 */
internal class RefreshNetworkAddressAction(
    private val viewModel: DriveLabViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshNetworkAddress()
    }
}
