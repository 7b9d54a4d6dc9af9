/*
 * Builds the Setup screen as one scrolling list of settings cards. Each card reads the settings,
 * connection or license state passed in and sends every change back through the view model, either
 * by a direct call or by an action object used as the click handler. SetupScreen lays the cards
 * out in a fixed order, which the starting scroll position relies on, and it owns the confirm step
 * for clearing driver data. Text fields and the redline slider keep local edits in remembered
 * state keyed on the saved value, and they commit those edits only when Apply is pressed or the
 * drag ends.
 */
package com.braretra.drivelab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * startAtLicense only picks the first visible item when the list state is created. Later changes
 * to it do not scroll the list.
 */
@Composable
fun SetupScreen(
    settings: AppSettings,
    connection: ConnectionState,
    phoneAddress: String,
    license: LicenseState,
    update: UpdateState,
    viewModel: DriveLabViewModel,
    padding: PaddingValues,
    startAtLicense: Boolean,
) {
    // Saveable, so an open confirm dialog survives a configuration change.
    var confirmClearData by rememberSaveable { mutableStateOf(false) }
    val intelligence by viewModel.driveIntelligenceState.collectAsState()
    // The starting index counts the items below from 0, beginning with the header. Adding,
    // removing or moving an item ahead of the licence cards shifts which card appears at the top.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        // Item 6 begins the licence section.
        state = rememberLazyListState(if (startAtLicense) 6 else 0),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { SectionHeader("Setup", "Connection, display, and app settings") }
        item { ConnectionDetailsCard(settings, connection, phoneAddress, viewModel) }
        item { ConnectionTestCard(settings, connection, phoneAddress, onRestartListeners = RestartListenersAction(viewModel)) }
        item { UnitsCard(settings, viewModel) }
        item { DashboardSettingsCard(settings, license, viewModel) }
        item { AppSettingsCard(settings, license, viewModel) }
        item { UpgradeFullEditionCard(license, ActivateLicenseAction(viewModel)) }
        // requestCode is computed again only when the license state changes, not on every
        // recomposition.
        item {
            LicenseSettingsCard(
                state = license,
                requestCode = remember(license) { viewModel.offlineLicenseRequestCode() },
                onRefresh = RefreshLicenseAction(viewModel),
                onDeactivate = DeactivateLicenseAction(viewModel),
                onImportOffline = ImportOfflineLicenseAction(viewModel),
                onLeaveDemo = LeaveLicenseDemoAction(viewModel),
                onActivate = ActivateLicenseAction(viewModel)
            )
        }
        item { UpdateSettingsCard(update, CheckForUpdateAction(viewModel), DownloadAndInstallUpdateAction(viewModel)) }
        item { DriveIntelligenceSettingsCard(settings, license.fullFeaturesUnlocked, intelligence, viewModel) }
        item { ReportingSettingsCard(viewModel) }
        item {
            DashboardCard("DRIVER DATA") {
                Text(
                    "Clears progress, XP, stats, achievements, and Driver DNA stored on this phone.",
                    color = DriveMuted,
                    style = MaterialTheme.typography.bodySmall
                )
                // This only raises the flag. Nothing is deleted until the dialog below is
                // confirmed.
                OutlinedButton(onClick = { confirmClearData = true }, modifier = Modifier.fillMaxWidth()) {
                    Text("CLEAR DRIVER DATA", color = DriveRed)
                }
            }
        }
    }
    // The dialog sits outside the LazyColumn, so it is shown whatever the scroll position.
    if (confirmClearData) {
        // The confirm handler closes the dialog first and then calls clearDriverData. Dismissing
        // or cancelling only resets the flag.
        AlertDialog(
            onDismissRequest = { confirmClearData = false },
            title = { Text("Clear driver data?") },
            text = { Text("Progress, XP, stats, achievements, and Driver DNA on this phone are deleted.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmClearData = false
                    viewModel.clearDriverData()
                }) { Text("CLEAR", color = DriveRed) }
            },
            dismissButton = { TextButton(onClick = { confirmClearData = false }) { Text("CANCEL") } }
        )
    }
}

/**
 * The port fields hold raw text, so a half-typed or empty value can sit in them until Apply is
 * pressed.
 */
@Composable
private fun ConnectionDetailsCard(
    settings: AppSettings,
    connection: ConnectionState,
    phoneAddress: String,
    viewModel: DriveLabViewModel,
) {
    // Keyed on the saved ports, so the fields follow a change made elsewhere.
    var outGaugePort by rememberSaveable(settings.outGaugePort) { mutableStateOf(settings.outGaugePort.toString()) }
    var motionPort by rememberSaveable(settings.motionPort) { mutableStateOf(settings.motionPort.toString()) }
    DashboardCard("CONNECTION") {
        // The chip shows as active when either listener is receiving data or demo mode is on.
        StatusChip(connection.statusText, connection.outGaugeActive || connection.motionActive || connection.demoMode)
        LabeledValueRow("Phone IP", phoneAddress)
        // The source row appears only once a sender address is known.
        if (connection.sourceAddress.isNotBlank()) LabeledValueRow("BeamNG PC", connection.sourceAddress)
        Text(
            "In BeamNG open Options > Other > Protocols. Send OutGauge to $phoneAddress port ${settings.outGaugePort} and MotionSim to $phoneAddress port ${settings.motionPort}.",
            color = DriveMuted,
            style = MaterialTheme.typography.bodySmall
        )
        OutlinedButton(onClick = RefreshNetworkAddressAction(viewModel), modifier = Modifier.fillMaxWidth()) { Text("REFRESH PHONE IP") }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Non-digits are stripped and the result is cut to five characters. For example,
            // "12a34567" becomes "1234567" and then "12345".
            OutlinedTextField(
                value = outGaugePort,
                onValueChange = { outGaugePort = it.filter(Char::isDigit).take(5) },
                label = { Text("OutGauge port") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f)
            )
            OutlinedTextField(
                value = motionPort,
                onValueChange = { motionPort = it.filter(Char::isDigit).take(5) },
                label = { Text("MotionSim port") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f)
            )
        }
        // An empty field gives toIntOrNull null, and the saved port is passed instead. Five digits
        // allow values up to 99999, so any range limit depends on setPorts.
        Button(
            onClick = {
                viewModel.setPorts(
                    outGaugePort.toIntOrNull() ?: settings.outGaugePort,
                    motionPort.toIntOrNull() ?: settings.motionPort
                )
                // The fields show the ports in force, also when a blank or clamped entry left them as they were.
                outGaugePort = viewModel.settings.value.outGaugePort.toString()
                motionPort = viewModel.settings.value.motionPort.toString()
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("APPLY PORTS") }
        // This uses a different action from the Restart button on the connection test card.
        OutlinedButton(onClick = RestartListenersOnSetupAction(viewModel), modifier = Modifier.fillMaxWidth()) { Text("RESTART LISTENERS") }
        CheckRow("Demo Mode (simulated drive)", settings.demoMode, onCheckedChange = SetDemoModeAction(viewModel))
    }
}

@Composable
private fun UnitsCard(settings: AppSettings, viewModel: DriveLabViewModel) {
    // The local value follows the saved redline whenever that value changes, and it survives a
    // configuration change.
    var redline by rememberSaveable(settings.redlineRpm) { mutableFloatStateOf(settings.redlineRpm.toFloat()) }
    DashboardCard("DISPLAY AND UNITS") {
        Text("Speed", color = Color.White)
        ToggleOptionRow("MPH", settings.units == UnitSystem.MPH) { viewModel.setUnits(UnitSystem.MPH) }
        ToggleOptionRow("KM/H", settings.units == UnitSystem.KPH) { viewModel.setUnits(UnitSystem.KPH) }
        Text("Temperature", color = Color.White)
        ToggleOptionRow("Celsius (°C)", settings.temperatureUnit == TemperatureUnit.CELSIUS) { viewModel.setTemperatureUnit(TemperatureUnit.CELSIUS) }
        ToggleOptionRow("Fahrenheit (°F)", settings.temperatureUnit == TemperatureUnit.FAHRENHEIT) { viewModel.setTemperatureUnit(TemperatureUnit.FAHRENHEIT) }
        Text("Boost", color = Color.White)
        ToggleOptionRow("bar", settings.boostUnit == BoostUnit.BAR) { viewModel.setBoostUnit(BoostUnit.BAR) }
        ToggleOptionRow("psi", settings.boostUnit == BoostUnit.PSI) { viewModel.setBoostUnit(BoostUnit.PSI) }
        LabeledValueRow("Redline", "${redline.toInt()} rpm")
        // While dragging, the value is rounded down to a whole hundred. For example, 7349.8 / 100
        // = 73.498, which becomes 73 and then 7300. setRedline runs only when the drag ends, so
        // intermediate values are never saved.
        Slider(
            value = redline,
            onValueChange = { redline = (it / 100f).toInt() * 100f },
            onValueChangeFinished = { viewModel.setRedline(redline.toInt()) },
            valueRange = 3_000f..12_000f
        )
        Text("Gauges", color = Color.White)
        // Each row passes only its own named flag to setGaugeVisibility.
        CheckRow("Show fuel", settings.showFuel) { viewModel.setGaugeVisibility(fuel = it) }
        CheckRow("Show temperatures", settings.showTemperatures) { viewModel.setGaugeVisibility(temperatures = it) }
        CheckRow("Show boost", settings.showTurbo) { viewModel.setGaugeVisibility(turbo = it) }
    }
}

@Composable
private fun DashboardSettingsCard(settings: AppSettings, license: LicenseState, viewModel: DriveLabViewModel) {
    // This flag gates both the full-edition startup tabs and dashboard reordering below.
    val fullUnlocked = license.fullFeaturesUnlocked
    DashboardCard("DASHBOARDS") {
        Text("Startup tab", color = Color.White)
        // A tab that needs the full edition is disabled without it but still shows as selected if
        // it is already the saved startup tab.
        MainTab.values().forEach { tab ->
            ToggleOptionRow(
                tab.fullEditionName(),
                settings.startupTab == tab,
                enabled = fullUnlocked || !tab.requiresFullEdition()
            ) { viewModel.setStartupTab(tab) }
        }
        // The suffix is added only while the full edition is locked, and the row is disabled at
        // the same time.
        CheckRow(
            "Reorder dashboard sections" + if (fullUnlocked) "" else " (Full edition)",
            settings.dashboardReorderEnabled,
            enabled = fullUnlocked,
            onCheckedChange = SetDashboardReorderEnabledAction(viewModel)
        )
        OutlinedButton(onClick = ResetDashboardLayoutsAction(viewModel), modifier = Modifier.fillMaxWidth()) {
            Text("RESET DASHBOARD LAYOUTS")
        }
    }
}

@Composable
private fun AppSettingsCard(settings: AppSettings, license: LicenseState, viewModel: DriveLabViewModel) {
    DashboardCard("APP") {
        CheckRow("Keep screen awake", settings.keepScreenAwake, onCheckedChange = SetKeepAwakeAction(viewModel))
        CheckRow("Sound effects", settings.soundsEnabled, onCheckedChange = SetSoundsEnabledFunction(viewModel))
        // Unlike the dashboard card, this row is gated on canUseFullApp rather than
        // fullFeaturesUnlocked.
        CheckRow(
            "Automatic drive tracking" + if (license.canUseFullApp) "" else " (Full edition)",
            settings.automaticDriveTrackingEnabled,
            enabled = license.canUseFullApp,
            onCheckedChange = SetAutomaticDriveTrackingEnabledAction(viewModel)
        )
        // resetOnboarding is called directly, with no confirmation.
        OutlinedButton(onClick = { viewModel.resetOnboarding() }, modifier = Modifier.fillMaxWidth()) {
            Text("SHOW ONBOARDING AGAIN")
        }
    }
}

@Composable
private fun ReportingSettingsCard(viewModel: DriveLabViewModel) {
    // busy and lastMessage come from this collected state, so the button and the message update as
    // a send progresses.
    val lifecycle by viewModel.lifecycleTelemetryState.collectAsState()
    DashboardCard("REPORTING") {
        Text(
            "The diagnostic report is sanitized: no raw telemetry, positions, chat, or keys.",
            color = DriveMuted,
            style = MaterialTheme.typography.bodySmall
        )
        // Disabled while a report is in progress, which blocks a second send until the first
        // finishes.
        OutlinedButton(onClick = SendLifecycleDiagnosticReportAction(viewModel), enabled = !lifecycle.busy, modifier = Modifier.fillMaxWidth()) {
            Text("SEND DIAGNOSTIC REPORT")
        }
        // Shows the last report outcome. The line is blank whenever lastMessage is empty.
        Text(lifecycle.lastMessage, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
    }
}
