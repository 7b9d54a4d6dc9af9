/*
 * Builds the license screens in Compose: a full-page activation screen and a compact settings
 * card, both drawn from a LicenseState. Each screen shows status, online key activation, the
 * offline request/response exchange and Demo Mode controls. The composables hold only local text
 * input and dialog flags; every real action goes out through the caller's callbacks. Each input's
 * enable rule is checked against that state and the typed text before its callback fires. Private
 * helpers copy text to the clipboard, open the purchase page in a browser and format certificate
 * times, and purchase buttons appear only while LICENSE_PURCHASE_URL is not blank.
 */
package com.braretra.drivelab

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date

/**
 * Each of these private composables renders one fixed label as Text; the RowScope ones are
 * extensions, so they can only be called where a RowScope receiver exists, such as inside button
 * content.
 */
@Composable
private fun deactivateDeviceMessage() = Text("Deactivate this device?")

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
 * Uses DriveRed, the same color the deactivation dialog gives its confirm button.
 */
@Composable
private fun RowScope.deactivateDeviceButton() = Text("DEACTIVATE THIS DEVICE", color = DriveRed)

/**
 * Both screens show their purchase button and its note only while this constant is not blank, so
 * emptying it hides purchasing without touching the layout code.
 */
private const val LICENSE_PURCHASE_URL = "https://checkout.example/drivelab"

/**
 * Full-page activation flow. It never changes license state itself: activation, offline import,
 * demo entry and update actions are all handed to the callbacks, and the screen only re-renders
 * from the new state and updateState it is given.
 */
@Composable
fun LicenseActivationScreen(
    state: LicenseState,
    updateState: UpdateState,
    requestCode: String,
    onActivate: (String) -> Unit,
    onImportOffline: (String) -> Unit,
    onTryDemo: () -> Unit,
    onCheckUpdate: () -> Unit,
    onInstallUpdate: () -> Unit,
) {
    // rememberSaveable keeps the typed key and pasted response across recomposition and
    // saved-state restoration, such as a rotation, so a half-typed key is not lost.
    var key by rememberSaveable { mutableStateOf("") }
    var response by rememberSaveable { mutableStateOf("") }
    // Read once here so the copy and purchase click handlers can use it later.
    val context = LocalContext.current
    Column(
        Modifier
            .fillMaxSize()
            .background(DriveBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            "DriveLab Telem",
            color = Color.White,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.headlineMedium,
        )
        Text("SELF-HOSTED LICENSE", color = DriveCyan, fontWeight = FontWeight.Bold)
        Text(
            "Activate the full app or use the complete animated Demo Mode. Telemetry and driver data remain on this phone.",
            color = DriveMuted,
        )
        Column(
            Modifier
                .fillMaxWidth()
                .background(DrivePanel, RoundedCornerShape(18.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("LICENSE STATUS", color = DriveCyan, fontWeight = FontWeight.Bold)
                // The third argument is true only for EXPIRED, REVOKED and ERROR, so any other
                // condition, whether or not the full app is usable, gets the non-error chip style.
                StatusChip(
                    state.statusLabel,
                    state.canUseFullApp,
                    state.condition == LicenseCondition.EXPIRED ||
                        state.condition == LicenseCondition.REVOKED ||
                        state.condition == LicenseCondition.ERROR,
                )
            }
            // Only ERROR turns the message amber; EXPIRED and REVOKED still use the muted color
            // here.
            Text(
                state.message,
                color = if (state.condition == LicenseCondition.ERROR) DriveAmber else DriveMuted,
            )
        }
        UpdateSettingsCard(updateState, onCheckUpdate, onInstallUpdate)

        // Online activation is offered only in a configured build; otherwise an InfoBlock replaces
        // the whole card and Demo Mode stays reachable below.
        if (state.configured) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(DrivePanel, RoundedCornerShape(18.dp))
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text("ONLINE ACTIVATION", color = DriveCyan, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = key,
                    onValueChange = { key = it.uppercase().take(40) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("License key") },
                    placeholder = { Text("XXXX-XXXX-XXXX-XXXX") },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters,
                        keyboardType = KeyboardType.Ascii,
                    ),
                    singleLine = true,
                )
                Button(
                    onClick = { onActivate(key) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.busy && key.filter { it.isLetterOrDigit() }.length >= 20,
                ) {
                    Text(if (state.busy) "PLEASE WAIT…" else "ACTIVATE FULL LICENSE")
                }
                // The purchase button is not disabled by a missing configuration, only by busy.
                if (LICENSE_PURCHASE_URL.isNotBlank()) {
                    OutlinedButton(
                        onClick = { openExternalUrl(context, LICENSE_PURCHASE_URL) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.busy,
                    ) {
                        Text("BUY FULL LICENSE")
                    }
                    Text(
                        "Opens the publisher's checkout page in your browser.",
                        modifier = Modifier.fillMaxWidth(),
                        color = DriveMuted,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        } else {
            InfoBlock(
                "Build configuration required",
                "Run CONFIGURE-LICENSING.ps1 with your Cloudflare Tunnel URL and server public key, then rebuild the APK. Demo Mode still works in this unconfigured build.",
            )
        }

        Column(
            Modifier
                .fillMaxWidth()
                .background(DrivePanel, RoundedCornerShape(18.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("OFFLINE ACTIVATION", color = DriveCyan, fontWeight = FontWeight.Bold)
            Text(
                "Send the request code and purchase key to the publisher. Paste the signed response below.",
                color = DriveMuted,
            )
            // Read-only with a no-op change handler, so the field always mirrors the requestCode
            // passed in and the user can only select or copy it.
            OutlinedTextField(
                value = requestCode,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                label = { Text("Request code") },
                maxLines = 5,
                minLines = 3,
            )
            // The label passed with the copied text is what the clipboard shows as the clip's
            // description, not part of the pasted text.
            OutlinedButton(
                onClick = { copyText(context, "DriveLab offline request", requestCode) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("COPY REQUEST CODE")
            }
            OutlinedTextField(
                value = response,
                onValueChange = { response = it.trim() },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Signed response") },
                maxLines = 5,
                minLines = 3,
            )
            Button(
                onClick = { onImportOffline(response) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy && response.length > 80 && state.configured,
            ) {
                Text("IMPORT OFFLINE RESPONSE")
            }
        }

        // Demo entry is blocked only while busy, so it stays available in unconfigured builds.
        OutlinedButton(
            onClick = onTryDemo,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.busy,
        ) {
            Text("TRY FULL DEMO MODE")
        }
        Text(
            "The app checks the signed certificate locally for immediate startup, then silently verifies it online whenever the app launches or returns to the foreground. Offline access remains available through the certificate grace date.",
            modifier = Modifier.fillMaxWidth(),
            color = DriveMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Compact license panel for a settings page. Deactivation and offline import each go through a
 * local dialog before their callback fires, while refresh, leaving demo and activation call back
 * directly.
 */
@Composable
fun LicenseSettingsCard(
    state: LicenseState,
    requestCode: String,
    onRefresh: () -> Unit,
    onDeactivate: () -> Unit,
    onImportOffline: (String) -> Unit,
    onLeaveDemo: () -> Unit,
    onActivate: (String) -> Unit,
) {
    // All four values survive saved-state restoration, so an open dialog or a half-typed key
    // reappears after recreation.
    var confirmDeactivation by rememberSaveable { mutableStateOf(false) }
    var showOfflineDialog by rememberSaveable { mutableStateOf(false) }
    var offlineResponse by rememberSaveable { mutableStateOf("") }
    var key by rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    // Held in a local val so the null checks below smart-cast it for the detail lines and the
    // deactivate button.
    val cert = state.certificate
    Column(
        Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("LICENSE", color = DriveCyan, fontWeight = FontWeight.Bold)
            StatusChip(
                state.statusLabel,
                state.canUseFullApp,
                state.condition in listOf(
                    LicenseCondition.EXPIRED,
                    LicenseCondition.REVOKED,
                    LicenseCondition.ERROR,
                ),
            )
        }
        Text(state.message, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        // Zero or less means no online verification is on record, so the line is hidden rather
        // than formatting a zero timestamp; this value is in milliseconds.
        if (state.lastOnlineVerifiedAtMs > 0L) {
            Text(
                "Online verified: ${formatLicenseDateTime(state.lastOnlineVerifiedAtMs)}",
                color = DriveMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (cert != null) {
            Text("License: ${cert.licenseId}", color = Color.White)
            Text("Edition: ${cert.edition.uppercase()}", color = DriveMuted)
            Text("Devices: ${cert.activeDevices} of ${cert.deviceLimit}", color = DriveMuted)
            // graceUntil is in seconds, unlike lastOnlineVerifiedAtMs, so it goes through
            // formatLicenseDate.
            Text("Offline access through: ${formatLicenseDate(cert.graceUntil)}", color = DriveMuted)
        }
        // The upgrade section appears whenever the full app is unusable, including during Demo
        // Mode, and the activate button inside still requires a configured build.
        if (!state.canUseFullApp) {
            Text("UPGRADE TO FULL", color = DriveAmber, fontWeight = FontWeight.Bold)
            Text(
                "Enter a permanent DriveLab Full license key. Free Edition remains usable without activation.",
                color = DriveMuted,
                style = MaterialTheme.typography.bodySmall,
            )
            OutlinedTextField(
                value = key,
                onValueChange = { key = it.uppercase().filter { char ->
                    char.isLetterOrDigit() || char == '-'
                }.take(40) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text("License key") },
                placeholder = { Text("XXXX-XXXX-XXXX-XXXX") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    keyboardType = KeyboardType.Ascii,
                ),
                singleLine = true,
            )
            Button(
                onClick = { onActivate(key.trim()) },
                modifier = Modifier.fillMaxWidth(),
                enabled = state.configured && !state.busy &&
                    key.filter { it.isLetterOrDigit() }.length >= 20,
            ) {
                Text(if (state.busy) "CHECKING LICENSE..." else "ACTIVATE FULL EDITION")
            }
            if (!state.configured) {
                Text(
                    "Full-license activation is unavailable in this build. Free Edition remains active.",
                    color = DriveAmber,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Shown only while previewing without a full license, so a licensed device never sees the
        // demo exit.
        if (state.demoPreview && !state.canUseFullApp) {
            Text("Full Demo Mode is active. Turn it off to return to Free Edition.", color = DriveAmber)
            OutlinedButton(onClick = onLeaveDemo, modifier = Modifier.fillMaxWidth()) {
                Text("TURN OFF DEMO MODE")
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both buttons share the row equally by weight and need a configured build, since
            // refresh and offline import both depend on it.
            OutlinedButton(
                onClick = onRefresh,
                modifier = Modifier.weight(1f),
                enabled = state.configured && !state.busy,
            ) {
                Text("REFRESH")
            }
            OutlinedButton(
                onClick = { showOfflineDialog = true },
                modifier = Modifier.weight(1f),
                enabled = state.configured && !state.busy,
            ) {
                Text("OFFLINE")
            }
        }
        // The purchase button stays visible during Demo Mode even if canUseFullApp is true, and is
        // hidden only for a licensed device outside demo.
        if (LICENSE_PURCHASE_URL.isNotBlank() && (!state.canUseFullApp || state.demoPreview)) {
            OutlinedButton(
                onClick = { openExternalUrl(context, LICENSE_PURCHASE_URL) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("BUY FULL LICENSE")
            }
        }
        // Deactivation is offered only when a certificate is present; the click just opens the
        // confirmation dialog.
        if (cert != null) {
            TextButton(
                onClick = { confirmDeactivation = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("DEACTIVATE THIS DEVICE")
            }
        }
    }

    // Drawn outside the card Column so the dialog overlays the screen; dismissing by tapping
    // outside or CANCEL only clears the flag.
    if (confirmDeactivation) {
        AlertDialog(
            onDismissRequest = { confirmDeactivation = false },
            confirmButton = {
                Button(
                    onClick = {
                        onDeactivate()
                        confirmDeactivation = false
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = DriveRed),
                ) {
                    Text("DEACTIVATE")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmDeactivation = false }) {
                    Text("CANCEL")
                }
            },
            title = { Text("Deactivate this device?") },
            text = {
                Text("The full license will be removed from this phone. You can activate it again later.")
            },
        )
    }

    // The offline dialog lets the settings card do the full request/response exchange without
    // leaving the settings page.
    if (showOfflineDialog) {
        AlertDialog(
            onDismissRequest = { showOfflineDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        onImportOffline(offlineResponse)
                        showOfflineDialog = false
                    },
                    enabled = offlineResponse.length > 80,
                ) {
                    Text("IMPORT")
                }
            },
            dismissButton = {
                TextButton(onClick = { showOfflineDialog = false }) {
                    Text("CANCEL")
                }
            },
            title = { Text("Offline activation") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Copy this request code and send it with the customer's license key to the publisher.")
                    OutlinedTextField(
                        value = requestCode,
                        onValueChange = {},
                        readOnly = true,
                        maxLines = 4,
                        minLines = 3,
                    )
                    OutlinedButton(
                        onClick = { copyText(context, "DriveLab offline request", requestCode) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("COPY REQUEST CODE")
                    }
                    OutlinedTextField(
                        value = offlineResponse,
                        onValueChange = { offlineResponse = it.trim() },
                        label = { Text("Signed response") },
                        maxLines = 4,
                        minLines = 3,
                    )
                }
            },
        )
    }
}

/**
 * The cast assumes the clipboard service is present; the text goes in as the primary clip,
 * replacing whatever the user had copied before.
 */
private fun copyText(context: Context, label: String, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}

/**
 * runCatching swallows any failure to start the view, for example when no app can open the URL, so
 * a tap then does nothing instead of crashing. FLAG_ACTIVITY_NEW_TASK lets the launch work even
 * when the context is not an Activity.
 */
private fun openExternalUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/**
 * Converts seconds to milliseconds for Date, so 86_400 becomes 86_400_000, and formats with the
 * device's default locale as a medium date without time.
 */
private fun formatLicenseDate(seconds: Long): String =
    DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(seconds * 1000L))

/**
 * Takes milliseconds directly and shows a medium date plus a short time in the default locale.
 */
private fun formatLicenseDateTime(millis: Long): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(millis))

/**
 * A titled note panel in the style of the license cards, for a message in place of a control.
 */
@Composable
fun InfoBlock(title: String, message: String) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(title, color = DriveAmber, fontWeight = FontWeight.Bold)
        Text(message, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
    }
}
