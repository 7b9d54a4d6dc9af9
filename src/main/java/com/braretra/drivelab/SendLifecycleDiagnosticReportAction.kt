/*
 * Wraps the view model's sendLifecycleDiagnosticReport call as a no-argument function object.
 */
package com.braretra.drivelab

internal class SendLifecycleDiagnosticReportAction(
    private val viewModel: DriveLabViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.sendLifecycleDiagnosticReport()
    }
}
