package com.braretra.drivelab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun deactivateDeviceMessage() = Text("Deactivate this device?")

/**
 * The RowScope receiver means this and the other RowScope labels can only be called inside a
 * Row-scoped lambda, such as a Material3 Button's content slot.
 */
@Composable
private fun RowScope.returnToFreeEditionButton() = Text("RETURN TO FREE EDITION")

@Composable
private fun RowScope.offlineButton() = Text("OFFLINE")

@Composable
private fun RowScope.buyLicenseKeyButton() = Text("BUY A LICENSE KEY")

@Composable
private fun requestCodeText() = Text("Request code")

@Composable
private fun signedResponseText() = Text("Signed response")

@Composable
private fun RowScope.copyRequestButton() = Text("COPY REQUEST")

@Composable
private fun demoModeNoticeText() = Text("The phone returns to Demo Mode. Driver data, sessions, achievements, and layouts are preserved.")

@Composable
private fun RowScope.deactivateButton() = Text("DEACTIVATE")

@Composable
private fun RowScope.buyLicenseKeyOutlinedButton() = Text("BUY A LICENSE KEY")

@Composable
private fun RowScope.tryFullDemoModeButton() = Text("TRY FULL DEMO MODE")

@Composable
private fun RowScope.cancelTextButton() = Text("CANCEL")

@Composable
private fun RowScope.copyRequestCodeButton() = Text("COPY REQUEST CODE")

/**
 * Same text as licenseKeyFormatText, so a change to the key format needs both updated.
 */
@Composable
private fun licenseKeyPlaceholderText() = Text("DLT-XXXX-XXXX-XXXX-XXXX-XXXX")

@Composable
private fun RowScope.importOfflineActivationButton() = Text("IMPORT OFFLINE ACTIVATION")

@Composable
private fun signedActivationResponseText() = Text("Signed activation response")

@Composable
private fun RowScope.cancelActionButton() = Text("CANCEL")

@Composable
private fun licenseKeyText() = Text("License key")

@Composable
private fun offlineActivationText() = Text("Offline activation")

@Composable
private fun licenseKeyFormatText() = Text("DLT-XXXX-XXXX-XXXX-XXXX-XXXX")

@Composable
private fun fullLicenseKeyText() = Text("Full license key")

@Composable
private fun RowScope.importButton() = Text("IMPORT")

@Composable
private fun RowScope.refreshButton() = Text("REFRESH")

/**
 * This is the only label here that sets its own color; the others take the surrounding content
 * color.
 */
@Composable
private fun RowScope.deactivateDeviceButton() = Text("DEACTIVATE THIS DEVICE", color = driveRed)
