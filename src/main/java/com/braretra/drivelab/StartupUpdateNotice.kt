/*
 * Shows the startup dialogs for an app update. StartupUpdateManagedNotice is the entry point.
 * While an install is downloading or verifying, it shows a progress dialog that cannot be closed.
 * Otherwise it hands off to StartupUpdateNotice. That dialog offers the update only when one is
 * available, newer than this build, and not already put off. A put-off update is remembered by its
 * version code in saveable state, so it stays hidden across recomposition and configuration
 * changes, but any other version code shows again.
 */
package com.braretra.drivelab

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
fun StartupUpdateNotice(state: UpdateState, onInstall: () -> Unit) {
    // -1 means nothing has been put off yet, because the dialog only ever stores version codes
    // above 37 here.
    val dismissed = rememberSaveable { mutableLongStateOf(-1L) }
    // Every check below must pass for the dialog to appear. For example, an available update with
    // version code 38 that was never put off is shown, while a code of 37 or lower never is.
    val update = state.update
    // 37 is the version code of this build
    if (state.condition != UpdateCondition.AVAILABLE || update == null || update.versionCode <= 37L || dismissed.longValue == update.versionCode) return
    AlertDialog(
        onDismissRequest = { if (!update.required) dismissed.longValue = update.versionCode },
        confirmButton = { Button(onClick = onInstall) { Text("Update now") } },
        dismissButton = {
            if (!update.required) {
                // The "Later" button exists only for optional updates and records the same version
                // code as tapping outside the dialog does. A required update can therefore be
                // closed only by installing it.
                TextButton(onClick = { dismissed.longValue = update.versionCode }) { Text("Later") }
            }
        },
        title = {
            Text(
                text = if (update.required) "DriveLab Update Required" else "DriveLab Update Available",
                color = DriveCyan,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Text(
                text = buildString {
                    append("DriveLab Telem ${update.versionName} (${update.versionCode}) is available.")
                    // This installed version text is fixed and must stay in step with the 37 in
                    // the check above.
                    append("\n\nInstalled: 2.4.0 (37)\n")
                    // Release notes get a blank line on each side, and only when they contain
                    // visible text.
                    if (!update.notes.isNullOrBlank()) append("\n").append(update.notes).append("\n")
                    append("\nDriveLab verifies the signed manifest, APK hash, package name, version code, and signing certificate before opening Android's installer.")
                },
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
            )
        },
    )
}

/**
 * The startup notice as the app hosts it. An offered update shows StartupUpdateNotice; once the
 * user has chosen to install, the dialog follows AppUpdateManager through the download and the
 * checks, cannot be dismissed meanwhile, and closes when Android's installer takes over or a step
 * fails (the settings card then shows why).
 */
@Composable
fun StartupUpdateManagedNotice(state: UpdateState, onInstall: () -> Unit) {
    val update = state.update
    // Any other condition, or a missing update, falls back to the offer dialog, which may itself
    // decide to show nothing.
    if (update == null || (state.condition != UpdateCondition.DOWNLOADING && state.condition != UpdateCondition.VERIFYING)) {
        StartupUpdateNotice(state, onInstall)
        return
    }
    // The empty dismiss handler and empty confirm button leave the user no way to close this
    // dialog. It goes away only when the state's condition moves on.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {},
        title = {
            Text(
                text = "Updating DriveLab Telem",
                color = DriveCyan,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Text(
                text = "DriveLab Telem ${update.versionName} (${update.versionCode})\n\n${state.message} ${state.progressPercent}%",
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
            )
        },
    )
}
