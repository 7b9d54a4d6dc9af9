/*
 * Builds the LABS tab as a second tab row over five lab pages, of which only TRACK is open without
 * the RACE_LABS feature. Every other page is drawn through LabPage, which lists section keys in
 * the order saved for its DashboardPage. The caller's when then maps each key to content, and a
 * key with no branch renders nothing. Readings come from the analyzer's metrics for each lab, the
 * live telemetry frame and DriverProgress. Each page ends with a reset section whose button hands
 * a view-model action back.
 */
package com.braretra.drivelab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Exhaustive over LabTab. The label also builds the locked panel's title, so OFFROAD gives
 * "OFF-ROAD LAB".
 */
fun LabTab.labLabel(): String = when (this) {
    LabTab.TRACK -> "TRACK"
    LabTab.DRAG -> "DRAG"
    LabTab.BRAKE -> "BRAKE"
    LabTab.DRIFT -> "DRIFT"
    LabTab.OFFROAD -> "OFF-ROAD"
}

/**
 * The LABS tab: TrackLab for every edition; the Drag, Brake, Drift and Off-road labs with the full
 * edition (or its demo preview), and their locked panel otherwise.
 */
@Composable
fun LabsScreen(
    settings: AppSettings,
    telemetry: TelemetryFrame,
    connection: ConnectionState,
    analyzer: AnalyzerState,
    liveHistory: List<LiveTraceSample>,
    progress: DriverProgress,
    viewModel: DriveLabViewModel,
    padding: PaddingValues,
) {
    // Collected here rather than passed in, so the lab gate reacts to licence changes on its own.
    // DriveLabApp gates the LABS tab as a whole by fullFeaturesUnlocked, while this gate checks
    // RACE_LABS.
    val license by viewModel.licenseState.collectAsState()
    // Starts on TRACK, which needs no feature, so opening the tab never lands on a locked page
    // first.
    var selectedLab by rememberSaveable { mutableStateOf(LabTab.TRACK) }
    // padding is the inset from DriveLabApp: the whole Scaffold padding, or only its bottom part
    // in the preview. It is applied once here, around both the tab row and the page.
    Column(Modifier.fillMaxSize().padding(padding)) {
        ScrollableTabRow(
            selectedTabIndex = selectedLab.ordinal,
            containerColor = DriveBackground,
            contentColor = DriveCyan,
            edgePadding = 8.dp,
        ) {
            LabTab.values().forEach { lab ->
                Tab(
                    selected = lab == selectedLab,
                    onClick = { selectedLab = lab },
                    text = {
                        Text(
                            lab.labLabel(),
                            color = if (lab == selectedLab) DriveCyan else DriveMuted,
                            fontWeight = FontWeight.Bold,
                        )
                    },
                )
            }
        }
        when {
            // Order matters here. TRACK is tested before the feature check so it stays open, and
            // the feature check comes before the other labs so none of them is composed without
            // RACE_LABS.
            selectedLab == LabTab.TRACK -> TrackLabScreen(settings, connection, viewModel)
            // The panel title comes from the selected lab, so DRAG gives "DRAG LAB".
            !license.hasFeature(DriveLabFeature.RACE_LABS) -> RaceLabLockedPanel("${selectedLab.labLabel()} LAB")
            // Each lab reads its own part of the analyzer state; only the Off-road page reads
            // analyzer.dynamics.
            selectedLab == LabTab.DRAG -> DragScreen(analyzer.drag, telemetry, settings, progress, viewModel)
            // Brake and Drift take their heading as an argument, which they show on their hero
            // card.
            selectedLab == LabTab.BRAKE -> BrakeScreen(analyzer.brake, telemetry, connection, settings, "BRAKE LAB", liveHistory, progress, viewModel)
            // After DRIFT, the only LabTab value left is OFFROAD, so the else branch shows the
            // off-road dynamics page.
            selectedLab == LabTab.DRIFT -> DriftScreen(analyzer.drift, telemetry, connection, settings, "DRIFT LAB", progress, viewModel)
            else -> DynamicsProgressScreen(telemetry, connection, analyzer.dynamics, settings, "OFF-ROAD LAB", progress, viewModel)
        }
    }
}

/** A lab page: its sections in the saved order of [page], reorderable as the Live page is. */
@Composable
private fun LabPage(
    page: DashboardPage,
    settings: AppSettings,
    viewModel: DriveLabViewModel,
    section: @Composable (String) -> Unit,
) {
    // All sections sit in one lazy item, so they are composed together. The LazyColumn supplies
    // the scrolling and the outer padding, and DashboardSectionList lays the sections out in the
    // saved order.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            // The labs show only with the full edition or its demo preview, so reordering follows
            // the Setup switch alone.
            DashboardSectionList(
                order = settings.dashboardOrder(page),
                reorderEnabled = dashboardReorderAllowed(settings, true),
                onOrderChanged = { viewModel.setDashboardOrder(page, it) },
                section = section
            )
        }
    }
}

@Composable
private fun LabResetButton(label: String, onReset: () -> Unit) {
    OutlinedButton(onClick = onReset, modifier = Modifier.fillMaxWidth()) { Text(label) }
}

@Composable
private fun MotionSimNotice(connection: ConnectionState, message: String) {
    // Both conditions must hold: either active motion data or demo mode hides the notice.
    if (!connection.motionActive && !connection.demoMode) {
        TrackLabNotice("MOTIONSIM NOT RECEIVED", message, DriveAmber)
    }
}

@Composable
private fun LabNote(text: String) {
    Text(text, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
}

@Composable
fun DragScreen(
    metrics: DragMetrics,
    telemetry: TelemetryFrame,
    settings: AppSettings,
    progress: DriverProgress,
    viewModel: DriveLabViewModel,
) {
    // Each section key of the DRAG page maps to one branch. A saved key that matches no branch
    // draws nothing, and a branch whose key is never saved never shows.
    LabPage(DashboardPage.DRAG, settings, viewModel) { section ->
        when (section) {
            "hero" -> DashboardCard("DRAG LAB") {
                // Running takes precedence over armed. The chip's flag is true in both of those
                // states and false for the stop-to-arm prompt.
                StatusChip(
                    when {
                        metrics.running -> "RUN IN PROGRESS"
                        metrics.armed -> "ARMED • LAUNCH WHEN READY"
                        else -> "STOP TO ARM"
                    },
                    metrics.running || metrics.armed
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    MetricCard(
                        "Speed",
                        "${telemetry.displaySpeed(settings.units).format1()} ${telemetry.speedUnit(settings.units)}",
                        Modifier.weight(1f)
                    )
                    MetricCard("Elapsed", "${metrics.elapsedSeconds.format2()} s", Modifier.weight(1f), color = DriveAmber)
                }
            }
            "splits" -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                MetricCard("0–30", metrics.zeroTo30.formatSeconds(), Modifier.weight(1f), color = DriveGreen)
                MetricCard("0–60", metrics.zeroTo60.formatSeconds(), Modifier.weight(1f), color = DriveGreen)
                MetricCard("0–100", metrics.zeroTo100.formatSeconds(), Modifier.weight(1f), color = DriveGreen)
            }
            "performance" -> DashboardCard("RUN TIMES") {
                LabeledValueRow("60–130", metrics.sixtyTo130.formatSeconds())
                LabeledValueRow("⅛ mile", metrics.eighthMile.formatSeconds())
                // A null trap speed shows a dash. Otherwise the value gets an MPH suffix, whatever
                // the units setting.
                LabeledValueRow("⅛ mile trap", metrics.eighthTrapMph?.let { "${it.format1()} MPH" } ?: "—")
                LabeledValueRow("¼ mile", metrics.quarterMile.formatSeconds())
                LabeledValueRow("¼ mile trap", metrics.quarterTrapMph?.let { "${it.format1()} MPH" } ?: "—")
            }
            "distance" -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                MetricCard("Distance", metrics.distanceMeters.formatDistanceMeters(), Modifier.weight(1f))
                MetricCard("Launch G", "${metrics.launchG.format2()} G", Modifier.weight(1f), color = DriveAmber)
                // The best shift time is nullable and shows a dash until one is recorded;
                // otherwise the value is shown as-is with "ms".
                MetricCard("Best shift", metrics.bestShiftMs?.let { "$it ms" } ?: "—", Modifier.weight(1f), color = DriveGreen)
            }
            "progress" -> DashboardCard("SPEED LEVEL ${progress.speedLevel}") {
                LabeledValueRow("Speed XP", progress.speedXp.toString())
                LabeledValueRow("Quarter-mile runs", progress.quarterMileRuns.toString())
                LabeledValueRow("Top speed", "${progress.topSpeedMph.format1()} MPH")
            }
            "notes" -> LabNote("Stop completely to arm the run. Timing starts as the car moves off and keeps the splits until you reset.")
            "reset" -> LabResetButton("RESET DRAG RUN", ResetDragAction(viewModel))
        }
    }
}

@Composable
fun BrakeScreen(
    metrics: BrakeMetrics,
    telemetry: TelemetryFrame,
    connection: ConnectionState,
    settings: AppSettings,
    title: String,
    liveHistory: List<LiveTraceSample>,
    progress: DriverProgress,
    viewModel: DriveLabViewModel,
) {
    // Read once per composition. motionDerived is null without motion data, and each use of it
    // below falls back to 0.0.
    val derived = telemetry.motionDerived
    LabPage(DashboardPage.BRAKE, settings, viewModel) { section ->
        when (section) {
            "setup" -> MotionSimNotice(connection, "Enable MotionSim in BeamNG to measure deceleration G.")
            "hero" -> DashboardCard(title) {
                // metrics.active drives both the chip's text and its flag.
                StatusChip(if (metrics.active) "STOP IN PROGRESS" else "BRAKE FROM 60 OR 100 MPH", metrics.active)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    MetricCard("Start", "${metrics.startSpeedMph.format1()} MPH", Modifier.weight(1f))
                    MetricCard("Time", "${metrics.elapsedSeconds.format2()} s", Modifier.weight(1f), color = DriveAmber)
                    MetricCard("Distance", metrics.distanceMeters.formatDistanceMeters(), Modifier.weight(1f), color = DriveGreen)
                }
            }
            "results" -> DashboardCard("STOPS") {
                LabeledValueRow("60–0 time", metrics.sixtyToZeroSeconds.formatSeconds())
                // Stop distances are nullable and show a dash until that stop has been measured.
                LabeledValueRow("60–0 distance", metrics.sixtyToZeroMeters?.formatDistanceMeters() ?: "—")
                LabeledValueRow("100–0 time", metrics.hundredToZeroSeconds.formatSeconds())
                LabeledValueRow("100–0 distance", metrics.hundredToZeroMeters?.formatDistanceMeters() ?: "—")
                LabeledValueRow("Best 60–0", metrics.bestSixtyToZeroSeconds.formatSeconds())
                LabeledValueRow("Best 100–0", metrics.bestHundredToZeroSeconds.formatSeconds())
            }
            "dynamics" -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    MetricCard("Peak decel", "${metrics.peakDecelG.format2()} G", Modifier.weight(1f), color = DriveRed)
                    // A missing reading falls back to 0.0 rather than a dash, so it shows as zero
                    // G.
                    MetricCard("Long G", "${(derived?.longitudinalG ?: 0.0).format2()} G", Modifier.weight(1f))
                }
                // The pedal trace draws from the shared live history list, the same one that
                // DriveLabApp passes to the LIVE and ANALYZE pages.
                LiveTraceChart(liveHistory, TraceChartMode.PEDALS, settings.temperatureUnit, Modifier.fillMaxWidth())
            }
            "progress" -> DashboardCard("CONTROL LEVEL ${progress.controlLevel}") {
                LabeledValueRow("Control XP", progress.controlXp.toString())
                LabeledValueRow("Brake runs", progress.brakeRuns.toString())
            }
            "notes" -> LabNote("Brake hard from above 60 or 100 MPH to a standstill. Time and distance run from the moment you pass the start speed.")
            "reset" -> LabResetButton("RESET BRAKE TEST", ResetBrakeAction(viewModel))
        }
    }
}

@Composable
fun DriftScreen(
    metrics: DriftMetrics,
    telemetry: TelemetryFrame,
    connection: ConnectionState,
    settings: AppSettings,
    title: String,
    progress: DriverProgress,
    viewModel: DriveLabViewModel,
) {
    // The DRIFT page has no "notes" branch, so a notes key saved for it would draw nothing.
    LabPage(DashboardPage.DRIFT, settings, viewModel) { section ->
        when (section) {
            "setup" -> MotionSimNotice(connection, "Enable MotionSim in BeamNG: the drift angle comes from its motion data.")
            "hero" -> DashboardCard(title) {
                // Shows DRIFTING while metrics.active is set, and the chip's flag follows the same
                // value.
                StatusChip(if (metrics.active) "DRIFTING" else "WAITING FOR SLIDE", metrics.active)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    MetricCard("Angle", "${metrics.currentAngleDeg.format1()}°", Modifier.weight(1f), color = DriveAmber)
                    MetricCard("Score", metrics.score.toString(), Modifier.weight(1f))
                    MetricCard("Combo", "x${metrics.combo}", Modifier.weight(1f), color = DriveGreen)
                }
            }
            "meter" -> DriftAngleMeter(telemetry.motionDerived?.driftAngleDeg ?: metrics.currentAngleDeg, Modifier.fillMaxWidth())
            "level" -> DashboardCard("DRIFT LEVEL ${progress.driftLevel} • ${progress.driftRank}") {
                LabeledValueRow("Drift XP", progress.driftXp.toString())
            }
            "score" -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The current score comes from this drift's metrics and the best score from stored
                // progress, so only the first is cleared by RESET DRIFT.
                MetricCard("Drift score", metrics.score.toString(), Modifier.weight(1f))
                MetricCard("Best score", progress.bestDriftScore.toString(), Modifier.weight(1f), color = DriveGreen)
            }
            "technique" -> DashboardCard("TECHNIQUE") {
                LabeledValueRow("Max angle", "${metrics.maxAngleDeg.format1()}°")
                LabeledValueRow("Average angle", "${metrics.averageAngleDeg.format1()}°")
                LabeledValueRow("Duration", "${metrics.durationSeconds.format1()} s")
                LabeledValueRow("Entry speed", "${metrics.entrySpeedMph.format1()} MPH")
            }
            "stats" -> DashboardCard("STATS") {
                // The same combo value is shown here as a plain number, while the hero card
                // prefixes it with "x".
                LabeledValueRow("Combo", metrics.combo.toString())
                LabeledValueRow("Spins", metrics.spins.toString())
                LabeledValueRow("Best drift angle", "${progress.bestDriftAngleDeg.format1()}°")
            }
            "reset" -> LabResetButton("RESET DRIFT", ResetDriftAction(viewModel))
        }
    }
}

/** The Off-road lab: tilt, G-force and attitude from MotionSim, with the driver's control level. */
@Composable
fun DynamicsProgressScreen(
    telemetry: TelemetryFrame,
    connection: ConnectionState,
    metrics: DynamicsMetrics,
    settings: AppSettings,
    title: String,
    progress: DriverProgress,
    viewModel: DriveLabViewModel,
) {
    // Null without motion data. Every reading below then falls back to 0.0, so the meters sit
    // level and at zero instead of hiding.
    val derived = telemetry.motionDerived
    LabPage(DashboardPage.OFFROAD, settings, viewModel) { section ->
        when (section) {
            "setup" -> MotionSimNotice(connection, "Enable MotionSim in BeamNG for roll, pitch, and G-force.")
            "tilt" -> TiltMeter(derived?.rollDeg ?: 0.0, derived?.pitchDeg ?: 0.0, Modifier.fillMaxWidth())
            "gforce" -> GForceMeter(derived?.totalG ?: 0.0, Modifier.fillMaxWidth())
            "attitude" -> DashboardCard(title) {
                LabeledValueRow("Max roll", "${metrics.maxRollDeg.format1()}°")
                LabeledValueRow("Max pitch", "${metrics.maxPitchDeg.format1()}°")
                LabeledValueRow("Max yaw rate", "${metrics.maxYawRateDegPerSec.format1()}°/s")
                LabeledValueRow("Max total G", "${metrics.maxTotalG.format2()} G")
                // Shows a range only once both altitude bounds are known; see altitudeRangeText.
                LabeledValueRow("Altitude", altitudeRangeText(metrics))
            }
            "motion" -> DashboardCard("MOTION") {
                LabeledValueRow("Vertical speed", "${(derived?.verticalSpeedMps ?: 0.0).format2()} m/s")
                LabeledValueRow("Heading", "${(derived?.headingDeg ?: 0.0).format1()}°")
                // The two G values share one row, lateral first, separated by a slash.
                LabeledValueRow("Lateral / longitudinal G", "${(derived?.lateralG ?: 0.0).format2()} / ${(derived?.longitudinalG ?: 0.0).format2()}")
            }
            "level" -> DashboardCard("CONTROL LEVEL ${progress.controlLevel}") {
                LabeledValueRow("Control XP", progress.controlXp.toString())
                LabeledValueRow("Endurance level", progress.enduranceLevel.toString())
            }
            "reset" -> LabResetButton("RESET OFF-ROAD", OffRoadResetDynamicsAction(viewModel))
        }
    }
}

/** Lowest to highest altitude seen, or a dash before MotionSim has reported one. */
fun altitudeRangeText(metrics: DynamicsMetrics): String {
    // Each Elvis return ends early. If either bound is null, the whole row is one dash rather than
    // half a range.
    val low = metrics.minAltitudeM ?: return "—"
    val high = metrics.maxAltitudeM ?: return "—"
    return "${low.format1()} – ${high.format1()} m"
}
