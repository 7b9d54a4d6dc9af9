/*
 * Builds the Live and Cockpit dashboard pages from view-model state. Each page is a LazyColumn of
 * fixed status cards, followed by one item holding a DashboardSectionList. That list renders
 * section ids in the saved order from AppSettings, and a when block for each page maps each id
 * string to its card. Drag reordering works on a local copy of the order and reports finished
 * drags through viewModel.setDashboardOrder; a new saved order passed back in replaces that copy.
 * The outGauge and motionDerived parts of a TelemetryFrame may be null, so every card falls back
 * to 0.0, "N" or a dash.
 */
package com.braretra.drivelab

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

/**
 * The Live sections in their saved order. The free edition keeps only the sections that
 * EditionAccess lists.
 */
fun visibleLiveSections(settings: AppSettings, fullUnlocked: Boolean): List<String> =
    settings.dashboardOrder(DashboardPage.LIVE).filter { fullUnlocked || freeLiveSectionVisible(it) }

/** Reordering needs the Setup switch and the full edition (or its demo preview). */
fun dashboardReorderAllowed(settings: AppSettings, fullUnlocked: Boolean): Boolean =
    settings.dashboardReorderEnabled && fullUnlocked

/**
 * Items appear in a fixed order: the free-edition banner, connection status, an XP award and a
 * finished drive (each only while its flow holds a value), the Drive Intelligence card or its
 * preview, and then the reorderable sections. Only that last item depends on the saved order and
 * on reorder permission.
 */
@Composable
fun LiveDashboardScreen(
    settings: AppSettings,
    telemetry: TelemetryFrame,
    connection: ConnectionState,
    analyzer: AnalyzerState,
    liveHistory: List<LiveTraceSample>,
    progress: DriverProgress,
    viewModel: DriveLabViewModel,
    padding: PaddingValues,
    onUpgrade: () -> Unit,
    onOpenLicense: () -> Unit,
) {
    // Each collectAsState call subscribes while this screen is composed. Any new value recomposes
    // the screen and rebuilds the lazy items, so cards come and go as the flows change.
    val license by viewModel.licenseState.collectAsState()
    val xpAward by viewModel.lastXpAward.collectAsState()
    val phoneAddress by viewModel.phoneAddress.collectAsState()
    val intelligence by viewModel.driveIntelligenceState.collectAsState()
    val completedDrive by viewModel.completedDriveSession.collectAsState()
    // Worked out on every recomposition, so a license change adds or removes the locked sections
    // at once, without a new saved order.
    val sections = visibleLiveSections(settings, license.fullFeaturesUnlocked)
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (license.isFreeEdition) {
            item { FreeEditionBanner(onUpgrade) }
        }
        item { TelemetryStatusCard(settings, telemetry, connection, phoneAddress) }
        // let on a null award emits no item at all, rather than an empty card; the same holds for
        // the completed drive below.
        xpAward?.let { award ->
            item { XpAwardCard(award, onDismiss = ClearLastXpAwardAction(viewModel)) }
        }
        completedDrive?.let { completed ->
            item { CompletedDriveSessionCard(completed, settings, onDismiss = viewModel::dismissCompletedDriveSession) }
        }
        // The Drive Intelligence card has no dismiss button: a tap on it dismisses the event.
        item {
            // Drive Intelligence runs only with Full features, so the free edition sees what it offers.
            if (license.fullFeaturesUnlocked) {
                // The clickable wrapper makes the whole card the dismiss target, so
                // DriveIntelligenceCard itself needs no callback.
                Box(Modifier.clickable { viewModel.dismissDriveIntelligenceEvent() }) { DriveIntelligenceCard(settings, intelligence) }
            } else {
                FullEditionPreviewCard("DRIVE INTELLIGENCE", "Live maneuver detection, Driver DNA and Drive Stories, all worked out on this phone.", onOpenLicense)
            }
        }
        // All sections share a single lazy item and so compose together in one Column. The dragged
        // section and its neighbours therefore lie in the same layout while they are reordered.
        item {
            DashboardSectionList(
                order = sections,
                reorderEnabled = dashboardReorderAllowed(settings, license.fullFeaturesUnlocked),
                onOrderChanged = { viewModel.setDashboardOrder(DashboardPage.LIVE, it) }
            ) { section ->
                LiveSection(section, settings, telemetry, connection, analyzer, liveHistory, progress, viewModel)
            }
        }
    }
}

/**
 * Maps one saved section id to its card. An id that matches no branch draws nothing, so an unknown
 * id in the saved order is skipped without error. When outGauge or motionDerived is null, the
 * cards get 0.0, "N" or the null itself.
 */
@Composable
private fun LiveSection(
    section: String,
    settings: AppSettings,
    telemetry: TelemetryFrame,
    connection: ConnectionState,
    analyzer: AnalyzerState,
    liveHistory: List<LiveTraceSample>,
    progress: DriverProgress,
    viewModel: DriveLabViewModel,
) {
    val outGauge = telemetry.outGauge
    val derived = telemetry.motionDerived
    when (section) {
        "cluster" -> PhoneLiveCluster(
            speed = telemetry.displaySpeed(settings.units),
            unit = telemetry.speedUnit(settings.units),
            rpm = outGauge?.rpm ?: 0.0,
            redline = settings.redlineRpm,
            gear = outGauge?.gearText ?: "N",
            gForce = derived?.totalG ?: 0.0,
            style = settings.dashboardStyle,
            modifier = Modifier.fillMaxWidth()
        )
        "lights" -> DashLightsCard(outGauge)
        "inputs" -> PedalsCard(outGauge)
        "dynamics" -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // totalG drives the meter, while the friction circle plots lateral against
            // longitudinal G together with the recent liveHistory samples.
            GForceMeter(derived?.totalG ?: 0.0, Modifier.fillMaxWidth())
            FrictionCircle(liveHistory, derived?.lateralG ?: 0.0, derived?.longitudinalG ?: 0.0, Modifier.fillMaxWidth())
        }
        "temperatures" -> if (settings.showTemperatures) Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // With showTemperatures off, this branch emits nothing, and only the drag handle (if
            // reordering is on) is left for the section. The normal and hot thresholds sit beside
            // the Celsius readings engineTempC and oilTempC. Both gauges take weight 1f, so they
            // split the row evenly.
            ThermalGauge("Engine", outGauge?.engineTempC ?: 0.0, settings.temperatureUnit, normal = 100.0, hot = 112.0, modifier = Modifier.weight(1f))
            ThermalGauge("Oil", outGauge?.oilTempC ?: 0.0, settings.temperatureUnit, normal = 115.0, hot = 128.0, modifier = Modifier.weight(1f))
        }
        "utility" -> UtilityCard(settings, outGauge)
        "progress" -> CompactProgressCard(progress, analyzer)
        "graph" -> DashboardCard("LIVE TRACE") {
            LiveTraceChart(liveHistory, TraceChartMode.PERFORMANCE, settings.temperatureUnit, Modifier.fillMaxWidth())
        }
        "session" -> SessionControlCard(analyzer, viewModel)
        "motion" -> MotionSimStateCard(connection, telemetry)
    }
}

/**
 * Unlike the Live page, the Cockpit order is not filtered by edition, so every saved id is shown;
 * reordering still needs dashboardReorderAllowed. This when block is its own map from id to card.
 * Ids shared with Live, such as "lights", "inputs", "progress" and "session", reuse the same card
 * composables.
 */
@Composable
fun CockpitScreen(
    settings: AppSettings,
    telemetry: TelemetryFrame,
    connection: ConnectionState,
    analyzer: AnalyzerState,
    progress: DriverProgress,
    viewModel: DriveLabViewModel,
    padding: PaddingValues,
) {
    val license by viewModel.licenseState.collectAsState()
    val outGauge = telemetry.outGauge
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { SectionHeader("Cockpit", connection.statusText) }
        item {
            DashboardSectionList(
                order = settings.dashboardOrder(DashboardPage.COCKPIT),
                reorderEnabled = dashboardReorderAllowed(settings, license.fullFeaturesUnlocked),
                onOrderChanged = { viewModel.setDashboardOrder(DashboardPage.COCKPIT, it) }
            ) { section ->
                when (section) {
                    "styles" -> DashboardCard("DASHBOARD STYLE") {
                        // Lists every DashboardStyle by its enum name and marks the one stored in
                        // settings. A tap stores the new style through the view model, and the
                        // cluster below reads the same settings.dashboardStyle.
                        DashboardStyle.values().forEach { style ->
                            ToggleOptionRow(style.name, settings.dashboardStyle == style) { viewModel.setDashboardStyle(style) }
                        }
                    }
                    "cluster" -> DigitalCluster(
                        speed = telemetry.displaySpeed(settings.units),
                        unit = telemetry.speedUnit(settings.units),
                        rpm = outGauge?.rpm ?: 0.0,
                        redline = settings.redlineRpm,
                        gear = outGauge?.gearText ?: "N",
                        style = settings.dashboardStyle,
                        modifier = Modifier.fillMaxWidth().aspectRatio(1f)
                    )
                    "shift" -> DashboardCard("SHIFT") {
                        // The shift bar compares raw rpm with the configured redline. The three
                        // rows below come from the analyzer's shift tracking, not from the current
                        // telemetry frame.
                        ShiftLightBar(outGauge?.rpm ?: 0.0, settings.redlineRpm, Modifier.fillMaxWidth())
                        LabeledValueRow("Last shift", analyzer.shift.lastVerdict)
                        LabeledValueRow("Shifts", analyzer.shift.totalShifts.toString())
                        LabeledValueRow("Shift score", analyzer.shift.score.toString())
                    }
                    "lights" -> DashLightsCard(outGauge)
                    "inputs" -> PedalsCard(outGauge)
                    "boost" -> MetricCard(
                        "Boost",
                        "${(outGauge?.turboBar ?: 0.0).toBoost(settings.boostUnit).format2()} ${settings.boostUnit.symbol()}",
                        Modifier.fillMaxWidth()
                    )
                    "progress" -> CompactProgressCard(progress, analyzer)
                    "session" -> SessionControlCard(analyzer, viewModel)
                }
            }
        }
    }
}

/**
 * A page's sections in the given order. With reordering on, each section gets a drag handle; a
 * finished drag reports the new order through onOrderChanged.
 */
@Composable
fun DashboardSectionList(
    order: List<String>,
    reorderEnabled: Boolean,
    onOrderChanged: (List<String>) -> Unit,
    section: @Composable (String) -> Unit,
) {
    // This remember is keyed by order. A new order list from the caller discards the local copy
    // and starts again from it, while drags in between change this snapshot list so the column
    // reorders at once.
    val localOrder = remember(order) { order.toMutableStateList() }
    // The pointerInput below is keyed only by id and localOrder and would otherwise keep an old
    // lambda. Reading the callback through rememberUpdatedState makes a finished drag always call
    // the latest onOrderChanged.
    val currentOnOrderChanged by rememberUpdatedState(onOrderChanged)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        localOrder.forEach { id ->
            key(id) {
                // key(id) ties these three states to the section id rather than to its index. A
                // section therefore keeps its drag flag, offset and measured height while it moves
                // to another position.
                val dragging = remember { mutableStateOf(false) }
                val dragOffset = remember { mutableStateOf(0f) }
                // The section's height in pixels, refreshed by onSizeChanged below and handed to
                // DashboardDragHandler together with the offset and order list.
                val heightPx = remember { mutableFloatStateOf(0f) }
                // zIndex draws the dragged section above its neighbours. translationY moves it
                // only in the graphics layer, so the other sections keep their layout positions
                // until localOrder itself changes. While dragging, the section is also dimmed to
                // 0.85 alpha.
                Column(
                    Modifier
                        .onSizeChanged { heightPx.floatValue = it.height.toFloat() }
                        .zIndex(if (dragging.value) 1f else 0f)
                        .graphicsLayer {
                            translationY = if (dragging.value) dragOffset.value else 0f
                            alpha = if (dragging.value) 0.85f else 1f
                        },
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The handle Text is the only drag target, because pointerInput sits on it
                    // alone, so taps inside the section content still reach that content. With
                    // reordering off, no handle is drawn and nothing can change localOrder.
                    if (reorderEnabled) {
                        Text(
                            "≡  DRAG ${id.uppercase()}",
                            color = DriveMuted,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(DrivePanel2, RoundedCornerShape(10.dp))
                                .pointerInput(id, localOrder, DashboardDragHandler(dragging, { currentOnOrderChanged(it) }, localOrder, dragOffset, id, heightPx))
                                .padding(horizontal = 12.dp, vertical = 8.dp)
                        )
                    }
                    section(id)
                }
            }
        }
    }
}

/**
 * Common card frame: a full-width rounded panel with a cyan title and 9 dp spacing. Content runs
 * in a ColumnScope, so callers can use weight and the column's spacing.
 */
@Composable
fun DashboardCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Text(title, color = DriveCyan, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
fun LabeledValueRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = DriveMuted, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = Color.White, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The chip counts as live when either UDP stream or demo mode is active, and it turns to a warning
 * whenever there is error text.
 */
@Composable
private fun TelemetryStatusCard(settings: AppSettings, telemetry: TelemetryFrame, connection: ConnectionState, phoneAddress: String) {
    val live = connection.outGaugeActive || connection.motionActive || connection.demoMode
    DashboardCard("CONNECTION") {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            StatusChip(connection.statusText, live, warning = connection.error.isNotBlank())
            if (telemetry.isDemo) StatusChip("DEMO DATA", active = false, warning = true)
        }
        // In demo mode the ports are hidden. Otherwise the text shows the phone address and both
        // configured UDP ports, the targets for the OutGauge and MotionSim streams.
        Text(
            if (connection.demoMode) "Demo Mode plays a simulated drive. Turn it off in Setup to use BeamNG."
            else "Phone IP $phoneAddress • OutGauge UDP ${settings.outGaugePort} • MotionSim UDP ${settings.motionPort}",
            color = DriveMuted,
            style = MaterialTheme.typography.bodySmall
        )
        // Packet rates are shown only outside demo mode, where they count real incoming traffic.
        if (!connection.demoMode) {
            Text(
                "OutGauge ${connection.outGaugePacketsPerSecond} packets/s • MotionSim ${connection.motionPacketsPerSecond} packets/s",
                color = Color.White,
                style = MaterialTheme.typography.bodySmall
            )
        }
        if (connection.error.isNotBlank()) {
            Text(connection.error, color = DriveAmber, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The title shows the award total, and the line below splits it into its four parts. Each unlocked
 * achievement gets its own amber line, and there is none when the list is empty.
 */
@Composable
private fun XpAwardCard(award: XpAward, onDismiss: () -> Unit) {
    DashboardCard("+${award.total} XP") {
        Text(
            "Speed +${award.speedXp} • Drift +${award.driftXp} • Control +${award.controlXp} • Endurance +${award.enduranceXp}",
            color = Color.White,
            style = MaterialTheme.typography.bodySmall
        )
        award.unlockedAchievements.forEach { achievement ->
            Text("Achievement unlocked: $achievement", color = DriveAmber, fontWeight = FontWeight.Bold)
        }
        OutlinedButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("DISMISS") }
    }
}

// OutGauge dash-light bits, in the protocol's order.
private val DashLights = listOf(
    0 to "SHIFT", 1 to "HIGH BEAM", 2 to "HANDBRAKE", 4 to "TC", 5 to "◀ SIGNAL",
    6 to "SIGNAL ▶", 8 to "OIL", 9 to "BATTERY", 10 to "ABS"
)

/**
 * Tests each listed bit of the showLights mask; a null frame gives mask 0, so every chip is off.
 * Example: a showLights of 260 sets bits 2 and 8, so HANDBRAKE and OIL are lit, and both also
 * count as warnings, because only bits 2, 8 and 9 are flagged that way.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DashLightsCard(outGauge: OutGaugeData?) {
    val shown = outGauge?.showLights ?: 0L
    DashboardCard("DASH LIGHTS") {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            DashLights.forEach { (bit, label) ->
                val on = shown and (1L shl bit) != 0L
                StatusChip(label, active = on, warning = on && (bit == 2 || bit == 8 || bit == 9))
            }
        }
    }
}

/**
 * Three bars, for throttle, brake and clutch, each taking the raw pedal value, or 0.0 when there
 * is no frame.
 */
@Composable
private fun PedalsCard(outGauge: OutGaugeData?) {
    DashboardCard("INPUTS") {
        PedalBar("THROTTLE", outGauge?.throttle ?: 0.0, DriveGreen, Modifier.fillMaxWidth())
        PedalBar("BRAKE", outGauge?.brake ?: 0.0, DriveRed, Modifier.fillMaxWidth())
        PedalBar("CLUTCH", outGauge?.clutch ?: 0.0, DriveAmber, Modifier.fillMaxWidth())
    }
}

/**
 * Fuel and boost appear only when their settings allow. The car name always shows, and a null
 * frame or a blank name becomes a dash. Weights split the row among whichever cards are present,
 * so hiding both options leaves the car card at full width.
 */
@Composable
private fun UtilityCard(settings: AppSettings, outGauge: OutGaugeData?) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        if (settings.showFuel) {
            MetricCard("Fuel", percentText(outGauge?.fuelFraction ?: 0.0), Modifier.weight(1f), color = DriveGreen)
        }
        if (settings.showTurbo) {
            MetricCard(
                "Boost",
                "${(outGauge?.turboBar ?: 0.0).toBoost(settings.boostUnit).format2()} ${settings.boostUnit.symbol()}",
                Modifier.weight(1f)
            )
        }
        MetricCard("Car", outGauge?.car?.ifBlank { "—" } ?: "—", Modifier.weight(1f), color = Color.White)
    }
}

/**
 * Level progress goes to a bar. The top speed reads sessionMaxSpeedMph and is labelled MPH,
 * whatever settings.units holds.
 */
@Composable
private fun CompactProgressCard(progress: DriverProgress, analyzer: AnalyzerState) {
    DashboardCard("DRIVER LEVEL ${progress.level} • ${progress.rank}") {
        PedalBar("LEVEL PROGRESS", progress.levelProgress, DriveCyan, Modifier.fillMaxWidth())
        LabeledValueRow("Total XP", progress.totalXp.toString())
        LabeledValueRow("Session top speed", "${analyzer.sessionMaxSpeedMph.format1()} MPH")
    }
}

/**
 * Distance, peak G and crash count appear only while recording. The single button switches between
 * starting and stopping the session to match.
 */
@Composable
private fun SessionControlCard(analyzer: AnalyzerState, viewModel: DriveLabViewModel) {
    DashboardCard("SESSION") {
        StatusChip(if (analyzer.recording) "RECORDING" else "NOT RECORDING", analyzer.recording)
        if (analyzer.recording) {
            LabeledValueRow("Distance", analyzer.sessionDistanceMeters.formatDistanceMeters())
            LabeledValueRow("Peak G", "${analyzer.sessionPeakG.format2()} G")
            LabeledValueRow("Crashes", analyzer.sessionCrashCount.toString())
            OutlinedButton(onClick = { viewModel.stopSession() }, modifier = Modifier.fillMaxWidth()) { Text("STOP SESSION") }
        } else {
            Button(onClick = { viewModel.startSession() }, modifier = Modifier.fillMaxWidth()) { Text("START SESSION") }
        }
    }
}

/**
 * Demo mode counts as "motion live" even without MotionSim packets. Drift angle, tilt and G need
 * motionDerived; without it, a hint takes their place. Rejected packets are shown only once their
 * count is above zero.
 */
@Composable
private fun MotionSimStateCard(connection: ConnectionState, telemetry: TelemetryFrame) {
    val derived = telemetry.motionDerived
    DashboardCard("MOTIONSIM") {
        StatusChip(
            if (connection.motionActive || connection.demoMode) "MOTION LIVE" else "NO MOTION DATA",
            connection.motionActive || connection.demoMode
        )
        if (derived != null) {
            LabeledValueRow("Drift angle", "${derived.driftAngleDeg.format1()}°")
            LabeledValueRow("Roll / pitch", "${derived.rollDeg.format1()}° / ${derived.pitchDeg.format1()}°")
            LabeledValueRow("Lateral / longitudinal G", "${derived.lateralG.format2()} / ${derived.longitudinalG.format2()}")
        } else {
            Text("Enable MotionSim in BeamNG for drift angle, tilt, and G-force.", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        }
        if (connection.rejectedMotionPackets > 0) {
            Text("Rejected MotionSim packets: ${connection.rejectedMotionPackets}", color = DriveAmber, style = MaterialTheme.typography.bodySmall)
        }
    }
}
