package com.braretra.drivelab

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import n0.t4_2
import n0.u4_2

@Composable
fun StartupUpdateNotice(state: UpdateState, onInstall: () -> Unit) {
    // Holds the version code the user postponed, or -1 for none. It survives configuration
    // changes, and a newer version shows the dialog again.
    val dismissed = rememberSaveable { mutableLongStateOf(-1L) }
    val update = state.update
    // 37 is the version code of this build
    if (state.condition != UpdateCondition.AVAILABLE || update == null || update.versionCode <= 37L || dismissed.longValue == update.versionCode) return
    // Shown only when an update is available, newer than this build and not postponed. Required
    // updates can't be dismissed: onDismissRequest ignores them and "Later" is hidden.
    AlertDialog(
        onDismissRequest = { if (!update.required) dismissed.longValue = update.versionCode },
        confirmButton = { Button(onClick = onInstall) { Text("Update now") } },
        dismissButton = {
            if (!update.required) {
                TextButton(onClick = { dismissed.longValue = update.versionCode }) { Text("Later") }
            }
        },
        title = {
            Text(
                text = if (update.required) "DriveLab Update Required" else "DriveLab Update Available",
                color = DriveCyan,
                fontWeight = v2.k_2.j,
            )
        },
        text = {
            Text(
                text = buildString {
                    append("DriveLab Telem ${update.versionName} (${update.versionCode}) is available.")
                    // Must stay in step with the 37 in the check above.
                    append("\n\nInstalled: 2.4.0 (37)\n")
                    if (!update.notes.isNullOrBlank()) append("\n").append(update.notes).append("\n")
                    append("\nDriveLab verifies the signed manifest, APK hash, package name, version code, and signing certificate before opening Android's installer.")
                },
                color = n1.s_2.c,
                style = (u4_2.a.current as t4_2).k,
            )
        },
    )
}
