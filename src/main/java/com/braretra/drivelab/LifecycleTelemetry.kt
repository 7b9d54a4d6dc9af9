/*
 * Records lifecycle, connection, feature and session events as JSON objects and uploads them to
 * the server as signed requests. Each record call stamps the event and appends it to a bounded
 * deque under the queue lock. It then mirrors the deque to private preferences and republishes the
 * pending count into the state flow. flush and sendDiagnosticReport share one mutex, so uploads
 * never overlap. Both build an envelope, and post signs its canonical JSON with the installation
 * identity before sending. lifecycleCanonicalJson sorts keys, so the same content always gives the
 * same bytes to sign.
 */
package com.braretra.drivelab

import android.content.Context
import android.os.Build
import java.math.BigDecimal
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Sent as client_version in every envelope.
 */
const val LIFECYCLE_CLIENT_VERSION = "1.0.0"
/**
 * Upper bound on events per upload request and on events included in a diagnostic report.
 */
private const val MAX_BATCH_EVENTS = 50
/**
 * Cap on queued events; record evicts from the front once the deque grows past it.
 */
private const val MAX_LOCAL_EVENTS = 250
/**
 * Cap in UTF-16 characters, applied by lifecycleText to every free-text field and failure message.
 */
private const val MAX_TEXT = 240

/**
 * Gives one deterministic string per JSON value so that the signed text and the sent body agree.
 * Object keys are sorted in String order and joined without whitespace, arrays keep their order,
 * and values recurse. For example, an object with b=1 and a="x" becomes {"a":"x","b":1}. Both null
 * and JSONObject.NULL print as null, and other types are quoted via toString.
 */
fun lifecycleCanonicalJson(value: Any?): String {
    return when (value) {
        null, JSONObject.NULL -> "null"
        is JSONObject -> {
            // Keys are collected and sorted because keys() iterates in no fixed order.
            val keys = mutableSetOf<String>()
            val iterator = value.keys()
            while (iterator.hasNext()) keys += iterator.next()
            keys.sorted().joinToString(",", "{", "}") { key ->
                "${lifecycleJsonString(key)}:${lifecycleCanonicalJson(value.opt(key))}"
            }
        }
        is JSONArray -> (0 until value.length()).joinToString(",", "[", "]") { index ->
            lifecycleCanonicalJson(value.opt(index))
        }
        is String -> lifecycleJsonString(value)
        is Boolean -> if (value) "true" else "false"
        is Number -> lifecycleCanonicalNumber(value)
        else -> lifecycleJsonString(value.toString())
    }
}

/**
 * Writes numbers in plain decimal without an exponent or trailing zeros. For example, 2.50 gives
 * 2.5, and 100.0 gives 100 because toPlainString expands the 1E+2 left by stripTrailingZeros. NaN
 * and infinities give 0. Every number passes through Double first.
 */
private fun lifecycleCanonicalNumber(value: Number): String {
    val raw = value.toDouble()
    if (!raw.isFinite()) return "0"
    // -0.0 is mapped to 0.0 so that both zeros print the same way.
    val decimal = BigDecimal.valueOf(if (raw == -0.0) 0.0 else raw)
    // Zero is built directly with scale 0, so any zero prints as 0 whatever scale valueOf gave it.
    return (if (decimal.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else decimal.stripTrailingZeros()).toPlainString()
}

private fun lifecycleJsonString(value: String): String {
    val builder = StringBuilder(value.length + 8).append('"')
    value.forEach { character ->
        when (character) {
            '\\' -> builder.append("\\\\")
            '"' -> builder.append("\\\"")
            '\b' -> builder.append("\\b")
            '\u000c' -> builder.append("\\f")
            '\n' -> builder.append("\\n")
            '\r' -> builder.append("\\r")
            '\t' -> builder.append("\\t")
            else -> if (character.code < 32 || character.code >= 127) {
                builder.append("\\u").append(character.code.toString(16).padStart(4, '0'))
            } else {
                builder.append(character)
            }
        }
    }
    return builder.append('"').toString()
}

/**
 * Clamps a measurement into [min, max] and rounds it to four decimal places with half-even rint.
 * Whole results come back as Long so they serialize without a fraction. For example, 12.345678
 * gives 12.3457, and 90000.0 with a max of 86400 gives 86400 as a Long. NaN gives the Int 0.
 */
internal fun lifecycleNumber(value: Double, min: Double, max: Double): Number {
    val safe = value.takeIf(Double::isFinite)?.coerceIn(min, max) ?: return 0
    val rounded = Math.rint(safe * 10_000.0) / 10_000.0
    return if (rounded % 1.0 == 0.0) rounded.toLong() else rounded
}

/**
 * Queues lifecycle, connection, feature-use and session-summary events on the device and sends
 * them in signed batches to the licence server. Events that cannot be sent stay queued, at most
 * MAX_LOCAL_EVENTS of them (the oldest are dropped first), and every text is cut to MAX_TEXT
 * characters. Raw telemetry, positions, addresses, chat and keys are never recorded.
 */
class LifecycleTelemetryManager(context: Context) {
    /**
     * The application context is used so that the manager does not keep an activity alive.
     */
    private val appContext = context.applicationContext
    /**
     * The licence server is the one server the app reports to; the paths below are joined to it.
     */
    private val serverUrl = "https://activation.example".trim().trimEnd('/')
    private val appVersion = "2.4.0"
    private val identity = InstallationIdentity(appContext)
    private val preferences = appContext.getSharedPreferences("drivelab_lifecycle", Context.MODE_PRIVATE)
    /**
     * Held for the whole of flush and sendDiagnosticReport, so at most one upload runs at a time
     * and a batch is never sent twice at once.
     */
    private val sendMutex = Mutex()
    /**
     * Every read and write of this deque happens under its own lock, because record can run on any
     * thread while flush runs on the IO dispatcher.
     */
    private val queue = ArrayDeque<JSONObject>()
    /**
     * Volatile because record and envelope read it on the IO dispatcher as well as on caller
     * threads. It starts from the edition saved on the last run, or free.
     */
    @Volatile private var edition = preferences.getString("edition", null) ?: "free"
    /**
     * Zero until the first onForegrounded; onBackgrounded reports 0 seconds in that case.
     */
    private var foregroundedAtMs = 0L

    /**
     * Only registered survives restarts, through preferences. The other flags start from the
     * LifecycleTelemetryState defaults, so reporting is on until configure turns it off.
     */
    private val _state = MutableStateFlow(
        LifecycleTelemetryState(registered = preferences.getBoolean("registered", false))
    )
    val state: StateFlow<LifecycleTelemetryState> = _state.asStateFlow()

    /**
     * Runs after _state is set up, since publishPending writes to it. Restores the queue saved by
     * saveQueue; unreadable JSON gives an empty queue, and entries that are not objects are
     * skipped.
     */
    init {
        val stored = runCatching { JSONArray(preferences.getString("events", "[]")) }.getOrDefault(JSONArray())
        for (index in 0 until stored.length()) {
            stored.optJSONObject(index)?.let(queue::addLast)
        }
        publishPending()
    }

    /**
     * Settings are held in memory only. Feature and session reporting cannot be on without
     * enabled, so configure(false, true, true) turns all three off. Turning reporting off stops
     * record and flush but keeps events already queued.
     */
    fun configure(enabled: Boolean, featureUsageEnabled: Boolean, sessionSummariesEnabled: Boolean) {
        _state.value = _state.value.copy(
            configured = true,
            enabled = enabled,
            featureUsageEnabled = enabled && featureUsageEnabled,
            sessionSummariesEnabled = enabled && sessionSummariesEnabled,
            lastMessage = if (enabled) "Lifecycle reporting is on." else "Lifecycle reporting is off."
        )
    }

    /**
     * Records the launch with the version seen last time and whether the previous run ended
     * cleanly; the run counts as unclean until markCleanShutdown.
     */
    fun initialize(edition: String) {
        // null on the first launch, and then written as JSON null in the event.
        val previousVersion = preferences.getString("appVersion", null)
        // Defaults to true, so a first launch counts as clean.
        val previousClean = preferences.getBoolean("cleanShutdown", true)
        // The run is marked unclean before anything is recorded. If markCleanShutdown never runs,
        // the next launch reports previous_shutdown_clean as false.
        preferences.edit().putString("appVersion", appVersion).putBoolean("cleanShutdown", false).apply()
        record(
            "app_launch",
            JSONObject()
                .put("previous_version", previousVersion?.let(::lifecycleText) ?: JSONObject.NULL)
                .put("previous_shutdown_clean", previousClean)
        )
        // Called after app_launch, so the launch event carries the edition stored on the previous
        // run.
        updateEdition(edition)
        recordActiveDay()
    }

    /**
     * Only a change of edition is recorded, so repeated licence emissions add nothing.
     */
    fun updateEdition(edition: String) {
        val previous = this.edition
        this.edition = edition
        // Stored every time, so the next launch starts with the latest edition.
        preferences.edit().putString("edition", edition).apply()
        if (previous != edition) {
            record("edition_changed", JSONObject().put("from", lifecycleText(previous)).put("to", lifecycleText(edition)))
        }
    }

    fun onForegrounded() {
        foregroundedAtMs = System.currentTimeMillis()
        record("app_foregrounded")
        recordActiveDay()
    }

    fun onBackgrounded() {
        // Seconds since the last onForegrounded, clamped to one day; for example, 90,500 ms gives
        // 90.5.
        val seconds = if (foregroundedAtMs > 0L) (System.currentTimeMillis() - foregroundedAtMs) / 1_000.0 else 0.0
        record("app_backgrounded", JSONObject().put("foreground_seconds", lifecycleNumber(seconds, 0.0, 86_400.0)))
    }

    fun markCleanShutdown() {
        preferences.edit().putBoolean("cleanShutdown", true).apply()
    }

    fun recordFeatureOpened(feature: String) {
        // Dropped rather than queued while feature usage is off.
        if (!_state.value.featureUsageEnabled) return
        record("feature_opened", JSONObject().put("feature", lifecycleText(feature)))
    }

    fun recordFeatureCompleted(feature: String, detail: String = "") {
        if (!_state.value.featureUsageEnabled) return
        record("feature_completed", JSONObject().put("feature", lifecycleText(feature)).put("detail", lifecycleText(detail)))
    }

    /**
     * Carries distance, speed, g and crash data, whereas recordSessionUsage sends only duration
     * and XP. Both need sessionSummariesEnabled. drift_score and crash_count are sent unclamped.
     */
    fun recordSessionSummary(session: SessionSummary, automatic: Boolean) {
        if (!_state.value.sessionSummariesEnabled) return
        record(
            "session_summary",
            JSONObject()
                .put("automatic", automatic)
                .put("duration_seconds", lifecycleNumber(session.durationSeconds, 0.0, 86_400.0))
                .put("distance_meters", lifecycleNumber(session.distanceMeters, 0.0, 10_000_000.0))
                .put("max_speed_mph", lifecycleNumber(session.maxSpeedMph, 0.0, 1_000.0))
                .put("peak_g", lifecycleNumber(session.peakG, 0.0, 100.0))
                .put("drift_score", session.driftScore)
                .put("crash_count", session.crashCount)
                .put("crash_free", session.crashCount == 0)
        )
    }

    /**
     * A negative XP value is sent as 0.
     */
    fun recordSessionUsage(session: SessionSummary, xpEarned: Long) {
        if (!_state.value.sessionSummariesEnabled) return
        record(
            "session_usage",
            JSONObject()
                .put("duration_seconds", lifecycleNumber(session.durationSeconds, 0.0, 86_400.0))
                .put("xp_earned", xpEarned.coerceAtLeast(0L))
        )
    }

    fun recordConnectionAttempt(type: String) {
        record("connection_attempt", JSONObject().put("type", lifecycleText(type)))
    }

    fun recordConnected(type: String, latencyMs: Long) {
        record("connection_connected", JSONObject().put("type", lifecycleText(type)).put("latency_ms", latencyMs.coerceAtLeast(0L)))
    }

    fun recordConnectionFailed(error: String) {
        record("connection_failed", JSONObject().put("error", lifecycleText(error)))
    }

    /**
     * Duration is clamped to seven days (604,800 s), a wider range than the one-day cap on
     * foreground time.
     */
    fun recordDisconnected(reason: String, sessionDurationSeconds: Double, reconnectCount: Int) {
        record(
            "connection_disconnected",
            JSONObject()
                .put("reason", lifecycleText(reason))
                .put("duration_seconds", lifecycleNumber(sessionDurationSeconds, 0.0, 604_800.0))
                .put("reconnect_count", reconnectCount)
        )
    }

    /**
     * Sends queued events in batches of MAX_BATCH_EVENTS. A batch leaves the queue only once the
     * server has taken it; on any failure it stays for the next flush. Returns true when the
     * queue is empty afterwards.
     */
    suspend fun flush(): Boolean = sendMutex.withLock {
        // With reporting off, nothing is sent and false is returned even when the queue is empty.
        if (!_state.value.enabled) return@withLock false
        withContext(Dispatchers.IO) {
            // A snapshot of up to 50 events from the front. Events recorded while this batch is in
            // flight go behind it and are picked up by a later take.
            var batch = synchronized(queue) { queue.take(MAX_BATCH_EVENTS) }
            while (batch.isNotEmpty()) {
                _state.value = _state.value.copy(busy = true)
                val sent = runCatching {
                    // A fresh envelope per batch gives each request its own nonce and timestamp.
                    post("/v1/lifecycle", envelope().put("events", JSONArray(batch)))
                }
                // Any exception from post, including a non-2xx reply, ends the flush here; this
                // batch and every event after it stay queued.
                if (sent.isFailure) {
                    _state.value = _state.value.copy(
                        busy = false,
                        lastMessage = "Lifecycle events are queued: ${failureText(sent.exceptionOrNull())}"
                    )
                    return@withContext false
                }
                synchronized(queue) {
                    // Removal is by object identity, so only the exact objects sent are taken out,
                    // even if record added or evicted events meanwhile.
                    queue.removeAll { event -> batch.any { it === event } }
                    saveQueue()
                }
                // The first accepted batch marks the installation as registered, and this persists
                // across restarts.
                preferences.edit().putBoolean("registered", true).apply()
                _state.value = _state.value.copy(
                    registered = true,
                    busy = false,
                    lastUploadAtMs = System.currentTimeMillis(),
                    lastMessage = "Lifecycle events sent."
                )
                publishPending()
                // The loop runs until a take comes back empty, so true means the queue was
                // drained.
                batch = synchronized(queue) { queue.take(MAX_BATCH_EVENTS) }
            }
            true
        }
    }

    /**
     * A support report: versions, edition, the connection counters and the latest queued events.
     * No telemetry values, addresses, positions, chat or keys are included.
     */
    suspend fun sendDiagnosticReport(connection: ConnectionState): Boolean = sendMutex.withLock {
        // Unlike flush, this runs whether reporting is enabled or not, and it leaves the queue
        // untouched.
        withContext(Dispatchers.IO) {
            _state.value = _state.value.copy(busy = true)
            val now = System.currentTimeMillis()
            // The newest 50 queued events, kept in queue order.
            val events = synchronized(queue) { queue.toList().takeLast(MAX_BATCH_EVENTS) }
            // last_packet_age_ms is null when no packet has arrived; otherwise it is the packet's
            // age, clamped at 0.
            val report = envelope()
                .put("android_sdk", Build.VERSION.SDK_INT)
                .put(
                    "connection",
                    JSONObject()
                        .put("listening", connection.listening)
                        .put("outgauge_active", connection.outGaugeActive)
                        .put("motion_active", connection.motionActive)
                        .put("outgauge_packets_per_second", connection.outGaugePacketsPerSecond)
                        .put("motion_packets_per_second", connection.motionPacketsPerSecond)
                        .put("last_packet_age_ms", if (connection.lastPacketAtMs > 0L) (now - connection.lastPacketAtMs).coerceAtLeast(0L) else JSONObject.NULL)
                        .put("error", lifecycleText(connection.error))
                        .put("demo_mode", connection.demoMode)
                        .put("rejected_motion_packets", connection.rejectedMotionPackets)
                        .put("last_motion_packet_size", connection.lastMotionPacketSize)
                )
                .put("pending_events", events.size)
                .put("registered", _state.value.registered)
                .put("events", JSONArray(events))
            // A failed post becomes false plus a message rather than an exception.
            val sent = runCatching { post("/v1/diagnostics", report) }
            _state.value = _state.value.copy(
                busy = false,
                lastMessage = if (sent.isSuccess) "Diagnostic report sent." else "Diagnostic report was not sent: ${failureText(sent.exceptionOrNull())}"
            )
            sent.isSuccess
        }
    }

    /**
     * The fields object passed in is changed in place: type, at_ms and edition are added and would
     * replace keys of the same name. Nothing is kept while reporting is off.
     */
    private fun record(type: String, fields: JSONObject = JSONObject()) {
        if (!_state.value.enabled) return
        val event = fields
            .put("type", type)
            .put("at_ms", System.currentTimeMillis())
            .put("edition", lifecycleText(edition))
        synchronized(queue) {
            queue.addLast(event)
            // Keeps the newest 250 events; for example, the 251st event pushes out the oldest.
            while (queue.size > MAX_LOCAL_EVENTS) queue.removeFirst()
            // Saved inside the lock so the stored list matches the deque, since saveQueue reads
            // the deque without locking.
            saveQueue()
        }
        publishPending()
    }

    /**
     * One event per calendar day the app is used.
     */
    private fun recordActiveDay() {
        // The day follows the device's default time zone; Locale.US keeps the digits ASCII.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        if (preferences.getString("activeDay", null) == day) return
        preferences.edit().putString("activeDay", day).apply()
        record("active_day", JSONObject().put("day", day))
    }

    /**
     * timestamp is in whole seconds, while each event's at_ms is in milliseconds.
     */
    private fun envelope(): JSONObject = JSONObject()
        .put("installation_id", identity.installationId)
        .put("app_version", appVersion)
        .put("client_version", LIFECYCLE_CLIENT_VERSION)
        .put("edition", lifecycleText(edition))
        .put("timestamp", System.currentTimeMillis() / 1_000L)
        .put("nonce", UUID.randomUUID().toString())

    /**
     * The body is the canonical JSON of the report, and proof_signature is the device key's
     * signature over the canonical JSON without it.
     */
    private fun post(path: String, body: JSONObject) {
        // Checked before any network work. A non-HTTPS server fails with IllegalArgumentException,
        // which the callers' runCatching turns into a failure message.
        require(serverUrl.startsWith("https://")) { "The reporting server must use HTTPS." }
        // The signature is computed before proof_signature is added, and the body object is
        // changed in place.
        body.put("proof_signature", identity.signProof(lifecycleCanonicalJson(body)))
        val connection = URL("$serverUrl$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = 10000
        connection.readTimeout = 12000
        connection.doOutput = true
        connection.useCaches = false
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.setRequestProperty("Accept", "application/json")
        try {
            // Serialized again after signing, so the bytes sent are the signed canonical form plus
            // proof_signature.
            connection.outputStream.use { it.write(lifecycleCanonicalJson(body).toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            if (status !in 200..299) {
                // A missing error stream gives empty text, and text that is not JSON gives an
                // empty object.
                val raw = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                val json = runCatching { JSONObject(raw) }.getOrDefault(JSONObject())
                val detail = json.opt("detail")
                // detail may be a plain string or an object with its own detail field. A blank or
                // missing detail falls back to a message with the status code, such as "The server
                // returned HTTP 503."
                val message = when (detail) {
                    is JSONObject -> detail.optString("detail").ifBlank { null }
                    is String -> detail.ifBlank { null }
                    else -> null
                } ?: "The server returned HTTP $status."
                throw IllegalStateException(message)
            }
        } finally {
            // Runs after both success and failure.
            connection.disconnect()
        }
    }

    /**
     * Messages are capped at MAX_TEXT, and a missing or blank message becomes a generic
     * unreachable-server text.
     */
    private fun failureText(error: Throwable?): String =
        error?.message?.takeIf { it.isNotBlank() }?.let(::lifecycleText) ?: "the server could not be reached."

    /**
     * Callers must hold the queue lock.
     */
    private fun saveQueue() {
        preferences.edit().putString("events", JSONArray(queue.toList()).toString()).apply()
    }

    private fun publishPending() {
        // The size is read under the lock so the count matches the deque at that moment.
        _state.value = _state.value.copy(pendingEvents = synchronized(queue) { queue.size })
    }
}

/**
 * Keeps the first MAX_TEXT characters; shorter text is unchanged.
 */
private fun lifecycleText(value: String): String = value.take(MAX_TEXT)
