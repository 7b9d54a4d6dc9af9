/*
 * Holds the app's screen state as StateFlows and routes telemetry frames, licence changes and user
 * actions to the stores and engines it creates. Frames from the repository pass through one
 * collector into the analyzer. The analyzer records sessions, started either by hand through
 * startSession or automatically from movement seen in frames, and its completion callbacks save
 * sessions, crashes and XP on the IO dispatcher before publishing the results. A group of plain
 * fields tracks the automatic-session state (candidate start, last driving time, ownership), and
 * each path that ends or abandons a session clears them together. Settings changes pass through
 * updateSettings, which publishes, saves and, when asked, restarts the listeners, while
 * licence-state collectors keep demo mode and the demo preview in agreement.
 */
package com.braretra.drivelab

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Property initialisers and the init block run in textual order. Every store, manager and flow
 * below is therefore built before the init block starts the listeners and collectors.
 */
class DriveLabViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsStore = SettingsStore(application)
    internal val sessionStore = SessionStore(application)
    private val trackLabStore = TrackLabStore(application)
    internal val trackLabEngine = TrackLabEngine(trackLabStore)
    internal val progressStore = ProgressStore(application)
    private val repository = TelemetryRepository()
    internal val liveProgressTracker = LiveProgressTracker()
    internal val licenseManager = LicenseManager(application)
    internal val lifecycleTelemetry = LifecycleTelemetryManager(application)
    /**
     * The lambda reads the licence state each time it is called, so RaceLink sees later licence
     * changes rather than the value at construction.
     */
    internal val raceLinkManager = RaceLinkManager(application, viewModelScope) {
        licenseManager.state.value.canUseFullApp
    }
    private val appUpdateManager = AppUpdateManager(application)
    internal val driveIntelligenceEngine = DriveIntelligenceEngine(application)

    /**
     * Settings are loaded synchronously at construction. This flow and the other internal mutable
     * flows are also written by the collector and action classes that receive this view model.
     */
    internal val _settings = MutableStateFlow(settingsStore.load())
    val settings: StateFlow<AppSettings> = _settings.asStateFlow()

    val telemetry: StateFlow<TelemetryFrame> = repository.frame
    val connection: StateFlow<ConnectionState> = repository.connection
    val licenseState: StateFlow<LicenseState> = licenseManager.state
    val lifecycleTelemetryState: StateFlow<LifecycleTelemetryState> = lifecycleTelemetry.state
    val updateState: StateFlow<UpdateState> = appUpdateManager.state
    val trackLabState: StateFlow<TrackLabState> = trackLabEngine.state
    val trackCourses: StateFlow<List<TrackCourse>> = trackLabEngine.courses
    val raceLinkState: StateFlow<RaceLinkState> = raceLinkManager.state

    /**
     * Starts empty until the startup load at the end of init hands the stored sessions to
     * LoadDataAction.
     */
    internal val _sessions = MutableStateFlow<List<SessionSummary>>(emptyList())
    val sessions: StateFlow<List<SessionSummary>> = _sessions.asStateFlow()

    /**
     * Loaded synchronously so the screen has a value at once. The startup load also computes a
     * progress reconciled against stored sessions and passes it to LoadDataAction.
     */
    internal val _progress = MutableStateFlow(progressStore.load())
    val progress: StateFlow<DriverProgress> = _progress.asStateFlow()

    private val _lastXpAward = MutableStateFlow<XpAward?>(null)
    val lastXpAward: StateFlow<XpAward?> = _lastXpAward.asStateFlow()

    internal val _crashes = MutableStateFlow<List<CrashIncident>>(emptyList())
    val crashes: StateFlow<List<CrashIncident>> = _crashes.asStateFlow()

    /**
     * Computed once here and changed only by refreshNetworkAddress.
     */
    private val _phoneAddress = MutableStateFlow(localIpv4Address())
    val phoneAddress: StateFlow<String> = _phoneAddress.asStateFlow()

    /**
     * Holds at most 480 samples spaced at least 250 ms apart, which is about two minutes of trace
     * (480 × 0.25 s = 120 s).
     */
    private val _liveHistory = MutableStateFlow<List<LiveTraceSample>>(emptyList())
    val liveHistory: StateFlow<List<LiveTraceSample>> = _liveHistory.asStateFlow()

    val driveIntelligenceState: StateFlow<DriveIntelligenceState> = driveIntelligenceEngine.state
    internal val _driveIntelligenceRecords = MutableStateFlow(driveIntelligenceEngine.loadRecords())
    val driveIntelligenceRecords: StateFlow<Map<String, DriveIntelligenceRecord>> = _driveIntelligenceRecords.asStateFlow()

    internal val _completedDriveSession = MutableStateFlow<CompletedDriveSession?>(null)
    val completedDriveSession: StateFlow<CompletedDriveSession?> = _completedDriveSession.asStateFlow()

    /**
     * Live XP is held back until stored sessions and progress have loaded, and again while driver
     * data is being cleared. Without this, live XP would be applied to progress that is about to
     * be replaced.
     */
    @Volatile internal var progressReady = false
    /**
     * Timestamp of the last accepted trace sample. It starts at 0, so the first frame always
     * passes the spacing check.
     */
    private var lastLiveTraceAtMs: Long = 0L
    /**
     * Time the current unbroken run of moving frames began while nothing is recording, with 0
     * meaning there is no candidate. An automatic session starts once the candidate is 1.5 s old.
     */
    private var automaticCandidateStartedAtMs: Long = 0L
    /**
     * Frame time of the most recent actively moving frame, with 0 meaning there is none yet. The
     * idle check ends an owned session 30 s after this time.
     */
    private var automaticLastDrivingAtMs: Long = 0L
    /**
     * Start time of the owned automatic session. It is the lower bound for that session's stop
     * time.
     */
    private var automaticSessionStartedAtMs: Long = 0L
    /**
     * True only while the recording session was started by trackAutomaticSession. Manual sessions
     * leave it false, so the idle stop and resetAutomaticTrackingRuntime never end or cancel them.
     */
    internal var automaticSessionOwned = false
    /**
     * Read into wasAutomatic when a session completes, before any coroutine resets it. This
     * decides whether intelligence XP and automatic-session telemetry apply.
     */
    private var currentSessionAutomatic = false
    /**
     * Total XP when the session began. It is set by both startSession and trackAutomaticSession
     * and is used for the XP reported in session usage.
     */
    private var currentSessionStartXp: Long = 0L
    // Read and written by ConnectionStateCollector for the connection events it records.
    internal var lifecycleConnectionAttemptAtMs: Long = 0L
    internal var lifecycleConnectedAtMs: Long = 0L
    internal var lifecycleReconnectCount = 0

    /**
     * The two callbacks run when the analyzer finishes a crash or a session. Both ignore demo data
     * and do nothing lasting without full-app access.
     */
    internal val analyzer: TelemetryAnalyzer = TelemetryAnalyzer(
        onCrashCompleted = { crash ->
            if (licenseManager.state.value.canUseFullApp && !crash.isDemo) {
                // Saving runs in its own coroutine so the analyzer callback returns immediately.
                viewModelScope.launch {
                    SaveCrashAction(this@DriveLabViewModel, crash).execute()
                }
            }
        },
        onSessionCompleted = { session ->
            if (!licenseManager.state.value.canUseFullApp || session.isDemo) {
                // For a demo session or without full-app access, only the automatic-session fields
                // are cleared. Nothing is saved, awarded or analysed.
                automaticSessionOwned = false
                currentSessionAutomatic = false
                automaticCandidateStartedAtMs = 0L
                automaticLastDrivingAtMs = 0L
                automaticSessionStartedAtMs = 0L
                return@TelemetryAnalyzer
            }
            // Sessions are listed newest first, so the previous session is the first one.
            val previousSession = _sessions.value.firstOrNull()
            val driveIntelligenceRecord = driveIntelligenceEngine.completeSession(
                session,
                previousSession,
                _settings.value,
                _progress.value
            )
            val wasAutomatic = currentSessionAutomatic
            val sessionStartXp = currentSessionStartXp
            // The action saves the session and publishes the completed-drive result; the award
            // below lands within its 250 ms wait, so the result counts it.
            viewModelScope.launch {
                CompleteSessionAction(this@DriveLabViewModel, session, sessionStartXp, previousSession, wasAutomatic, driveIntelligenceRecord).execute()
            }
            viewModelScope.launch {
                // The session award is computed on the IO dispatcher, and its Pair is wrapped in
                // SessionPersistResult to carry both values back to the main thread.
                val saved = withContext(Dispatchers.IO) {
                    val (nextProgress, award) = progressStore.createSessionAward(session)
                    SessionPersistResult(nextProgress, award)
                }
                // Progress is published before the tracker is reset, and an award is published
                // only when one exists, so an earlier award stays on screen otherwise.
                _progress.value = saved.progress
                saved.award?.let { _lastXpAward.value = it }
                automaticSessionOwned = false
                currentSessionAutomatic = false
                automaticCandidateStartedAtMs = 0L
                automaticLastDrivingAtMs = 0L
                automaticSessionStartedAtMs = 0L
                // Rebases the live progress tracker on the saved progress and the current analyzer
                // state, so later live deltas start from the stored totals.
                liveProgressTracker.reset(saved.progress, analyzer.state.value)
                // Intelligence XP and automatic-session telemetry apply only to automatically
                // started sessions, and only if tracking is still enabled when the save finishes.
                if (wasAutomatic && _settings.value.automaticDriveTrackingEnabled) {
                    val award = driveIntelligenceRecord.award
                    if (award != null) {
                        // The intelligence award is a progress delta, applied like live XP.
                        val (xpProgress, xpAward) = withContext(Dispatchers.IO) { progressStore.applyLiveDelta(award) }
                        // This second update replaces the progress published above with the result
                        // that also includes the intelligence award.
                        _progress.value = xpProgress
                        xpAward?.let { _lastXpAward.value = it }
                        // The feature counts as completed only when the award actually added XP.
                        if (!session.isDemo && award.totalXp > 0) {
                            lifecycleTelemetry.recordFeatureCompleted("drive_intelligence_xp")
                        }
                    }
                    if (!session.isDemo) {
                        lifecycleTelemetry.recordFeatureCompleted("automatic_drive_session")
                        // Reported XP is the saved total minus the XP at session start. For example,
                        // a start of 1,200 and a saved 1,450 reports 250.
                        lifecycleTelemetry.recordSessionUsage(session, saved.progress.totalXp - sessionStartXp)
                    }
                }
            }
        }
    )
    val analyzerState: StateFlow<AnalyzerState> = analyzer.state

    /**
     * Startup order matters. Licence initialisation runs before telemetry is told the edition. The
     * listeners start only after the analyzer has its redline. Stored data loads on the IO
     * dispatcher and is applied on the main thread.
     */
    init {
        raceLinkManager.start()
        viewModelScope.launch {
            licenseManager.initialize()
            lifecycleTelemetry.configure(
                enabled = true,
                featureUsageEnabled = true,
                sessionSummariesEnabled = true
            )
            // The edition string is chosen after licenseManager.initialize(), so it reflects the
            // stored licence rather than the default state.
            lifecycleTelemetry.initialize(if (licenseManager.state.value.canUseFullApp) "full" else "free")
            // The startup report passes true and the periodic ones pass false.
            licenseManager.reportDeviceStatus(true)
            // Periodic device report, telemetry flush and certificate refresh every six hours.
            while (isActive) {
                // Six hours is 6 × 60 × 60 × 1000 = 21,600,000 ms. The first periodic run happens
                // only after a full interval.
                delay(6 * 60 * 60 * 1000L)
                licenseManager.reportDeviceStatus(false)
                lifecycleTelemetry.flush()
                val currentState = licenseManager.state.value
                // A refresh is attempted only when a certificate is held.
                if (currentState.certificate != null) {
                    licenseManager.refresh(false)
                }
            }
        }
        viewModelScope.launch {
            // Keeps settings and preview consistent. A licensed user in demo mode is taken out of
            // demo and reconnected live. An unlicensed preview flag that the settings do not
            // reflect is cleared. Otherwise, for unlicensed users, the settings' demo flag is made
            // to follow the preview flag.
            licenseManager.state.collect { state ->
                if (state.canUseFullApp && _settings.value.demoMode) {
                    licenseManager.setDemoPreview(false)
                    updateSettings(_settings.value.copy(demoMode = false), reconnect = true)
                } else if (!state.canUseFullApp && state.demoPreview && !_settings.value.demoMode) {
                    licenseManager.setDemoPreview(false)
                } else if (!state.canUseFullApp && _settings.value.demoMode != state.demoPreview) {
                    updateSettings(_settings.value.copy(demoMode = state.demoPreview), reconnect = true)
                }
            }
        }
        viewModelScope.launch {
            // The automatic update check waits 1.5 s after creation.
            delay(1_500)
            appUpdateManager.check(true)
        }

        // The redline comes from saved settings. setRedline later updates both the analyzer and
        // settings.
        analyzer.setRedline(settings.value.redlineRpm)
        // The listeners start with the saved ports and demo flag. Later changes restart them
        // through updateSettings or restartListeners.
        repository.start(
            outGaugePort = settings.value.outGaugePort,
            motionPort = settings.value.motionPort,
            demoMode = settings.value.demoMode
        )

        viewModelScope.launch {
            // Every frame reaches TrackLab, RaceLink, the analyzer, Drive Intelligence, the live
            // trace, automatic sessions and live XP through this one collector.
            repository.frame.collect(TelemetryFrameCollector(this@DriveLabViewModel))
        }
        // Checks once per second using wall-clock time, so an idle automatic session ends within
        // about a second after its 30 s limit.
        viewModelScope.launch {
            while (isActive) {
                delay(1_000)
                finishAutomaticSessionWhenIdle(System.currentTimeMillis())
            }
        }

        viewModelScope.launch {
            // Connection attempts, connects, failures and disconnects are recorded from the edges
            // between emissions.
            repository.connection.collect(
                ConnectionStateCollector(this@DriveLabViewModel, Ref.BooleanRef(), Ref.BooleanRef(), Ref.ObjectRef<String?>())
            )
        }
        viewModelScope.launch {
            // This second licence collector is separate from the demo-mode collector above. Each
            // keeps its own subscription.
            licenseManager.state.collect(LicenseStateCollector(this@DriveLabViewModel))
        }
        // Sessions, crashes and reconciled progress are read together on the IO dispatcher, then
        // applied in one step on the main thread so the flows update together.
        viewModelScope.launch(Dispatchers.IO) {
            val loadedSessions = sessionStore.loadSessions()
            val loadedCrashes = sessionStore.loadCrashes()
            val reconciledProgress = progressStore.reconcile(loadedSessions)
            withContext(Dispatchers.Main) {
                LoadDataAction(this@DriveLabViewModel, loadedSessions, loadedCrashes, reconciledProgress).execute()
            }
        }
    }

    /**
     * Manual start. It needs full features unlocked and does nothing if any session, manual or
     * automatic, is already recording. The automatic fields are cleared so this session is never
     * treated as automatic, and the starting XP is recorded.
     */
    fun startSession() {
        if (!licenseManager.state.value.fullFeaturesUnlocked) return
        if (analyzer.state.value.recording) return
        automaticSessionOwned = false
        currentSessionAutomatic = false
        automaticCandidateStartedAtMs = 0L
        automaticLastDrivingAtMs = 0L
        automaticSessionStartedAtMs = 0L
        currentSessionStartXp = _progress.value.totalXp
        analyzer.startSession()
    }

    /**
     * Stops whichever session is recording, manual or automatic, then clears the automatic-session
     * fields.
     */
    fun stopSession() {
        if (!analyzer.state.value.recording) return
        analyzer.stopSession()
        automaticSessionOwned = false
        currentSessionAutomatic = false
        automaticCandidateStartedAtMs = 0L
        automaticLastDrivingAtMs = 0L
        automaticSessionStartedAtMs = 0L
    }

    fun checkForUpdate() {
        viewModelScope.launch {
            appUpdateManager.check(true)
        }
    }

    fun downloadAndInstallUpdate() {
        viewModelScope.launch {
            appUpdateManager.downloadAndInstall()
        }
    }

    fun checkUpdateInstallPermission() {
        appUpdateManager.checkInstallPermissionAfterReturn()
    }

    fun dismissDriveIntelligenceEvent() {
        driveIntelligenceEngine.dismissCurrentEvent()
    }

    fun dismissCompletedDriveSession() {
        _completedDriveSession.value = null
    }

    fun startRaceLinkRace() {
        viewModelScope.launch { raceLinkManager.startRace() }
    }

    fun refreshLicense() {
        viewModelScope.launch {
            licenseManager.refresh(true)
        }
    }

    /**
     * On a successful import the app leaves demo mode and reconnects to live telemetry.
     */
    fun importOfflineLicense(code: String) {
        viewModelScope.launch {
            if (licenseManager.importOfflineActivation(code)) {
                updateSettings(_settings.value.copy(demoMode = false), reconnect = true)
            }
        }
    }

    /**
     * Carries the IO result of createSessionAward back to the main thread.
     */
    private data class SessionPersistResult(
        val progress: DriverProgress,
        val award: XpAward?
    )

    /**
     * After activation succeeds, telemetry is moved to the full edition and flushed, the device
     * status is reported, and demo mode is turned off with a reconnect.
     */
    fun activateLicense(key: String) {
        viewModelScope.launch {
            if (licenseManager.activate(key)) {
                lifecycleTelemetry.recordFeatureCompleted("license_activation", "full")
                lifecycleTelemetry.updateEdition("full")
                lifecycleTelemetry.flush()
                licenseManager.reportDeviceStatus(true)
                updateSettings(_settings.value.copy(demoMode = false), reconnect = true)
            }
        }
    }

    /**
     * Automatic tracking is reset first, which cancels an owned recording, because the free
     * edition cannot complete automatic sessions.
     */
    fun deactivateLicense() {
        viewModelScope.launch {
            if (licenseManager.deactivate()) {
                resetAutomaticTrackingRuntime()
                lifecycleTelemetry.updateEdition("free")
                lifecycleTelemetry.flush()
                licenseManager.reportDeviceStatus(true)
                updateSettings(_settings.value.copy(demoMode = false), reconnect = true)
            }
        }
    }

    fun startLicenseDemo() {
        // Demo mode is set first: the licence collector above clears a preview flag that the
        // settings do not match yet.
        updateSettings(_settings.value.copy(demoMode = true), reconnect = true)
        licenseManager.setDemoPreview(true)
    }

    /**
     * The preview is cleared before the settings change. If the licence collector runs in between,
     * its branches also move settings to non-demo, so both paths end in the same state.
     */
    fun leaveLicenseDemo() {
        licenseManager.setDemoPreview(false)
        updateSettings(_settings.value.copy(demoMode = false), reconnect = true)
    }

    fun checkLicenseOnForeground() {
        viewModelScope.launch {
            licenseManager.checkOnlineOnForeground()
        }
    }

    /**
     * Returns the request code from the licence manager synchronously.
     */
    fun offlineLicenseRequestCode(): String = licenseManager.offlineRequestCode()

    /**
     * The sample time is the later of the two packet receive times, falling back to the wall clock
     * when neither packet is present or neither time is positive.
     */
    internal fun appendLiveTrace(frame: TelemetryFrame) {
        val nowMs = listOfNotNull(
            frame.outGauge?.receivedAtMs,
            frame.motion?.receivedAtMs
        ).maxOrNull()?.takeIf { it > 0L } ?: System.currentTimeMillis()
        // Limits samples to one per 250 ms. For example, frames at 1,000, 1,100 and 1,260 ms keep
        // 1,000 and 1,260 and drop 1,100.
        if (nowMs - lastLiveTraceAtMs < 250L) return
        lastLiveTraceAtMs = nowMs
        val og = frame.outGauge
        val motion = frame.motion
        val derived = frame.motionDerived
        // A missing packet gives zeros. G-force, roll, pitch and vertical speed prefer the derived
        // motion values, then the raw motion packet, then 0.
        val sample = LiveTraceSample(
            timestampMs = nowMs,
            speedMph = frame.speedMph,
            rpm = og?.rpm ?: 0.0,
            throttle = og?.throttle ?: 0.0,
            brake = og?.brake ?: 0.0,
            clutch = og?.clutch ?: 0.0,
            engineTempC = og?.engineTempC ?: 0.0,
            oilTempC = og?.oilTempC ?: 0.0,
            turboBar = og?.turboBar ?: 0.0,
            driftAngleDeg = derived?.driftAngleDeg ?: 0.0,
            gForce = derived?.totalG ?: motion?.accelerationG ?: 0.0,
            rollDeg = derived?.rollDeg ?: motion?.rollDeg ?: 0.0,
            pitchDeg = derived?.pitchDeg ?: motion?.pitchDeg ?: 0.0,
            longitudinalG = derived?.longitudinalG ?: 0.0,
            lateralG = derived?.lateralG ?: 0.0,
            verticalSpeedMps = derived?.verticalSpeedMps ?: motion?.velZ ?: 0.0,
            yawRateDegPerSec = derived?.yawRateDegPerSec ?: 0.0
        )
        // Appends and keeps the newest 480 samples. Building a new list makes the StateFlow emit.
        _liveHistory.value = (_liveHistory.value + sample).takeLast(480)
    }

    fun clearLiveHistory() {
        _liveHistory.value = emptyList()
    }

    fun clearLastXpAward() {
        _lastXpAward.value = null
    }

    /**
     * Live XP needs full-app access and automatic tracking enabled. The store write runs on the IO
     * dispatcher, and the result is published from the view model scope.
     */
    internal fun applyLiveProgress(delta: LiveProgressDelta) {
        if (!licenseManager.state.value.canUseFullApp || !_settings.value.automaticDriveTrackingEnabled) return
        viewModelScope.launch {
            val (updatedProgress, award) = withContext(Dispatchers.IO) { progressStore.applyLiveDelta(delta) }
            _progress.value = updatedProgress
            award?.let { _lastXpAward.value = it }
        }
    }

    /**
     * If access or tracking is gone, an owned automatic session is cancelled through
     * resetAutomaticTrackingRuntime rather than stopped, so it is not completed.
     */
    private fun finishAutomaticSessionWhenIdle(nowMs: Long) {
        if (!licenseManager.state.value.canUseFullApp || !_settings.value.automaticDriveTrackingEnabled) {
            if (automaticSessionOwned) resetAutomaticTrackingRuntime()
            return
        }
        finishIdleAutomaticSession(nowMs)
    }

    /**
     * Runs once the licence and tracking checks above have passed.
     */
    internal fun finishIdleAutomaticSession(nowMs: Long) {
        // Only owned automatic sessions end on idle. Manual sessions run until stopSession.
        if (!automaticSessionOwned || !analyzer.state.value.recording) return
        val lastDrivingAtMs = automaticLastDrivingAtMs
        // Needs at least one moving frame and 30,000 ms without another one.
        if (lastDrivingAtMs <= 0L || nowMs - lastDrivingAtMs < 30_000L) return
        // The stop time is the last driving moment, not now, so the idle tail is trimmed. For
        // example, a session started at 10,000 with last driving at 70,000 and checked at 100,500
        // stops at 70,000. The coerce keeps the stop from falling before the start.
        analyzer.stopSession(lastDrivingAtMs.coerceAtLeast(automaticSessionStartedAtMs))
        automaticSessionOwned = false
        currentSessionAutomatic = false
        automaticCandidateStartedAtMs = 0L
        automaticLastDrivingAtMs = 0L
        automaticSessionStartedAtMs = 0L
    }

    /**
     * Any failed gate clears a pending candidate, so a start cannot carry over once tracking,
     * licence or live data returns.
     */
    internal fun handleAutomaticSessionFrame(frame: TelemetryFrame) {
        if (!licenseManager.state.value.canUseFullApp || !_settings.value.automaticDriveTrackingEnabled || _settings.value.demoMode || frame.isDemo) {
            automaticCandidateStartedAtMs = 0L
            return
        }
        trackAutomaticSession(frame)
    }

    /**
     * Runs once the licence, tracking and demo checks above have passed.
     */
    internal fun trackAutomaticSession(frame: TelemetryFrame) {
        // Uses the same frame-time rule as appendLiveTrace, so idle timing follows packet receive
        // times when present.
        val nowMs = listOfNotNull(frame.outGauge?.receivedAtMs, frame.motion?.receivedAtMs).maxOrNull()
            ?.takeIf { it > 0L } ?: System.currentTimeMillis()
        val throttle = frame.outGauge?.throttle ?: 0.0
        val rpm = frame.outGauge?.rpm ?: 0.0
        // A car counts as moving at 3 mph or more, or at 1,200 rpm or more with throttle at least
        // 0.08. Revving at 2,000 rpm with throttle 0.1 while stopped counts. Idling at 900 rpm
        // does not.
        val activelyMoving = frame.speedMph >= 3.0 || (rpm >= 1_200.0 && throttle >= 0.08)
        if (activelyMoving) automaticLastDrivingAtMs = nowMs

        // While a manual session records, moving frames keep the candidate cleared so no stale
        // start remains when it ends.
        if (analyzer.state.value.recording) {
            if (activelyMoving && !automaticSessionOwned) automaticCandidateStartedAtMs = 0L
            return
        }
        // One non-moving frame breaks the run, so the 1.5 s must be continuous.
        if (!activelyMoving) {
            automaticCandidateStartedAtMs = 0L
            return
        }

        // For example, moving frames from 5,000 ms return at 6,400 (1,400 elapsed) and start a
        // session at 6,500, backdated to 5,000.
        if (automaticCandidateStartedAtMs == 0L) automaticCandidateStartedAtMs = nowMs
        if (nowMs - automaticCandidateStartedAtMs < 1_500L) return
        // Ownership and start XP are set before the analyzer starts, so the completion callback
        // and the idle check see this session as automatic.
        automaticSessionOwned = true
        currentSessionAutomatic = true
        automaticSessionStartedAtMs = automaticCandidateStartedAtMs
        currentSessionStartXp = _progress.value.totalXp
        val startedAtMs = automaticCandidateStartedAtMs
        automaticCandidateStartedAtMs = 0L
        analyzer.startSession(startedAtMs)
    }

    /**
     * Maneuver XP needs full-app access but, unlike applyLiveProgress, not the automatic-tracking
     * setting. Deltas with no changes are skipped, so nothing is written.
     */
    internal fun applyDriveIntelligenceXp(event: ManeuverEvent) {
        if (event.isDemo || !licenseManager.state.value.canUseFullApp) return
        val delta = event.maneuverXpDelta()
        if (!delta.hasChanges) return
        viewModelScope.launch {
            val (updatedProgress, award) = withContext(Dispatchers.IO) { progressStore.applyLiveDelta(delta) }
            _progress.value = updatedProgress
            award?.let { _lastXpAward.value = it }
        }
    }

    /**
     * Cancels the recording only when it is owned by automatic tracking, so a manual session keeps
     * running. The tracker is then rebased on current progress.
     */
    internal fun resetAutomaticTrackingRuntime() {
        if (automaticSessionOwned && analyzer.state.value.recording) analyzer.cancelSession()
        automaticSessionOwned = false
        currentSessionAutomatic = false
        automaticCandidateStartedAtMs = 0L
        automaticLastDrivingAtMs = 0L
        automaticSessionStartedAtMs = 0L
        liveProgressTracker.reset(_progress.value, analyzer.state.value)
    }

    fun selectTrackCourse(courseId: String) {
        trackLabEngine.selectCourse(courseId)
    }

    /**
     * The engine receives the unlock flag and decides. Its Boolean result is returned unchanged.
     */
    fun armTrackCourse(): Boolean = trackLabEngine.armSelectedCourse(licenseManager.state.value.fullFeaturesUnlocked)

    fun stopTrackRun() {
        trackLabEngine.stopRun()
    }

    /**
     * As with arming, the engine receives the unlock flag and decides whether recording may start
     * or stop.
     */
    fun startTrackCourseRecording(name: String) {
        trackLabEngine.startCourseRecording(name, licenseManager.state.value.fullFeaturesUnlocked)
    }

    fun stopTrackCourseRecording() {
        trackLabEngine.stopCourseRecording(licenseManager.state.value.fullFeaturesUnlocked)
    }

    fun cancelTrackCourseRecording() {
        trackLabEngine.cancelCourseRecording()
    }

    fun deleteTrackCourse(courseId: String) {
        trackLabEngine.deleteCourse(courseId)
    }

    /**
     * RaceLink calls are suspend functions, so each runs in its own coroutine and the UI call
     * returns immediately.
     */
    fun addRaceLinkFriend(friendCode: String) {
        viewModelScope.launch { raceLinkManager.addFriend(friendCode) }
    }

    fun sendRaceLinkChat(message: String) {
        viewModelScope.launch { raceLinkManager.sendChat(message) }
    }

    fun leaveRaceLinkRoom() {
        viewModelScope.launch { raceLinkManager.leaveRoom() }
    }

    /**
     * Each opened feature is flushed right away rather than waiting for the six-hour loop.
     */
    fun recordFeatureOpened(feature: String) {
        lifecycleTelemetry.recordFeatureOpened(feature)
        viewModelScope.launch { lifecycleTelemetry.flush() }
    }

    /**
     * Turning reporting off also turns both sub-options off. Turning it on leaves them as stored,
     * so they stay off until set again. Telemetry is reconfigured from the saved values and, when
     * enabled, told the current edition.
     */
    fun setLifecycleReportingEnabled(enabled: Boolean) {
        val current = _settings.value
        val updated = current.copy(
            lifecycleReportingEnabled = enabled,
            featureUsageReportingEnabled = if (enabled) current.featureUsageReportingEnabled else false,
            sessionSummarySharingEnabled = if (enabled) current.sessionSummarySharingEnabled else false
        )
        updateSettings(updated, reconnect = false)
        lifecycleTelemetry.configure(
            enabled = updated.lifecycleReportingEnabled,
            featureUsageEnabled = updated.featureUsageReportingEnabled,
            sessionSummariesEnabled = updated.sessionSummarySharingEnabled
        )
        if (enabled) {
            viewModelScope.launch {
                lifecycleTelemetry.updateEdition(if (licenseManager.state.value.canUseFullApp) "full" else "free")
                lifecycleTelemetry.flush()
            }
        }
    }

    /**
     * Feature usage can be on only while lifecycle reporting is on. A request made while reporting
     * is off is saved as false.
     */
    fun setFeatureUsageReportingEnabled(enabled: Boolean) {
        val updated = _settings.value.copy(
            featureUsageReportingEnabled = enabled && _settings.value.lifecycleReportingEnabled
        )
        updateSettings(updated, reconnect = false)
        lifecycleTelemetry.configure(
            enabled = updated.lifecycleReportingEnabled,
            featureUsageEnabled = updated.featureUsageReportingEnabled,
            sessionSummariesEnabled = updated.sessionSummarySharingEnabled
        )
    }

    /**
     * The same rule applies here: summary sharing is saved as false while lifecycle reporting is
     * off.
     */
    fun setSessionSummarySharingEnabled(enabled: Boolean) {
        val updated = _settings.value.copy(
            sessionSummarySharingEnabled = enabled && _settings.value.lifecycleReportingEnabled
        )
        updateSettings(updated, reconnect = false)
        lifecycleTelemetry.configure(
            enabled = updated.lifecycleReportingEnabled,
            featureUsageEnabled = updated.featureUsageReportingEnabled,
            sessionSummariesEnabled = updated.sessionSummarySharingEnabled
        )
    }

    /**
     * The report includes the connection state current at the time of the call.
     */
    fun sendLifecycleDiagnosticReport() {
        viewModelScope.launch {
            lifecycleTelemetry.sendDiagnosticReport(repository.connection.value)
        }
    }

    fun setRaceLinkNickname(nickname: String) {
        viewModelScope.launch { raceLinkManager.setNickname(nickname) }
    }

    fun createRaceLinkRoom(maxPlayers: Int) {
        viewModelScope.launch { raceLinkManager.createRoom(maxPlayers) }
    }

    fun configureRaceLinkRoom(course: TrackCourse, mode: RaceLinkRaceMode, lapTarget: Int, durationSeconds: Int, maxPlayers: Int) {
        viewModelScope.launch { raceLinkManager.configureRoom(course, mode, lapTarget, durationSeconds, maxPlayers) }
    }

    fun joinRaceLinkRoom(roomCode: String) {
        viewModelScope.launch { raceLinkManager.joinRoom(roomCode) }
    }

    fun refreshRaceLink() {
        viewModelScope.launch { raceLinkManager.sync(false) }
    }

    fun setRaceLinkReady(ready: Boolean) {
        viewModelScope.launch { raceLinkManager.setReady(ready) }
    }

    fun setRaceLinkVisible(visible: Boolean) {
        // Visibility is set directly, without a coroutine.
        raceLinkManager.setVisible(visible)
    }

    fun inviteRaceLinkFriend(friendCode: String) {
        viewModelScope.launch { raceLinkManager.inviteFriend(friendCode) }
    }

    fun respondRaceLinkFriendRequest(requestId: String, accept: Boolean) {
        viewModelScope.launch { raceLinkManager.respondFriendRequest(requestId, accept) }
    }

    /**
     * progressReady is cleared synchronously so live XP is held back during the IO clear. Analyzer
     * records, tracker baseline and driver profile are reset before the new progress is published,
     * and readiness is restored last.
     */
    fun clearDriverData() {
        progressReady = false
        viewModelScope.launch {
            val reset = withContext(Dispatchers.IO) { progressStore.clearAll() }
            analyzer.resetDrag()
            analyzer.resetBrake()
            analyzer.resetDrift()
            analyzer.resetDynamics()
            analyzer.resetEngine()
            analyzer.resetShiftCoach()
            liveProgressTracker.reset(reset, analyzer.state.value)
            driveIntelligenceEngine.resetDna()
            _progress.value = reset
            _lastXpAward.value = null
            progressReady = true
        }
    }

    /**
     * While an unlicensed demo preview is active, demo mode cannot be switched off here.
     * leaveLicenseDemo must be used instead.
     */
    fun setDemoMode(enabled: Boolean) {
        val licenseState = licenseManager.state.value
        if (!enabled && licenseState.demoPreview && !licenseState.canUseFullApp) {
            return
        }
        updateSettings(settings.value.copy(demoMode = enabled), reconnect = true)
    }

    /**
     * Ports are clamped to 1024 through 65535, so 80 becomes 1024 and 70,000 becomes 65535, and
     * the listeners restart on the new ports.
     */
    fun setPorts(outGaugePort: Int, motionPort: Int) {
        updateSettings(
            settings.value.copy(
                outGaugePort = outGaugePort.coerceIn(1024, 65535),
                motionPort = motionPort.coerceIn(1024, 65535)
            ),
            reconnect = true
        )
    }

    fun setUnits(units: UnitSystem) {
        updateSettings(settings.value.copy(units = units), reconnect = false)
    }

    fun setTemperatureUnit(unit: TemperatureUnit) {
        updateSettings(settings.value.copy(temperatureUnit = unit), reconnect = false)
    }

    fun setBoostUnit(unit: BoostUnit) {
        updateSettings(settings.value.copy(boostUnit = unit), reconnect = false)
    }

    fun setKeepAwake(enabled: Boolean) {
        updateSettings(settings.value.copy(keepScreenAwake = enabled), reconnect = false)
    }

    fun setSoundsEnabled(enabled: Boolean) {
        updateSettings(settings.value.copy(soundsEnabled = enabled), reconnect = false)
    }

    /**
     * A null argument keeps that gauge's current setting, so callers change only what they pass.
     */
    fun setGaugeVisibility(
        fuel: Boolean? = null,
        temperatures: Boolean? = null,
        turbo: Boolean? = null
    ) {
        updateSettings(
            settings.value.copy(
                showFuel = fuel ?: settings.value.showFuel,
                showTemperatures = temperatures ?: settings.value.showTemperatures,
                showTurbo = turbo ?: settings.value.showTurbo
            ),
            reconnect = false
        )
    }

    /**
     * A tab that needs the full edition is ignored without unlocked features, so the saved tab
     * cannot point to a locked screen.
     */
    fun setStartupTab(tab: MainTab) {
        if (tab.requiresFullEdition() && !licenseManager.state.value.fullFeaturesUnlocked) return
        updateSettings(settings.value.copy(startupTab = tab), reconnect = false)
    }

    /**
     * Without unlocked features the request is saved as false rather than ignored.
     */
    fun setDashboardReorderEnabled(enabled: Boolean) {
        val allowed = enabled && licenseManager.state.value.fullFeaturesUnlocked
        updateSettings(settings.value.copy(dashboardReorderEnabled = allowed), reconnect = false)
    }

    fun setDashboardStyle(style: DashboardStyle) {
        if (!licenseManager.state.value.fullFeaturesUnlocked) return
        updateSettings(settings.value.copy(dashboardStyle = style), reconnect = false)
    }

    /**
     * The order is normalised for the page, and only that page's entry in the layout map is
     * replaced.
     */
    fun setDashboardOrder(page: DashboardPage, order: List<String>) {
        if (!licenseManager.state.value.fullFeaturesUnlocked) return
        val normalized = normalizedDashboardOrder(page, order)
        updateSettings(
            settings.value.copy(
                dashboardLayouts = settings.value.dashboardLayouts + (page to normalized)
            ),
            reconnect = false
        )
    }

    fun resetDashboardLayouts() {
        updateSettings(settings.value.copy(dashboardLayouts = emptyMap()), reconnect = false)
    }

    /**
     * Finishing onboarding reconnects, so the listeners switch to demo or live data as chosen.
     */
    fun completeOnboarding(demoMode: Boolean) {
        updateSettings(
            settings.value.copy(onboardingComplete = true, demoMode = demoMode),
            reconnect = true
        )
    }

    /**
     * Enabling needs full-app access. Any disabled result also cancels an owned automatic session.
     */
    fun setAutomaticDriveTrackingEnabled(enabled: Boolean) {
        val allowed = enabled && licenseManager.state.value.canUseFullApp
        updateSettings(settings.value.copy(automaticDriveTrackingEnabled = allowed), reconnect = false)
        if (!allowed) resetAutomaticTrackingRuntime()
    }

    fun setDriverDnaEnabled(enabled: Boolean) {
        updateSettings(settings.value.copy(driverDnaEnabled = enabled), reconnect = false)
    }

    fun setDriverDnaShowAfterDrive(show: Boolean) {
        updateSettings(settings.value.copy(driverDnaShowAfterDrive = show), reconnect = false)
    }

    /**
     * Resets the engine's profile data only. The driver-profile settings are unchanged.
     */
    fun resetDriverDna() {
        driveIntelligenceEngine.resetDna()
    }

    fun setDriveStoriesEnabled(enabled: Boolean) {
        updateSettings(settings.value.copy(driveStoriesEnabled = enabled), reconnect = false)
    }

    fun setDriveStoryDetail(detail: DriveStoryDetail) {
        updateSettings(settings.value.copy(driveStoryDetail = detail), reconnect = false)
    }

    fun setDriveStoriesIncludeNegative(enabled: Boolean) {
        updateSettings(settings.value.copy(driveStoriesIncludeNegative = enabled), reconnect = false)
    }

    fun setDriveStoriesIncludeDna(enabled: Boolean) {
        updateSettings(settings.value.copy(driveStoriesIncludeDna = enabled), reconnect = false)
    }

    fun setStuntDetectionEnabled(enabled: Boolean) {
        updateSettings(settings.value.copy(stuntDetectionEnabled = enabled), reconnect = false)
    }

    fun setStuntPopupsEnabled(enabled: Boolean) {
        updateSettings(settings.value.copy(stuntPopupsEnabled = enabled), reconnect = false)
    }

    fun setStuntSpeechEnabled(enabled: Boolean) {
        updateSettings(settings.value.copy(stuntSpeechEnabled = enabled), reconnect = false)
    }

    fun setStuntSensitivity(sensitivity: DriveIntelligenceSensitivity) {
        updateSettings(settings.value.copy(stuntSensitivity = sensitivity), reconnect = false)
    }

    fun resetOnboarding() {
        updateSettings(settings.value.copy(onboardingComplete = false), reconnect = false)
    }

    /**
     * The redline is clamped to 3,000 through 12,000 rpm, so 2,500 becomes 3,000. The analyzer is
     * updated before the setting is saved.
     */
    fun setRedline(rpm: Int) {
        val value = rpm.coerceIn(3_000, 12_000)
        analyzer.setRedline(value)
        updateSettings(settings.value.copy(redlineRpm = value), reconnect = false)
    }

    fun resetDrag() = analyzer.resetDrag()

    fun resetBrake() = analyzer.resetBrake()

    fun resetShiftCoach() = analyzer.resetShiftCoach()

    fun resetDynamics() = analyzer.resetDynamics()

    fun resetEngine() = analyzer.resetEngine()

    fun resetDrift() = analyzer.resetDrift()

    /**
     * The session is deleted on the IO dispatcher, then removed from the list. Intelligence
     * records are reloaded from the engine rather than filtered.
     */
    fun deleteSession(id: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { sessionStore.deleteSession(id) }
            _sessions.value = _sessions.value.filter { it.id != id }
            _driveIntelligenceRecords.value = driveIntelligenceEngine.loadRecords()
        }
    }

    /**
     * Clears sessions and intelligence records. Progress and crashes are left as they are.
     */
    fun clearSessions() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { sessionStore.clearSessions() }
            _sessions.value = emptyList()
            _driveIntelligenceRecords.value = emptyMap()
        }
    }

    /**
     * The analyzer's latest crash is cleared synchronously, before the stored crash is deleted on
     * the IO dispatcher.
     */
    fun deleteCrash(id: String) {
        analyzer.clearLatestCrash(id)
        viewModelScope.launch {
            withContext(Dispatchers.IO) { sessionStore.deleteCrash(id) }
            _crashes.value = _crashes.value.filter { it.id != id }
        }
    }

    fun refreshNetworkAddress() {
        _phoneAddress.value = localIpv4Address()
    }

    /**
     * Restarts with the current settings without changing or saving them.
     */
    fun restartListeners() {
        repository.restart(settings.value.outGaugePort, settings.value.motionPort, settings.value.demoMode)
    }

    /**
     * Every settings change passes through here. The value is published first, then saved, then
     * the listeners restart when reconnect is true, as for port and demo changes.
     */
    private fun updateSettings(updated: AppSettings, reconnect: Boolean) {
        _settings.value = updated
        settingsStore.save(updated)
        if (reconnect) {
            repository.restart(updated.outGaugePort, updated.motionPort, updated.demoMode)
        }
    }

    /**
     * Each lifecycle edge is recorded synchronously and then flushed in a coroutine.
     */
    fun onAppForegrounded() {
        lifecycleTelemetry.onForegrounded()
        viewModelScope.launch {
            lifecycleTelemetry.flush()
        }
    }

    fun onAppBackgrounded() {
        lifecycleTelemetry.onBackgrounded()
        viewModelScope.launch {
            lifecycleTelemetry.flush()
        }
    }

    /**
     * The clean shutdown is marked before the repository closes. The loops and collectors end when
     * viewModelScope is cancelled on clear.
     */
    override fun onCleared() {
        lifecycleTelemetry.markCleanShutdown()
        repository.close()
    }
}
