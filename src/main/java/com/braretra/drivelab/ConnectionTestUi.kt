package com.braretra.drivelab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label only; this function performs no copying itself.
 */
@Composable
private fun RowScope.copyTestReportButtonContent() {
    Text("COPY TEST REPORT")
}
