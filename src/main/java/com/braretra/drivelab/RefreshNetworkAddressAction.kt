/*
 * Callable that forwards to the view model's refreshNetworkAddress when invoked.
 */
package com.braretra.drivelab

internal class RefreshNetworkAddressAction (private val viewModel: DriveLabViewModel, ) : () -> Unit {
    override fun invoke() {
        viewModel.refreshNetworkAddress()
    }
}
