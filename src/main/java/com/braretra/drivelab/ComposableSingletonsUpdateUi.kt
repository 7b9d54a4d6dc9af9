/*
 * Exposes the fixed CHECK NOW label as one shared composable lambda for a RowScope content slot.
 */
package com.braretra.drivelab

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text

@Composable private fun RowScope.checkNowButton() { Text("CHECK NOW") }

internal val checkNowButtonContent: @Composable RowScope.() -> Unit = { checkNowButton() }
