package com.braretra.drivelab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label only; nothing is reset by this function.
 */
@Composable
private fun RowScope.resetDriverDnaButtonContent() {
    Text("RESET DRIVER DNA")
}
