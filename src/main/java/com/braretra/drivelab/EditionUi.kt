/*
 * Edition screens: the free banner, a dialog and a card that take a Full license key, and a
 * preview card and an overlay for locked features, each offering purchase or license entry. Key
 * entry works the same in the dialog and the card: input is upper-cased and cut to 40 characters,
 * and the activate button needs at least 20 letters or digits and no activation in progress, then
 * passes the key to onActivate. Purchase goes through openEditionPurchaseUrl, which opens a view
 * intent.
 */
package com.braretra.drivelab

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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

@Composable
private fun RowScope.getFullLicenseButtonContent() {
    Text("GET A FULL LICENSE")
}

@Composable
private fun fullEditionFeatureContent() {
    Text(
        "FULL EDITION FEATURE",
        color = DriveAmber,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun RowScope.continueFreeButtonContent() {
    Text("CONTINUE FREE")
}

@Composable
private fun RowScope.getFullLicenseAltButtonContent() {
    Text("GET A FULL LICENSE")
}

@Composable
private fun RowScope.seeFullEditionButtonContent() {
    Text("SEE FULL EDITION")
}

@Composable
private fun RowScope.getFullVersionButtonContent() {
    Text("GET FULL VERSION")
}

@Composable
private fun RowScope.unlockFullEditionButtonContent() {
    Text("UNLOCK FULL EDITION")
}

@Composable
private fun RowScope.licenseKeyButtonContent() {
    Text("LICENSE KEY")
}

@Composable
private fun licenseKeyPlaceholderContent() {
    Text("DLT-XXXX-XXXX-XXXX-XXXX-XXXX")
}

@Composable
private fun fullLicenseKeyLabelContent() {
    Text("Full license key")
}

@Composable
private fun fullLicenseKeyHintContent() {
    Text("Full license key")
}

/**
 * Banner for free users; it has no condition of its own, and the button only reports the tap
 * through onUpgrade.
 */
@Composable
fun FreeEditionBanner(onUpgrade: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DriveCyan.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
            .border(1.dp, DriveCyan.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
            .padding(13.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("DRIVELAB FREE", color = DriveCyan, fontWeight = FontWeight.Black)
            Text(
                "FREE EDITION",
                color = DriveGreen,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
        }
        Text(
            "Live BeamNG speed, RPM, gear, pedals, fuel, temperatures, connection setup, and secure updates are available.",
            color = Color.White.copy(alpha = 0.88f),
            style = MaterialTheme.typography.bodySmall
        )
        OutlinedButton(onClick = onUpgrade, modifier = Modifier.fillMaxWidth()) {
            Text("UPGRADE TO FULL")
        }
    }
}

/** Explains that [featureName] needs the Full edition and offers license activation and purchase. */
@Composable
fun FullEditionLockDialog(
    featureName: String,
    state: LicenseState,
    onActivate: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Saveable, so a half-typed key survives configuration changes; nothing here clears it after
    // activation.
    var licenseKey by rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                "ENTER LICENSE",
                color = DriveIceWhite,
                style = MaterialTheme.typography.labelLarge
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    featureName,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    "Free Edition remains available permanently. A DriveLab Full license unlocks $featureName and every other advanced feature.",
                    color = DriveMuted
                )
                // Key entry appears only when the license state is configured.
                if (state.configured) {
                    // The 40-character cut counts dashes as well.
                    OutlinedTextField(
                        value = licenseKey,
                        onValueChange = { input -> licenseKey = input.uppercase().take(40) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Full License Key") },
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Characters,
                            keyboardType = KeyboardType.Ascii
                        ),
                        singleLine = true
                    )
                    // Only letters and digits count toward the minimum key length.
                    val keyLength = licenseKey.count { it.isLetterOrDigit() }
                    // ABCD-EFGH-IJKL-MNOP-QRST has 20 letters and enables the button, while 19
                    // letters do not; onActivate receives the raw text, dashes included.
                    val canActivate = !state.busy && keyLength >= 20
                    Button(
                        onClick = { onActivate(licenseKey) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = canActivate
                    ) {
                        // While busy the button is also disabled, and its label asks the user to
                        // wait.
                        Text(if (state.busy) "PLEASE WAIT..." else "ACTIVATE FULL EDITION")
                    }
                    // The license state's message is shown under the button as it stands.
                    Text(state.message, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
                }
                if ("https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID".isNotBlank()) {
                    OutlinedButton(
                        onClick = {
                            openEditionPurchaseUrl(context, "https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID")
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(
                            "BUY FULL EDITION",
                            color = DriveIceWhite,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
                Text(
                    "No subscription is required.",
                    modifier = Modifier.fillMaxWidth(),
                    color = DriveMuted,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("CLOSE") }
        }
    )
}

/**
 * Inline version of the dialog's license entry; once the full app is usable it only shows the
 * unlocked summary, with a green border and title.
 */
@Composable
fun UpgradeFullEditionCard(state: LicenseState, onActivate: (String) -> Unit) {
    var licenseKey by rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .border(
                1.dp,
                if (state.canUseFullApp) DriveGreen.copy(alpha = 0.35f) else DriveCyan.copy(alpha = 0.25f),
                RoundedCornerShape(18.dp)
            )
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(
                if (state.canUseFullApp) "DRIVELAB FULL" else "UPGRADE TO FULL",
                color = if (state.canUseFullApp) DriveGreen else DriveCyan,
                fontWeight = FontWeight.Black
            )
            // FULL DEMO replaces the edition label while a demo preview runs without a full
            // unlock.
            Text(
                if (state.demoPreview && !state.canUseFullApp) "FULL DEMO" else state.appEditionLabel,
                color = if (state.canUseFullApp) DriveGreen else DriveAmber,
                fontWeight = FontWeight.Bold
            )
        }
        if (state.canUseFullApp) {
            Text(
                "Every dashboard, race lab, analysis tool, automatic session, progression feature, crash recorder, graph, and export is unlocked.",
                color = DriveMuted,
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            Text(
                "Free Edition works permanently without activation. Enter a Full license to unlock every advanced feature.",
                color = DriveMuted,
                style = MaterialTheme.typography.bodySmall
            )
            if (state.configured) {
                OutlinedTextField(
                    value = licenseKey,
                    onValueChange = { input -> licenseKey = input.uppercase().take(40) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Full License Key") },
                    placeholder = { Text("XXXX-XXXX-XXXX-XXXX-XXXX") },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters,
                        keyboardType = KeyboardType.Ascii
                    ),
                    singleLine = true
                )
                // Only letters and digits count toward the minimum key length.
                val keyLength = licenseKey.count { it.isLetterOrDigit() }
                val canActivate = !state.busy && keyLength >= 20
                Button(
                    onClick = { onActivate(licenseKey) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canActivate
                ) {
                    Text(if (state.busy) "PLEASE WAIT..." else "ACTIVATE FULL EDITION")
                }
            }
            if ("https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID".isNotBlank()) {
                OutlinedButton(
                    onClick = {
                        openEditionPurchaseUrl(context, "https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID")
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        "BUY FULL EDITION",
                        color = DriveIceWhite,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}

/**
 * Card for a locked feature with a single upgrade action passed back to the caller.
 */
@Composable
fun FullEditionPreviewCard(
    title: String,
    description: String,
    onUpgrade: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .border(1.dp, DriveAmber.copy(alpha = 0.35f), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold)
            Text("FULL", color = DriveAmber, fontWeight = FontWeight.Black)
        }
        Text(description, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        Button(onClick = onUpgrade, modifier = Modifier.fillMaxWidth()) { Text("UPGRADE") }
    }
}

@Composable
fun FullEditionPreviewOverlay(featureName: String, onEnterLicense: () -> Unit) {
    val context = LocalContext.current
    // Three page names get their own description; any other name gets the generic text with the
    // name inserted.
    val description = when (featureName) {
        "Cockpit Dashboards" -> "The complete Cockpit page is shown below as a disabled preview. DriveLab Full unlocks every layout, gauge, style, and control."
        "RaceLink Multiplayer" -> "The complete RaceLink page is shown below as a disabled preview. DriveLab Full unlocks friends, rooms, invitations, chat, and competition tools."
        "Driving Analysis" -> "The complete Analyze page is shown below as a disabled preview. DriveLab Full unlocks sessions, graphs, coaching, crash history, achievements, and exports."
        else -> "$featureName is shown below as a disabled preview and is available with DriveLab Full."
    }
    // The outer padding comes before the background, so it spaces the panel from the page edges
    // instead of padding its inside.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp, top = 24.dp, end = 14.dp, bottom = 8.dp)
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .border(1.dp, DriveCyan.copy(alpha = 0.38f), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("FULL EDITION REQUIRED", color = DriveAmber, fontWeight = FontWeight.Black)
            Text(
                "FREE PREVIEW",
                color = DriveMuted,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
        }
        Text(
            featureName,
            color = Color.White,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            description,
            color = Color.White.copy(alpha = 0.84f),
            style = MaterialTheme.typography.bodySmall
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = {
                    // Without a purchase page, fall back to license entry.
                    if ("https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID".isNotBlank()) {
                        openEditionPurchaseUrl(context, "https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID")
                    } else {
                        onEnterLicense()
                    }
                },
                modifier = Modifier.weight(1f)
            ) {
                Text("BUY FULL EDITION", style = MaterialTheme.typography.labelMedium)
            }
            // This button always goes to license entry, whatever the other button does.
            OutlinedButton(onClick = onEnterLicense, modifier = Modifier.weight(1f)) {
                Text("ENTER LICENSE", style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/**
 * Opens the page in whatever app handles the link; NEW_TASK lets the start work from a context
 * that is not an activity. runCatching drops any failure, such as no app able to open it, so the
 * tap then does nothing.
 */
private fun openEditionPurchaseUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
