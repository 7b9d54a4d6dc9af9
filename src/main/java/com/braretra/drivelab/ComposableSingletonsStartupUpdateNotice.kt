/*
 * Renders the two fixed labels, UPDATE NOW and LATER, and exposes each as a top-level composable
 * lambda that fits a RowScope content slot.
 */
package com.braretra.drivelab

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text

@Composable private fun RowScope.updateNowButton() { Text(text = "UPDATE NOW") }
@Composable private fun RowScope.laterButton() { Text(text = "LATER") }

internal val updateNowButtonContent: @Composable RowScope.() -> Unit = { updateNowButton() }
internal val laterButtonContent: @Composable RowScope.() -> Unit = { laterButton() }
