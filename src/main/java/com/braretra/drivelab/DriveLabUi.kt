/*
 * Sets up the app's fixed dark theme and the root composable that chooses between onboarding, the
 * licence activation screen and the tabbed main screen. It also holds small row widgets that other
 * pages share. DriveLabApp collects every view-model flow once and passes the plain values down to
 * MainTabContent, which picks one page for each MainTab. The tab, licence-screen and lock-dialog
 * flags are kept in rememberSaveable state, so they survive configuration changes. The sound host
 * and the update host are composed before any early return. Onboarding takes precedence over the
 * licence screen, and the licence screen takes precedence over the tabs.
 */
package com.braretra.drivelab

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Every on-colour is either the background or white, so text on the cyan, green and amber fills
 * reads dark on the accent. The muted grey serves as both onSurfaceVariant and outline.
 */
private val DriveLabColorScheme = darkColorScheme(
    primary = DriveCyan,
    onPrimary = DriveBackground,
    secondary = DriveGreen,
    onSecondary = DriveBackground,
    tertiary = DriveAmber,
    onTertiary = DriveBackground,
    error = DriveRed,
    background = DriveBackground,
    onBackground = Color.White,
    surface = DrivePanel,
    onSurface = Color.White,
    surfaceVariant = DrivePanel2,
    onSurfaceVariant = DriveMuted,
    outline = DriveMuted,
)

/**
 * Always applies DriveLabColorScheme, so nothing here follows the system's light or dark setting.
 */
@Composable
fun DriveLabTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = DriveLabColorScheme, content = content)
}

/**
 * Keeps a page readable on tablets and in landscape: the page is centred and at most 760 dp wide.
 */
@Composable
fun ResponsivePageFrame(content: @Composable () -> Unit) {
    // widthIn sets only a maximum, so the inner box takes its content's width up to 760 dp, and
    // the outer box centres it at the top of the screen.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Box(Modifier.fillMaxHeight().widthIn(max = 760.dp)) {
            content()
        }
    }
}

/**
 * This when is an expression over an enum, so it must cover every MainTab. A new tab will not
 * compile until it has a label here.
 */
fun MainTab.tabLabel(): String = when (this) {
    MainTab.LIVE -> "LIVE"
    MainTab.COCKPIT -> "COCKPIT"
    MainTab.LABS -> "LABS"
    MainTab.RACELINK -> "RACELINK"
    MainTab.ANALYZE -> "ANALYZE"
    MainTab.SETUP -> "SETUP"
}

@Composable
fun DriveLabApp(viewModel: DriveLabViewModel) {
    // Each flow is collected once, here. A change in any one of them recomposes DriveLabApp, and
    // the new values reach the pages as plain parameters.
    val settings by viewModel.settings.collectAsState()
    val telemetry by viewModel.telemetry.collectAsState()
    val connection by viewModel.connection.collectAsState()
    val analyzer by viewModel.analyzerState.collectAsState()
    val progress by viewModel.progress.collectAsState()
    val lastXpAward by viewModel.lastXpAward.collectAsState()
    val phoneAddress by viewModel.phoneAddress.collectAsState()
    val liveHistory by viewModel.liveHistory.collectAsState()
    val license by viewModel.licenseState.collectAsState()
    val update by viewModel.updateState.collectAsState()
    // The settings are loaded before the first frame, so the app opens on the saved startup tab.
    var selectedTab by rememberSaveable { mutableStateOf(settings.startupTab) }
    // While this is true, the licence screen replaces the whole tab scaffold. BACK and the demo
    // button clear it.
    var showLicenseScreen by rememberSaveable { mutableStateOf(false) }
    // The page whose preview asked for a licence: its lock dialog shows while this is set.
    var lockedFeature by rememberSaveable { mutableStateOf<String?>(null) }
    // UPGRADE TO FULL opens SETUP at its licence section; a tap on any tab opens a tab at its top.
    var setupAtLicense by rememberSaveable { mutableStateOf(false) }
    // Both writes land in the same recomposition, so SetupScreen first appears with setupAtLicense
    // already true.
    val openLicenseSection = { setupAtLicense = true; selectedTab = MainTab.SETUP }

    // The hosts stay composed whichever screen shows, so sounds and the update notice never miss a
    // change.
    SoundEffectsHost(settings, telemetry, connection, analyzer, lastXpAward)
    StartupUpdateManagedNotice(update, onInstall = viewModel::downloadAndInstallUpdate)

    // The early return keeps the licence screen, the tabs and the lock dialog from being composed
    // until settings.onboardingComplete turns true.
    if (!settings.onboardingComplete) {
        OnboardingScreen(settings, phoneAddress, onFinish = viewModel::completeOnboarding)
        return
    }
    if (showLicenseScreen) {
        Column(Modifier.fillMaxSize().background(DriveBackground)) {
            LicenseActivationScreen(
                state = license,
                updateState = update,
                requestCode = remember(license) { viewModel.offlineLicenseRequestCode() },
                onActivate = ActivateLicenseAction(viewModel),
                onImportOffline = ImportOfflineLicenseAction(viewModel),
                onTryDemo = {
                    viewModel.startLicenseDemo()
                    showLicenseScreen = false
                },
                onCheckUpdate = CheckForUpdateAction(viewModel),
                onInstallUpdate = DownloadAndInstallUpdateAction(viewModel),
            )
        }
        // Drawn after the screen so the button sits above its scrolling content.
        Box(Modifier.fillMaxSize().statusBarsPadding().padding(8.dp), contentAlignment = Alignment.TopEnd) {
            TextButton(onClick = { showLicenseScreen = false }) { Text("BACK") }
        }
        return
    }

    Scaffold(
        containerColor = DriveBackground,
        topBar = {
            ScrollableTabRow(
                selectedTabIndex = selectedTab.ordinal,
                modifier = Modifier.statusBarsPadding(),
                containerColor = DriveBackground,
                contentColor = DriveCyan,
                edgePadding = 8.dp,
            ) {
                // Tabs are built in enum order, which is what lets selectedTab.ordinal serve as
                // the selected index of the row.
                MainTab.values().forEach { tab ->
                    Tab(
                        selected = tab == selectedTab,
                        onClick = {
                            selectedTab = tab
                            setupAtLicense = false
                            viewModel.recordFeatureOpened(tab.name)
                        },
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
        },
    ) { padding ->
        ResponsivePageFrame {
            // This gate works on the whole tab through fullFeaturesUnlocked. The pages inside LABS
            // are gated again by LabsScreen through hasFeature(RACE_LABS).
            if (selectedTab.requiresFullEdition() && !license.fullFeaturesUnlocked) {
                // The free edition sees the page dimmed below the notice. Taps on the page are
                // swallowed while scrolling still works.
                Column(Modifier.fillMaxSize().padding(top = padding.calculateTopPadding())) {
                    // The lock dialog is keyed by the page's full-edition name, which is saveable
                    // state, so an open dialog is shown again after rotation.
                    FullEditionPreviewOverlay(selectedTab.fullEditionName(), onEnterLicense = { lockedFeature = selectedTab.fullEditionName() })
                    // weight(1f) gives the page the height left below the notice. The pointerInput
                    // key restarts the handler whenever the selected tab changes.
                    Box(Modifier.weight(1f).alpha(0.38f).pointerInput(selectedTab, FullFeaturePreviewDragHandler)) {
                        // In the preview the page receives only the bottom inset, because the
                        // column already applied the top one. The unlocked branch below passes the
                        // Scaffold padding whole.
                        MainTabContent(
                            selectedTab, viewModel, settings, telemetry, connection, analyzer, progress,
                            liveHistory, phoneAddress, license, update,
                            PaddingValues(bottom = padding.calculateBottomPadding()), setupAtLicense,
                            onUpgrade = openLicenseSection, onOpenLicense = { showLicenseScreen = true },
                        )
                    }
                }
            } else {
                MainTabContent(
                    selectedTab, viewModel, settings, telemetry, connection, analyzer, progress,
                    liveHistory, phoneAddress, license, update, padding, setupAtLicense,
                    onUpgrade = openLicenseSection, onOpenLicense = { showLicenseScreen = true },
                )
            }
        }
    }
    // The dialog stays composed while lockedFeature is set; onDismiss clears it, which removes the
    // dialog.
    lockedFeature?.let { feature ->
        FullEditionLockDialog(feature, license, ActivateLicenseAction(viewModel), onDismiss = { lockedFeature = null })
    }
}

/**
 * Routes to one page per tab and holds no state of its own. Switching tabs removes the previous
 * page from composition, so that page's rememberSaveable state, such as the chosen lab, starts
 * over when the tab is opened again.
 */
@Composable
private fun MainTabContent(
    tab: MainTab,
    viewModel: DriveLabViewModel,
    settings: AppSettings,
    telemetry: TelemetryFrame,
    connection: ConnectionState,
    analyzer: AnalyzerState,
    progress: DriverProgress,
    liveHistory: List<LiveTraceSample>,
    phoneAddress: String,
    license: LicenseState,
    update: UpdateState,
    padding: PaddingValues,
    setupAtLicense: Boolean,
    onUpgrade: () -> Unit,
    onOpenLicense: () -> Unit,
) {
    when (tab) {
        // Only LIVE receives the upgrade and licence callbacks. The other pages reach licensing
        // through the tab gate or through SETUP.
        MainTab.LIVE -> LiveDashboardScreen(settings, telemetry, connection, analyzer, liveHistory, progress, viewModel, padding, onUpgrade, onOpenLicense)
        MainTab.COCKPIT -> CockpitScreen(settings, telemetry, connection, analyzer, progress, viewModel, padding)
        // The Labs host (LabsScreen in LabsUi.kt) holds the Track, Drag, Brake, Drift and
        // Off-road pages.
        MainTab.LABS -> LabsScreen(settings, telemetry, connection, analyzer, liveHistory, progress, viewModel, padding)
        // RaceLink reads everything through the view model and receives only the inset.
        MainTab.RACELINK -> RaceLinkScreen(viewModel, padding)
        // AnalyzeScreen (AnalyzeUi.kt) with its sub-tabs.
        MainTab.ANALYZE -> AnalyzeScreen(settings, telemetry, analyzer, liveHistory, viewModel, padding)
        // setupAtLicense is true only after UPGRADE TO FULL; any tab tap resets it to false.
        MainTab.SETUP -> SetupScreen(settings, connection, phoneAddress, license, update, viewModel, padding, setupAtLicense)
    }
}

@Composable
fun OnboardingScreen(settings: AppSettings, phoneAddress: String, onFinish: (Boolean) -> Unit) {
    // Starts from the saved demoMode. The choice stays local until START hands it to onFinish, so
    // leaving the screen without starting changes no setting.
    var demoMode by rememberSaveable { mutableStateOf(settings.demoMode) }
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
        Text("DriveLab Telem", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
        Text("WELCOME", color = DriveCyan, fontWeight = FontWeight.Bold)
        Text(
            "See BeamNG.drive telemetry live on this phone: speed, RPM, gear, pedals, temperatures and motion. Telemetry and driver data remain on this phone.",
            color = DriveMuted,
        )
        Column(
            Modifier
                .fillMaxWidth()
                .background(DrivePanel, RoundedCornerShape(18.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("CONNECT BEAMNG", color = DriveCyan, fontWeight = FontWeight.Bold)
            // The address and both ports are read from state, so these instructions follow any
            // change to the settings or to the phone's address.
            Text(
                "In BeamNG open Options > Other > Protocols. Enable OutGauge with IP $phoneAddress and UDP port ${settings.outGaugePort}, and MotionSim with IP $phoneAddress and UDP port ${settings.motionPort}.",
                color = Color.White,
                style = MaterialTheme.typography.bodySmall,
            )
            Text("The phone and the PC must be on the same network.", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        }
        // The two rows act as a radio pair: each one sets demoMode to a fixed value, so tapping
        // the selected row again changes nothing.
        ToggleOptionRow("Connect to BeamNG", !demoMode) { demoMode = false }
        ToggleOptionRow("Start with Demo Mode (simulated drive)", demoMode) { demoMode = true }
        Button(onClick = { onFinish(demoMode) }, modifier = Modifier.fillMaxWidth()) {
            Text("START DRIVELAB")
        }
    }
}

/**
 * Plays the app's sound effects. The controller records the first values it sees as a baseline,
 * so nothing plays on startup, and it is released when the host leaves composition.
 */
@Composable
fun SoundEffectsHost(
    settings: AppSettings,
    telemetry: TelemetryFrame,
    connection: ConnectionState,
    analyzer: AnalyzerState,
    xpAward: XpAward?,
) {
    val context = LocalContext.current
    // The controller is rebuilt only when the context changes. DisposableEffect is keyed on the
    // same controller, so the old controller is disposed whenever a new one replaces it.
    val controller = remember(context) { AppSoundController(context) }
    DisposableEffect(controller) {
        SoundEffectsHostDisposable(controller)
    }
    // Runs after every successful recomposition of the host, so the controller sees each new mix
    // of settings, telemetry, connection, analyzer and award. The same values can also arrive
    // again when only one argument changed.
    SideEffect {
        controller.handle(settings.soundsEnabled, connection, telemetry, analyzer, xpAward, settings.redlineRpm)
    }
}

@Composable
fun CheckRow(label: String, checked: Boolean, enabled: Boolean = true, onCheckedChange: (Boolean) -> Unit) {
    // The whole row is the click target and the Checkbox has no handler of its own, so a tap
    // anywhere calls onCheckedChange once with the negated value. When disabled, the row ignores
    // taps and the label turns muted.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled) { onCheckedChange(!checked) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = null, enabled = enabled)
        Text(label, color = if (enabled) Color.White else DriveMuted, modifier = Modifier.padding(start = 8.dp))
    }
}

@Composable
fun ToggleOptionRow(text: String, selected: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    // Selection shows as a tinted fill with a cyan border, and unselected rows keep a transparent
    // border. The RadioButton's onClick is null, so the row takes the tap and calls onClick even
    // when it is already selected.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) DriveCyan.copy(alpha = 0.1f) else DrivePanel2, RoundedCornerShape(12.dp))
            .border(1.dp, if (selected) DriveCyan.copy(alpha = 0.45f) else Color.Transparent, RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null, enabled = enabled)
        Text(text, color = if (enabled) Color.White else DriveMuted, modifier = Modifier.padding(start = 8.dp))
    }
}
