package com.braretra.drivelab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Callable only within a RowScope, such as a Button's content lambda.
 */
@Composable
private fun RowScope.doneButtonContent() {
    Text("DONE")
}

@Composable
private fun RowScope.copySummaryButtonContent() {
    Text("COPY SUMMARY")
}
