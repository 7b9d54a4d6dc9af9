/*
 * Renders the Analyze area: a scrollable tab row picks one AnalyzeTab page, and each page is a
 * LazyColumn of cards built from the progress, analyzer state, live trace, saved sessions and
 * crashes that AnalyzeScreen collects from DriveLabViewModel. Pages only read this state;
 * recording, reset, clear and delete actions go back to the view model through callbacks.
 * sessionRecords, traceReadouts, achievementsInCategory and unlockedAchievementCount are plain
 * functions with no Compose state that work out what the cards show. Achievement counts come from
 * AchievementCatalog.definitions, so they follow the catalog.
 */
package com.braretra.drivelab

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * The when is exhaustive, so a new AnalyzeTab constant does not compile until it has a label here
 * and a page in AnalyzeScreen.
 */
fun AnalyzeTab.tabLabel(): String = when (this) {
    AnalyzeTab.PROGRESS -> "PROGRESS"
    AnalyzeTab.ACHIEVEMENTS -> "ACHIEVEMENTS"
    AnalyzeTab.TEMPS -> "TEMPS"
    AnalyzeTab.DAMAGE -> "DAMAGE"
    AnalyzeTab.COACH -> "COACH"
    AnalyzeTab.DYNAMICS -> "DYNAMICS"
    AnalyzeTab.RECORDS -> "RECORDS"
    AnalyzeTab.PROTOCOL -> "PROTOCOL"
    AnalyzeTab.SESSIONS -> "SESSIONS"
    AnalyzeTab.GRAPHS -> "GRAPHS"
}

/**
 * The DYNAMICS mode shows as "G & MOTION", unlike the DYNAMICS tab.
 */
fun TraceChartMode.modeLabel(): String = when (this) {
    TraceChartMode.PERFORMANCE -> "PERFORMANCE"
    TraceChartMode.PEDALS -> "PEDALS"
    TraceChartMode.THERMAL -> "THERMAL"
    TraceChartMode.ATTITUDE -> "ATTITUDE"
    TraceChartMode.DYNAMICS -> "G & MOTION"
}

/**
 * The ANALYZE tab: one page per AnalyzeTab, chosen in the row at the top.
 */
@Composable
fun AnalyzeScreen(
    settings: AppSettings,
    telemetry: TelemetryFrame,
    analyzer: AnalyzerState,
    liveHistory: List<LiveTraceSample>,
    viewModel: DriveLabViewModel,
    padding: PaddingValues,
) {
    // collectAsState makes the screen recompose whenever any of these view-model flows emits.
    val progress by viewModel.progress.collectAsState()
    val sessions by viewModel.sessions.collectAsState()
    val crashes by viewModel.crashes.collectAsState()
    val xpAward by viewModel.lastXpAward.collectAsState()
    val connection by viewModel.connection.collectAsState()
    // rememberSaveable keeps the chosen tab across recreation such as rotation; an enum can be
    // saved because Kotlin enums are Serializable.
    var selectedTab by rememberSaveable { mutableStateOf(AnalyzeTab.PROGRESS) }
    Column(Modifier.fillMaxSize().padding(padding)) {
        // selectedTabIndex is the enum ordinal and the tabs below are emitted in values() order,
        // so the highlight lines up only while both follow declaration order.
        ScrollableTabRow(
            selectedTabIndex = selectedTab.ordinal,
            containerColor = DriveBackground,
            contentColor = DriveCyan,
            edgePadding = 8.dp,
        ) {
            // The selected tab's text is cyan and the rest muted; the colour is set per tab, not
            // by the row.
            AnalyzeTab.values().forEach { tab ->
                Tab(
                    selected = tab == selectedTab,
                    onClick = { selectedTab = tab },
                    text = {
                        Text(
                            tab.tabLabel(),
                            color = if (tab == selectedTab) DriveCyan else DriveMuted,
                            fontWeight = FontWeight.Bold,
                        )
                    },
                )
            }
        }
        // Only the selected page is composed; leaving a page drops its remembered choices, such as
        // the achievement category or chart mode.
        when (selectedTab) {
            // The dismiss handler is a ClearLastXpAwardAction built on the view model.
            AnalyzeTab.PROGRESS -> DriverProgressContent(progress, xpAward, analyzer, sessions, viewModel, onDismissAward = ClearLastXpAwardAction(viewModel))
            AnalyzeTab.ACHIEVEMENTS -> AchievementsContent(progress)
            AnalyzeTab.TEMPS -> TemperaturesContent(settings, telemetry, analyzer, liveHistory, viewModel)
            AnalyzeTab.DAMAGE -> DamageScreen(analyzer, crashes, viewModel)
            AnalyzeTab.COACH -> DriverCoachScreen(settings, telemetry, analyzer.shift, liveHistory, viewModel)
            // The dynamics page gets the fixed title "DYNAMICS" and only the dynamics part of the
            // analyzer state.
            AnalyzeTab.DYNAMICS -> DynamicsScreen(telemetry, connection, analyzer.dynamics, settings, "DYNAMICS", liveHistory, viewModel)
            AnalyzeTab.RECORDS -> RecordsContent(sessions)
            AnalyzeTab.PROTOCOL -> ProtocolInspector(connection, settings, telemetry)
            AnalyzeTab.SESSIONS -> SessionsContent(settings, telemetry, analyzer, sessions, viewModel)
            AnalyzeTab.GRAPHS -> GraphsScreen(settings, liveHistory, viewModel)
        }
    }
}

/** One Analyze page: a list of cards with the page's spacing. */
@Composable
private fun AnalyzePage(content: LazyListScope.() -> Unit) {
    // Each page is its own LazyColumn filling the space under the tab row; content is the list
    // builder in which pages add rows with item and items.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content
    )
}

@Composable
private fun ChoiceButton(label: String, selected: Boolean, onClick: () -> Unit) {
    // Both variants share onClick, so tapping an already selected choice calls it again.
    if (selected) {
        Button(onClick = onClick) { Text(label) }
    } else {
        OutlinedButton(onClick = onClick) { Text(label) }
    }
}

@Composable
private fun MotionSimMissingNotice(connection: ConnectionState, message: String) {
    // Demo mode counts as having motion data, so the notice shows only for live play with no
    // MotionSim packets.
    if (!connection.motionActive && !connection.demoMode) {
        Text(message, color = DriveAmber, style = MaterialTheme.typography.bodySmall)
    }
}

/** A bar filled to [fraction] (0..1) in [color]. */
@Composable
fun ProgressMeter(fraction: Double, color: Color) {
    Box(Modifier.fillMaxWidth().height(8.dp).background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp))) {
        // The fraction is clamped first: 1.4 fills the whole track and -0.2 leaves it empty; the
        // coloured bar is drawn over the faint full-width track.
        Box(Modifier.fillMaxWidth(fraction.coerceIn(0.0, 1.0).toFloat()).height(8.dp).background(color, RoundedCornerShape(8.dp)))
    }
}

// ---- PROGRESS ----

@Composable
fun DriverProgressContent(
    progress: DriverProgress,
    xpAward: XpAward?,
    analyzer: AnalyzerState,
    sessions: List<SessionSummary>,
    viewModel: DriveLabViewModel,
    onDismissAward: () -> Unit,
) {
    AnalyzePage {
        // The award card exists only while the view model holds an award and goes once
        // onDismissAward clears it.
        if (xpAward != null) {
            item {
                DashboardCard("+${xpAward.total} XP EARNED") {
                    Text(
                        "Speed +${xpAward.speedXp} • Drift +${xpAward.driftXp} • Control +${xpAward.controlXp} • Endurance +${xpAward.enduranceXp}",
                        color = Color.White,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // One line per entry in unlockedAchievements, printed as the entry's own text.
                    xpAward.unlockedAchievements.forEach { Text("Achievement unlocked: $it", color = DriveAmber, fontWeight = FontWeight.Bold) }
                    OutlinedButton(onClick = onDismissAward, modifier = Modifier.fillMaxWidth()) { Text("DISMISS") }
                }
            }
        }
        item {
            DashboardCard("DRIVER LEVEL ${progress.level}") {
                Text(progress.rank, color = DriveAmber, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
                ProgressMeter(progress.levelProgress, DriveCyan)
                LabeledValueRow("To level ${progress.level + 1}", "${progress.currentLevelXp} / ${progress.nextLevelXp} XP")
                LabeledValueRow("Total XP", progress.totalXp.toString())
            }
        }
        item {
            DashboardCard("SKILLS") {
                LabeledValueRow("Speed level ${progress.speedLevel}", "${progress.speedXp} XP")
                LabeledValueRow("Drift level ${progress.driftLevel} • ${progress.driftRank}", "${progress.driftXp} XP")
                LabeledValueRow("Control level ${progress.controlLevel}", "${progress.controlXp} XP")
                LabeledValueRow("Endurance level ${progress.enduranceLevel}", "${progress.enduranceXp} XP")
            }
        }
        item {
            DashboardCard("DRIVING STATS") {
                LabeledValueRow("Sessions completed", progress.sessionsCompleted.toString())
                LabeledValueRow("Distance", progress.totalDistanceMeters.formatDistanceMeters())
                // totalDriveSeconds is shown in minutes: 5,400 s reads "90.0 min".
                LabeledValueRow("Drive time", "${(progress.totalDriveSeconds / 60.0).format1()} min")
                LabeledValueRow("Top speed", "${progress.topSpeedMph.format1()} MPH")
                LabeledValueRow("Best drift score", progress.bestDriftScore.toString())
                LabeledValueRow("Clean sessions", progress.cleanSessions.toString())
                LabeledValueRow("Shifts", progress.totalShifts.toString())
                LabeledValueRow("Quarter-mile runs", progress.quarterMileRuns.toString())
                LabeledValueRow("Brake runs", progress.brakeRuns.toString())
                LabeledValueRow("Crashes", progress.totalCrashes.toString())
                // Only ids in the current catalog count, so the figure never exceeds the total
                // beside it.
                LabeledValueRow("Achievements", "${unlockedAchievementCount(progress)} / ${AchievementCatalog.definitions.size}")
            }
        }
        item {
            DashboardCard("THIS SESSION") {
                // Shows the analyzer's live recording flag, not anything about saved sessions.
                StatusChip(if (analyzer.recording) "RECORDING" else "NOT RECORDING", analyzer.recording)
                LabeledValueRow("Top speed", "${analyzer.sessionMaxSpeedMph.format1()} MPH")
                LabeledValueRow("Distance", analyzer.sessionDistanceMeters.formatDistanceMeters())
                LabeledValueRow("Peak G", "${analyzer.sessionPeakG.format2()} G")
                LabeledValueRow("Saved sessions", sessions.size.toString())
            }
        }
    }
}

/**
 * Iterates the catalog, not the stored set, so ids in progress.achievements that match no
 * definition are ignored.
 */
fun unlockedAchievementCount(progress: DriverProgress): Int =
    AchievementCatalog.definitions.count { it.id in progress.achievements }

// ---- ACHIEVEMENTS ----

fun achievementsInCategory(definitions: List<AchievementDefinition>, category: AchievementCategory): List<AchievementDefinition> =
    if (category == AchievementCategory.ALL) definitions else definitions.filter { it.category == category }

@Composable
fun AchievementsContent(progress: DriverProgress) {
    // The category survives recreation but starts at ALL whenever the page is opened again.
    var category by rememberSaveable { mutableStateOf(AchievementCategory.ALL) }
    val definitions = AchievementCatalog.definitions
    // ALL means no filter, so every definition is listed.
    val shown = achievementsInCategory(definitions, category)
    AnalyzePage {
        item {
            DashboardCard("ACHIEVEMENT VAULT") {
                Text("${unlockedAchievementCount(progress)} / ${definitions.size} unlocked", color = Color.White, fontWeight = FontWeight.Bold)
                // The division is done in Double, so 250 of 1,001 draws about 0.25;
                // coerceAtLeast(1) keeps an empty catalog from dividing by zero.
                ProgressMeter(unlockedAchievementCount(progress).toDouble() / definitions.size.coerceAtLeast(1), DriveGreen)
                // The category buttons scroll sideways when they are wider than the card.
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AchievementCategory.values().forEach { entry ->
                        ChoiceButton(entry.label, entry == category) { category = entry }
                    }
                }
                // Counts the filtered list, secret definitions included.
                Text("${shown.size} challenges in ${category.label}", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
        // Keys come from definition ids, and LazyColumn rejects duplicate keys, so ids must stay
        // unique; define's prefix-plus-index scheme gives that as long as no two groups share a
        // prefix.
        items(
            count = shown.size,
            key = AchievementsItemKey({ it.id }, shown),
            contentType = AchievementsItemContentType(AchievementsItemNoContentType, shown)
        ) { index ->
            AchievementsItemContent(shown, progress)(this, index)
        }
    }
}

// ---- TEMPS ----

@Composable
fun TemperaturesContent(
    settings: AppSettings,
    telemetry: TelemetryFrame,
    analyzer: AnalyzerState,
    liveHistory: List<LiveTraceSample>,
    viewModel: DriveLabViewModel,
) {
    // Without an OutGauge packet the gauges read 0.0 instead of hiding.
    val outGauge = telemetry.outGauge
    val engine = analyzer.engine
    val unit = settings.temperatureUnit
    AnalyzePage {
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The engine gauge gets normal 100 and hot 112, the oil gauge 115 and 128,
                // together with the chosen display unit.
                ThermalGauge("Engine", outGauge?.engineTempC ?: 0.0, unit, normal = 100.0, hot = 112.0, modifier = Modifier.weight(1f))
                ThermalGauge("Oil", outGauge?.oilTempC ?: 0.0, unit, normal = 115.0, hot = 128.0, modifier = Modifier.weight(1f))
            }
        }
        item {
            DashboardCard("ENGINE HEALTH") {
                // Health is 100 minus the abuse score: abuse 30 shows 70.
                DamageHealthBar("Engine", 100 - engine.abuseScore, "${engine.status} • abuse ${engine.abuseScore}/100", Modifier.fillMaxWidth())
                LabeledValueRow("At the limiter", "${engine.limiterSeconds.format1()} s")
                LabeledValueRow("Overheating", "${engine.overheatSeconds.format1()} s")
                LabeledValueRow("Shock events", engine.shockEvents.toString())
                LabeledValueRow("Hard braking", engine.hardBrakingEvents.toString())
                LabeledValueRow("Max RPM", engine.maxRpm.toInt().toString())
                // Peaks are kept in °C and converted only for display.
                LabeledValueRow("Max engine", "${engine.maxEngineTempC.toDisplayTemperature(unit).format1()} ${unit.symbol()}")
                LabeledValueRow("Max oil", "${engine.maxOilTempC.toDisplayTemperature(unit).format1()} ${unit.symbol()}")
                // turboBar is in bar and is converted to the chosen boost unit before formatting.
                LabeledValueRow("Boost", "${(outGauge?.turboBar ?: 0.0).toBoost(settings.boostUnit).format2()} ${settings.boostUnit.symbol()}")
            }
        }
        item { LiveTraceChart(liveHistory, TraceChartMode.THERMAL, unit, Modifier.fillMaxWidth()) }
        item {
            OutlinedButton(onClick = ResetEngineAction(viewModel), modifier = Modifier.fillMaxWidth()) { Text("RESET ENGINE STATS") }
        }
    }
}

// ---- DAMAGE ----

@Composable
fun DamageScreen(analyzer: AnalyzerState, crashes: List<CrashIncident>, viewModel: DriveLabViewModel) {
    // The analyzer's crash is the newest one, stored or not (demo and free crashes are not saved).
    val latest = analyzer.latestCrash ?: crashes.firstOrNull()
    AnalyzePage {
        item { VehicleDamageDiagram(latest, Modifier.fillMaxWidth()) }
        item {
            DashboardCard("CRASH BLACK BOX") {
                // The session count comes from the analyzer and the saved count from the stored
                // list, so the two can differ.
                LabeledValueRow("Crashes this session", analyzer.sessionCrashCount.toString())
                LabeledValueRow("Saved crashes", crashes.size.toString())
                Text(
                    "Impacts of 6 G or more are captured with the 10 s before and after them.",
                    color = DriveMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // A crash the analyzer holds that is not in the saved list is shown first.
        val shown = if (latest != null && crashes.none { it.id == latest.id }) listOf(latest) + crashes else crashes
        // The analyzer's crash is prepended only when its id is missing from the saved list, so
        // each id appears once and can serve as the item key.
        items(
            count = shown.size,
            key = DamageItemKey({ it.id }, shown),
            contentType = DamageItemContentType(DamageItemNoContentType, shown)
        ) { index ->
            DamageItemContent(shown, latest, viewModel)(this, index)
        }
    }
}

@Composable
fun CrashDetailCard(incident: CrashIncident, latest: Boolean, onDelete: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(DrivePanel, RoundedCornerShape(18.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Column {
                Text("CRASH • ${incident.peakG.format2()} G", color = DriveRed, fontWeight = FontWeight.Black)
                // Demo crashes get a DEMO suffix after their timestamp.
                Text(incident.timestampMs.formatTimestamp() + if (incident.isDemo) " • DEMO" else "", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
            }
            // The LATEST chip depends only on the caller's flag, not on timestamps.
            if (latest) StatusChip("LATEST", active = true, warning = true)
        }
        VehicleDamageDiagram(incident, Modifier.fillMaxWidth())
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MetricCard("Speed before", "${incident.speedBeforeMph.format1()} MPH", Modifier.weight(1f))
            MetricCard("Gear", incident.gearBefore, Modifier.weight(1f), color = DriveAmber)
            MetricCard("Rollovers", incident.rolloverCount.toString(), Modifier.weight(1f), color = DriveRed)
        }
        LabeledValueRow("Throttle / brake before", "${percentText(incident.throttleBefore)} / ${percentText(incident.brakeBefore)}")
        LabeledValueRow("Final roll / pitch", "${incident.finalRollDeg.format1()}° / ${incident.finalPitchDeg.format1()}°")
        // Counts the stored black-box samples, not the time they span.
        LabeledValueRow("Black-box samples", incident.samples.size.toString())
        OutlinedButton(onClick = onDelete, modifier = Modifier.fillMaxWidth()) { Text("DELETE CRASH") }
    }
}

// ---- COACH ----

@Composable
fun DriverCoachScreen(
    settings: AppSettings,
    telemetry: TelemetryFrame,
    metrics: ShiftMetrics,
    liveHistory: List<LiveTraceSample>,
    viewModel: DriveLabViewModel,
) {
    AnalyzePage {
        item { SectionHeader("Shift Coach", "Redline ${settings.redlineRpm} rpm") }
        // With no OutGauge packet the light bar gets 0 rpm.
        item { ShiftLightBar(telemetry.outGauge?.rpm ?: 0.0, settings.redlineRpm, Modifier.fillMaxWidth()) }
        item {
            DashboardCard("LAST SHIFT") {
                Text(metrics.lastVerdict, color = DriveAmber, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
                // A null shift time shows a dash instead of a number.
                LabeledValueRow("Shift time", metrics.lastShiftMs?.let { "$it ms" } ?: "—")
            }
        }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                MetricCard("Score", metrics.score.toString(), Modifier.weight(1f), color = DriveGreen)
                MetricCard("Shifts", metrics.totalShifts.toString(), Modifier.weight(1f))
                MetricCard("Best", metrics.bestShiftMs?.let { "$it ms" } ?: "—", Modifier.weight(1f), color = DriveAmber)
            }
        }
        item {
            DashboardCard("SHIFT BREAKDOWN") {
                LabeledValueRow("Perfect", metrics.perfectShifts.toString())
                LabeledValueRow("Good", metrics.goodShifts.toString())
                LabeledValueRow("Early", metrics.earlyShifts.toString())
                LabeledValueRow("Late", metrics.lateShifts.toString())
                LabeledValueRow("Slow", metrics.slowShifts.toString())
                // The average is hidden until there is a shift, since it would otherwise read 0
                // ms.
                LabeledValueRow("Average", if (metrics.totalShifts > 0) "${metrics.averageShiftMs.toInt()} ms" else "—")
            }
        }
        // Charts the same live history as the Graphs tab, fixed to the performance mode.
        item { LiveTraceChart(liveHistory, TraceChartMode.PERFORMANCE, settings.temperatureUnit, Modifier.fillMaxWidth()) }
        item {
            DashboardCard("HOW IT WORKS") {
                Text(
                    "An upshift at 76–101% of the redline done in 360 ms or less is perfect. Below 58% of the redline is early, above 101% late, and over 850 ms slow. Downshifts and automatic gearboxes count as good.",
                    color = DriveMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        item {
            OutlinedButton(onClick = ResetShiftCoachAction(viewModel), modifier = Modifier.fillMaxWidth()) { Text("RESET SHIFT COACH") }
        }
    }
}

// ---- DYNAMICS ----

@Composable
fun DynamicsScreen(
    telemetry: TelemetryFrame,
    connection: ConnectionState,
    metrics: DynamicsMetrics,
    settings: AppSettings,
    title: String,
    liveHistory: List<LiveTraceSample>,
    viewModel: DriveLabViewModel,
) {
    // motionDerived is null until MotionSim data arrives, and the meters then read 0.
    val derived = telemetry.motionDerived
    AnalyzePage {
        item { SectionHeader(title, connection.statusText) }
        item { MotionSimMissingNotice(connection, "Enable MotionSim in BeamNG for G-force, roll, pitch, and yaw.") }
        item { GForceMeter(derived?.totalG ?: 0.0, Modifier.fillMaxWidth()) }
        item { FrictionCircle(liveHistory, derived?.lateralG ?: 0.0, derived?.longitudinalG ?: 0.0, Modifier.fillMaxWidth()) }
        item {
            DashboardCard("PEAKS") {
                LabeledValueRow("Total G", "${metrics.maxTotalG.format2()} G")
                LabeledValueRow("Lateral G", "${metrics.maxLateralG.format2()} G")
                LabeledValueRow("Acceleration G", "${metrics.maxAccelerationG.format2()} G")
                LabeledValueRow("Braking G", "${metrics.maxBrakingG.format2()} G")
                LabeledValueRow("Roll", "${metrics.maxRollDeg.format1()}°")
                LabeledValueRow("Pitch", "${metrics.maxPitchDeg.format1()}°")
                LabeledValueRow("Yaw rate", "${metrics.maxYawRateDegPerSec.format1()}°/s")
                // altitudeRangeText builds the altitude text from the same metrics.
                LabeledValueRow("Altitude", altitudeRangeText(metrics))
            }
        }
        item { LiveTraceChart(liveHistory, TraceChartMode.DYNAMICS, settings.temperatureUnit, Modifier.fillMaxWidth()) }
        item {
            OutlinedButton(onClick = ResetDynamicsAction(viewModel), modifier = Modifier.fillMaxWidth()) { Text("RESET DYNAMICS") }
        }
    }
}

// ---- RECORDS ----

/** A personal best and the saved session that holds it. */
data class DriveRecordEntry(val label: String, val value: String, val session: SessionSummary)

/**
 * The best of each figure over the saved sessions. Times count lower-is-better; a figure no
 * session has (or, for higher-is-better ones, none above zero) gives no record. On a tie the
 * earlier drive keeps the record.
 */
fun sessionRecords(sessions: List<SessionSummary>): List<DriveRecordEntry> {
    /**
     * Sorting oldest first decides ties: maxByOrNull and minByOrNull return the first of equal
     * candidates, so the earlier drive keeps the record.
     */
    val oldestFirst = sessions.sortedBy { it.startedAtMs }
    /**
     * Values of zero or below are dropped, so a drive with no drift sets no drift record.
     */
    fun highest(label: String, value: (SessionSummary) -> Double, text: (SessionSummary) -> String): DriveRecordEntry? =
        oldestFirst.filter { value(it) > 0.0 }.maxByOrNull(value)?.let { DriveRecordEntry(label, text(it), it) }
    /**
     * Any non-null value counts here, zero included.
     */
    fun lowest(label: String, value: (SessionSummary) -> Double?, text: (SessionSummary) -> String): DriveRecordEntry? =
        oldestFirst.filter { value(it) != null }.minByOrNull { value(it)!! }?.let { DriveRecordEntry(label, text(it), it) }
    /**
     * listOfNotNull drops figures with no record and keeps the order written below.
     */
    return listOfNotNull(
        highest("Top speed", { it.maxSpeedMph }) { "${it.maxSpeedMph.format1()} MPH" },
        lowest("0–60", { it.zeroTo60 }) { it.zeroTo60.formatSeconds() },
        lowest("¼ mile", { it.quarterMile }) { it.quarterMile.formatSeconds() + (it.quarterTrapMph?.let { trap -> " @ ${trap.format1()} MPH" } ?: "") },
        lowest("60–0", { it.sixtyToZeroSeconds }) { it.sixtyToZeroSeconds.formatSeconds() },
        lowest("100–0", { it.hundredToZeroSeconds }) { it.hundredToZeroSeconds.formatSeconds() },
        highest("Peak G", { it.peakG }) { "${it.peakG.format2()} G" },
        highest("Lateral G", { it.maxLateralG }) { "${it.maxLateralG.format2()} G" },
        highest("Drift score", { it.driftScore.toDouble() }) { it.driftScore.toString() },
        highest("Drift angle", { it.maxDriftAngleDeg }) { "${it.maxDriftAngleDeg.format1()}°" },
        lowest("Fastest shift", { it.bestShiftMs?.toDouble() }) { "${it.bestShiftMs} ms" },
        highest("Longest drive", { it.distanceMeters }) { it.distanceMeters.formatDistanceMeters() },
    )
}

@Composable
fun RecordsContent(sessions: List<SessionSummary>) {
    // Recomputed on every composition from the full session list.
    val records = sessionRecords(sessions)
    AnalyzePage {
        item { SectionHeader("Records", "Personal bests from ${sessions.size} saved sessions") }
        // The hint shows only when no figure produced a record.
        if (records.isEmpty()) {
            item { Text("Record a session to set your first records.", color = DriveMuted) }
        }
        records.forEach { record ->
            item {
                Row(
                    Modifier.fillMaxWidth().background(DrivePanel, RoundedCornerShape(14.dp)).padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column {
                        // Locale.US keeps the uppercasing the same whatever the device language.
                        Text(record.label.uppercase(Locale.US), color = DriveMuted, style = MaterialTheme.typography.labelMedium)
                        Text(record.session.startedAtMs.formatTimestamp(), color = DriveMuted, style = MaterialTheme.typography.bodySmall)
                    }
                    Text(record.value, color = DriveCyan, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}

// ---- PROTOCOL ----

private fun Double.raw(): String = String.format(Locale.US, "%.3f", this)

@Composable
fun ProtocolField(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        Text(value, color = Color.White, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The raw fields of the last OutGauge and MotionSim packets as the parsers read them, with the
 * listener's counters.
 */
@Composable
fun ProtocolInspector(connection: ConnectionState, settings: AppSettings, telemetry: TelemetryFrame) {
    val outGauge = telemetry.outGauge
    val motion = telemetry.motion
    val derived = telemetry.motionDerived
    AnalyzePage {
        item {
            DashboardCard("LISTENER") {
                // The chip is active when either stream or demo mode is running, and shows as a
                // warning whenever error text is set.
                StatusChip(connection.statusText, connection.outGaugeActive || connection.motionActive || connection.demoMode, warning = connection.error.isNotBlank())
                ProtocolField("OutGauge UDP", "${settings.outGaugePort} • ${connection.outGaugePacketsPerSecond} packets/s")
                ProtocolField("MotionSim UDP", "${settings.motionPort} • ${connection.motionPacketsPerSecond} packets/s")
                ProtocolField("Source", connection.sourceAddress.ifBlank { "—" })
                // A timestamp of 0 means no packet yet and shows a dash.
                ProtocolField("Last packet", if (connection.lastPacketAtMs > 0L) connection.lastPacketAtMs.formatTimestamp() else "—")
                ProtocolField("Last MotionSim size", "${connection.lastMotionPacketSize} bytes")
                ProtocolField("Rejected MotionSim packets", connection.rejectedMotionPackets.toString())
                // The frame sequence number, marked DEMO for generated frames.
                ProtocolField("Frame", telemetry.sequence.toString() + if (telemetry.isDemo) " • DEMO" else "")
                if (connection.error.isNotBlank()) Text(connection.error, color = DriveAmber, style = MaterialTheme.typography.bodySmall)
            }
        }
        item {
            DashboardCard("OUTGAUGE") {
                if (outGauge == null) {
                    Text("No OutGauge packet yet.", color = DriveMuted)
                } else {
                    ProtocolField("time", outGauge.timeMs.toString())
                    ProtocolField("car", outGauge.car.ifBlank { "—" })
                    // flags is a bit field, so it is shown in hexadecimal.
                    ProtocolField("flags", "0x" + Integer.toHexString(outGauge.flags))
                    ProtocolField("gear", "${outGauge.gearRaw} (${outGauge.gearText})")
                    ProtocolField("speed m/s", outGauge.speedMps.raw())
                    ProtocolField("rpm", outGauge.rpm.raw())
                    ProtocolField("turbo bar", outGauge.turboBar.raw())
                    ProtocolField("engTemp °C", outGauge.engineTempC.raw())
                    ProtocolField("fuel", outGauge.fuelFraction.raw())
                    ProtocolField("oilTemp °C", outGauge.oilTempC.raw())
                    // The light masks are Long, so Long.toHexString formats them.
                    ProtocolField("dashLights", "0x" + java.lang.Long.toHexString(outGauge.dashLights))
                    ProtocolField("showLights", "0x" + java.lang.Long.toHexString(outGauge.showLights))
                    ProtocolField("throttle", outGauge.throttle.raw())
                    ProtocolField("brake", outGauge.brake.raw())
                    ProtocolField("clutch", outGauge.clutch.raw())
                    ProtocolField("display1", outGauge.display1.ifBlank { "—" })
                    ProtocolField("display2", outGauge.display2.ifBlank { "—" })
                    // A missing id shows a dash.
                    ProtocolField("id", outGauge.optionalId?.toString() ?: "—")
                }
            }
        }
        item {
            DashboardCard("MOTIONSIM") {
                if (motion == null) {
                    Text("No MotionSim packet yet.", color = DriveMuted)
                } else {
                    // Vectors use raw(): three decimals with a dot separator, because Locale.US is
                    // fixed.
                    ProtocolField("position", "${motion.posX.raw()}, ${motion.posY.raw()}, ${motion.posZ.raw()}")
                    ProtocolField("velocity", "${motion.velX.raw()}, ${motion.velY.raw()}, ${motion.velZ.raw()}")
                    ProtocolField("acceleration", "${motion.accX.raw()}, ${motion.accY.raw()}, ${motion.accZ.raw()}")
                    ProtocolField("up vector", "${motion.upX.raw()}, ${motion.upY.raw()}, ${motion.upZ.raw()}")
                    ProtocolField("roll / pitch / yaw rad", "${motion.rollRad.raw()}, ${motion.pitchRad.raw()}, ${motion.yawRad.raw()}")
                    ProtocolField("rates rad/s", "${motion.rollVel.raw()}, ${motion.pitchVel.raw()}, ${motion.yawVel.raw()}")
                    ProtocolField("accels rad/s²", "${motion.rollAcc.raw()}, ${motion.pitchAcc.raw()}, ${motion.yawAcc.raw()}")
                }
            }
        }
        // The derived card is left out entirely until derived values exist.
        if (derived != null) {
            item {
                DashboardCard("DERIVED") {
                    ProtocolField("drift angle", "${derived.driftAngleDeg.format1()}°")
                    ProtocolField("heading", "${derived.headingDeg.format1()}°")
                    ProtocolField("total / lat / long G", "${derived.totalG.format2()} / ${derived.lateralG.format2()} / ${derived.longitudinalG.format2()}")
                    ProtocolField("vertical speed", "${derived.verticalSpeedMps.format2()} m/s")
                    // "calibrated" is added only once the heading calibration flag is set.
                    ProtocolField("calibration", "${derived.calibrationSamples} samples" + if (derived.headingCalibrated) " • calibrated" else "")
                }
            }
        }
    }
}

// ---- SESSIONS ----

@Composable
fun ComparisonCard(a: SessionSummary, b: SessionSummary) {
    // SessionsContent passes the first two list entries, so the title holds only if the list is
    // newest first.
    DashboardCard("LATEST VS PREVIOUS") {
        Text("${a.startedAtMs.formatTimestamp()} vs ${b.startedAtMs.formatTimestamp()}", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        // Always compared in mph, whatever the unit settings.
        ComparisonRows(compareDriveMetrics(a.driveMetrics(), b.driveMetrics(), UnitSystem.MPH))
    }
}

@Composable
fun SessionsContent(
    settings: AppSettings,
    telemetry: TelemetryFrame,
    analyzer: AnalyzerState,
    sessions: List<SessionSummary>,
    viewModel: DriveLabViewModel,
) {
    // Read once here and handed to every session row.
    val context = LocalContext.current
    val license by viewModel.licenseState.collectAsState()
    // Kept as a State object rather than unwrapped, so each row reads the current records itself.
    val intelligenceRecords = viewModel.driveIntelligenceRecords.collectAsState()
    AnalyzePage {
        item {
            DashboardCard("RECORDING") {
                StatusChip(if (analyzer.recording) "RECORDING" else "NOT RECORDING", analyzer.recording)
                if (analyzer.recording) {
                    LabeledValueRow("Distance", analyzer.sessionDistanceMeters.formatDistanceMeters())
                    LabeledValueRow("Top speed", "${analyzer.sessionMaxSpeedMph.format1()} MPH")
                }
                Button(
                    onClick = { if (analyzer.recording) viewModel.stopSession() else viewModel.startSession() },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(if (analyzer.recording) "STOP RECORDING" else "START RECORDING")
                }
                // The view model saves only full-edition drives that are not demo drives.
                if (!license.canUseFullApp || telemetry.isDemo) {
                    Text("Demo and free-edition drives are not saved. Sessions are saved with DriveLab Full.", color = DriveAmber, style = MaterialTheme.typography.bodySmall)
                }
                Text(
                    if (settings.automaticDriveTrackingEnabled) "Automatic drive tracking is on: with DriveLab Full, drives start and save on their own." else "Automatic drive tracking is off.",
                    color = DriveMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // The comparison needs at least two sessions.
        if (sessions.size >= 2) {
            item { ComparisonCard(sessions[0], sessions[1]) }
        }
        item { SectionHeader("History", "${sessions.size} saved sessions") }
        // The key lambda casts each entry to SessionSummary to read its id; ids must be unique, as
        // LazyColumn rejects duplicate keys.
        items(
            count = sessions.size,
            key = SessionsItemsKey({ (it as SessionSummary).id }, sessions),
            contentType = SessionsItemsContentType(SessionsItemsNullContentType, sessions)
        ) { index ->
            SessionItemContent(sessions, index, intelligenceRecords, context, viewModel)
        }
        // The clear button is hidden when there is nothing to clear.
        if (sessions.isNotEmpty()) {
            item {
                OutlinedButton(onClick = ClearSessionsAction(viewModel), modifier = Modifier.fillMaxWidth()) { Text("CLEAR ALL SESSIONS") }
            }
        }
    }
}

// ---- GRAPHS ----

/** The latest sample's readouts for the chart mode, in the order the chart draws its lines. */
fun traceReadouts(sample: LiveTraceSample, mode: TraceChartMode, unit: TemperatureUnit): List<Pair<String, String>> = when (mode) {
    // RPM is truncated, not rounded: 6,499.9 shows 6499.
    TraceChartMode.PERFORMANCE -> listOf("Speed" to "${sample.speedMph.format1()} MPH", "RPM" to sample.rpm.toInt().toString())
    TraceChartMode.PEDALS -> listOf("Throttle" to percentText(sample.throttle), "Brake" to percentText(sample.brake), "Clutch" to percentText(sample.clutch))
    // Temperatures arrive in °C and are converted to the chosen unit.
    TraceChartMode.THERMAL -> listOf(
        "Engine" to "${sample.engineTempC.toDisplayTemperature(unit).format1()} ${unit.symbol()}",
        "Oil" to "${sample.oilTempC.toDisplayTemperature(unit).format1()} ${unit.symbol()}",
    )
    TraceChartMode.ATTITUDE -> listOf("Drift" to "${sample.driftAngleDeg.format1()}°", "Roll" to "${sample.rollDeg.format1()}°", "Pitch" to "${sample.pitchDeg.format1()}°")
    TraceChartMode.DYNAMICS -> listOf(
        "Long G" to "${sample.longitudinalG.format2()} G",
        "Lat G" to "${sample.lateralG.format2()} G",
        "Vertical m/s" to "${sample.verticalSpeedMps.format2()} m/s",
    )
}

@Composable
fun GraphsScreen(settings: AppSettings, history: List<LiveTraceSample>, viewModel: DriveLabViewModel) {
    // The chart mode survives recreation but goes back to PERFORMANCE when the tab is left.
    var mode by rememberSaveable { mutableStateOf(TraceChartMode.PERFORMANCE) }
    AnalyzePage {
        item { SectionHeader("Graphs", "${history.size} live samples") }
        item {
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Mode buttons follow TraceChartMode declaration order.
                TraceChartMode.values().forEach { entry ->
                    ChoiceButton(entry.modeLabel(), entry == mode) { mode = entry }
                }
            }
        }
        item { LiveTraceChart(history, mode, settings.temperatureUnit, Modifier.fillMaxWidth()) }
        // The readout card shows only when there is at least one sample and always uses the
        // newest.
        history.lastOrNull()?.let { latest ->
            item {
                DashboardCard("LATEST") {
                    traceReadouts(latest, mode, settings.temperatureUnit).forEach { (label, value) -> LabeledValueRow(label, value) }
                }
            }
        }
        item {
            Text("The trace fills from live telemetry, recording or not, up to the last two minutes.", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        }
        item {
            OutlinedButton(onClick = ClearLiveHistoryAction(viewModel), modifier = Modifier.fillMaxWidth()) { Text("CLEAR GRAPHS") }
        }
    }
}
