/*
 * Manages this installation's license: activation online or from a pasted offline code, throttled
 * online refresh, device release and a daily presence report, with every outcome published as a
 * LicenseState on a StateFlow. Each path that obtains a signed bundle checks it with
 * validateBundle, saves it in LicenseStore and then calls assessLocal, which reloads and
 * re-verifies the stored bundle and derives the condition from the certificate's refresh and grace
 * timestamps. Network calls go through a lazily built LicenseClient on Dispatchers.IO. Refresh and
 * deactivate sign a pipe-joined message with the installation identity. Until initialize runs,
 * state holds a default UNLICENSED value built without reading the stored bundle.
 */
package com.braretra.drivelab

import android.content.Context
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LicenseManager(context: Context) {
    private val identity = InstallationIdentity(context)
    private val store = LicenseStore(context)
    /**
     * Trimmed and stripped of a trailing slash; isConfigured requires this to be non-blank before
     * any network call is made.
     */
    private val serverUrl = "https://activation.example".trim().trimEnd('/')
    /**
     * Key that validateBundle passes to LicenseCrypto.verifyAndParse for every bundle;
     * isConfigured also requires it to be non-blank.
     */
    private val publicKey =
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEndUtGWqscoBKar7DUpg/ZIsrIlFA0XCMxhus2AiZzBxwL9HbPhQa7DR6EKRngD1053cN6uNGWNl39AiYNudNsw==".trim()
    /**
     * Must equal the certificate's product field in validateBundle, and is sent in the offline
     * request code.
     */
    private val product = "drivelab-telem"
    /**
     * Only the part before the first '-' is kept, so a value such as "2.4.0-beta" would become
     * "2.4.0"; this value goes into signed messages and into the minimum-version check.
     */
    private val appVersion = "2.4.0".substringBefore('-')
    /**
     * Held across the whole refresh, network call included, so concurrent refreshes run one after
     * another and a later unforced one sees the updated attempt time.
     */
    private val refreshMutex = Mutex()
    /**
     * Volatile because checkOnlineOnForeground reads it outside the mutex while refresh writes it
     * on an IO thread; it is set at the start of every refresh attempt, failed ones included.
     */
    @Volatile private var lastOnlineAttemptAtMs: Long = 0L
    /**
     * Kept apart from LicenseStore; only reportDeviceStatus reads and writes it, under the keys
     * lastReportedAtMs and lastReportedEdition.
     */
    private val presencePreferences =
        context.getSharedPreferences("drivelab_device_presence", Context.MODE_PRIVATE)

    /**
     * Lazy, so no client is built until the first network call.
     */
    private val client: LicenseClient by lazy {
        LicenseClient(serverUrl)
    }

    /**
     * isConfigured reads serverUrl and publicKey, which are declared above, so they are already
     * set when this initializer runs; declared below it, they would still be null here.
     */
    private val _state = MutableStateFlow(
        LicenseState(
            condition = LicenseCondition.UNLICENSED,
            configured = isConfigured(),
            demoPreview = store.demoPreview(),
            busy = false,
            message = "DriveLab Free is ready.",
        )
    )

    val state: StateFlow<LicenseState> = _state.asStateFlow()

    /**
     * Order matters: assessLocal must fill in the certificate before the check below can see it.
     * Only then is an online refresh attempted, skipping the foreground interval.
     */
    suspend fun initialize() {
        assessLocal(
            message = "DriveLab Free is ready. Enter a Full license in Setup to unlock advanced features.",
        )
        reportDeviceStatus()
        if (_state.value.certificate != null) {
            // With minIntervalMs at 0 only the outer interval check is skipped; refresh still
            // applies its own 60-second floor, which passes at startup because no attempt has been
            // recorded yet.
            checkOnlineOnForeground(minIntervalMs = 0)
        }
    }

    /**
     * Returns true only when an online refresh actually succeeded; every skipped case returns
     * false.
     */
    suspend fun checkOnlineOnForeground(minIntervalMs: Long = 60_000): Boolean {
        // Presence reporting is separate from licensing and rate-limited internally.
        reportDeviceStatus()

        val bundle = store.load() ?: return false
        // A bundle with a blank refresh token, such as an offline import without one, never
        // triggers an online check.
        if (!isConfigured() || bundle.refreshToken.isBlank()) return false
        val now = System.currentTimeMillis()
        // Example: with a 60_000 ms interval and a last attempt 30_000 ms ago this returns false.
        // refresh(force = false) adds its own 60-second floor, so a smaller interval does not
        // allow more frequent attempts.
        if (now - lastOnlineAttemptAtMs < minIntervalMs) return false
        return refresh(force = false)
    }

    suspend fun activate(licenseKey: String): Boolean = withContext(Dispatchers.IO) {
        // Replaces the whole state, so any certificate shown earlier is dropped from it.
        if (!isConfigured()) {
            _state.value = LicenseState(
                condition = LicenseCondition.NOT_CONFIGURED,
                configured = isConfigured(),
                demoPreview = store.demoPreview(),
                message = "The app build does not contain a license-server URL and public key.",
            )
            return@withContext false
        }

        // busy is cleared later either by assessLocal, which builds a state with busy = false, or
        // by handleFailure.
        _state.value = _state.value.copy(busy = true, message = "Activating license…")
        try {
            val bundle = client.activate(
                licenseKey = licenseKey,
                installationId = identity.installationId,
                devicePublicKey = identity.publicKeyBase64(),
                appVersion = appVersion,
            )
            // Checked before saving, so a bundle that fails verification never replaces the stored
            // one; the exception goes to handleFailure.
            validateBundle(bundle)
            store.save(bundle)
            store.setDemoPreview(false)
            // assessLocal reloads the saved bundle and sets the condition from its timestamps;
            // this message is shown only if the result is neither grace nor expired.
            assessLocal(message = "Activation complete. License verified online.")
            // The activate call is itself a successful online check.
            _state.value = _state.value.copy(lastOnlineVerifiedAtMs = System.currentTimeMillis())
            true
        } catch (error: Throwable) {
            handleFailure(error, "Activation failed")
            false
        }
    }

    suspend fun importOfflineActivation(code: String): Boolean = withContext(Dispatchers.IO) {
        _state.value = _state.value.copy(busy = true, message = "Checking offline activation…")
        try {
            // The "DLT1." prefix is optional; the remainder is base64url-encoded UTF-8 JSON.
            val normalized = code.trim().removePrefix("DLT1.")
            val json = JSONObject(String(LicenseCrypto.base64UrlDecode(normalized), Charsets.UTF_8))
            // Missing payload or signature makes getString throw, which handleFailure reports. A
            // missing algorithm defaults to "ES256" and a missing refresh_token becomes an empty
            // string, which disables later online refreshes.
            val bundle = LicenseApiBundle(
                payload = json.getString("payload"),
                signature = json.getString("signature"),
                algorithm = json.optString("algorithm", "ES256"),
                refreshToken = json.optString("refresh_token"),
            )
            validateBundle(bundle)
            store.save(bundle)
            store.setDemoPreview(false)
            assessLocal(message = "Offline activation imported.")
            true
        } catch (error: Throwable) {
            handleFailure(error, "Offline activation failed")
            false
        }
    }

    suspend fun refresh(force: Boolean = true): Boolean = refreshMutex.withLock {
        withContext(Dispatchers.IO) {
            val currentTime = System.currentTimeMillis()
            // An unforced call within 60_000 ms of the previous attempt returns false at once;
            // force skips this floor.
            if (!force && currentTime - lastOnlineAttemptAtMs < 60_000L) return@withContext false
            // Recorded before the bundle checks, so a return for a missing token also counts as an
            // attempt for throttling.
            lastOnlineAttemptAtMs = currentTime

            val bundle = store.load()
            if (!isConfigured() || bundle == null || bundle.refreshToken.isBlank()) {
                // A forced call reports the missing token; an unforced one only reloads the local
                // certificate.
                assessLocal(message = if (force) "No online refresh token is available." else "Signed offline certificate loaded.")
                return@withContext false
            }
            _state.value = _state.value.copy(busy = true, message = "Refreshing license…")
            // Seconds, not milliseconds; the same value is sent as the timestamp field.
            val signedAt = System.currentTimeMillis() / 1000L
            val requestId = UUID.randomUUID().toString()
            // Fields are action, installation id, seconds, nonce and version joined by '|'; each
            // is also passed separately in the same call.
            val signedMessage =
                "refresh|${identity.installationId}|$signedAt|$requestId|$appVersion"
            try {
                // The refresh token on the returned bundle is replaced with the existing one, so
                // the stored token stays the same across refreshes.
                val refreshed = client.refresh(
                    installationId = identity.installationId,
                    refreshToken = bundle.refreshToken,
                    timestamp = signedAt,
                    nonce = requestId,
                    appVersion = appVersion,
                    proofSignature = identity.signProof(signedMessage),
                ).copy(refreshToken = bundle.refreshToken)
                validateBundle(refreshed)
                store.save(refreshed)
                assessLocal(message = "License verified online.")
                _state.value = _state.value.copy(lastOnlineVerifiedAtMs = System.currentTimeMillis())
                true
            } catch (error: Throwable) {
                // On revocation, state is changed through copy rather than assessLocal. The
                // certificate and the stored bundle carry over from the prior state;
                // canUseFullApp turns false with the REVOKED condition.
                if (error is LicenseApiException && error.code == "license_revoked") {
                    _state.value = _state.value.copy(
                        condition = LicenseCondition.REVOKED,
                        busy = false,
                        message = "This license was revoked by the publisher.",
                        lastCheckedAtMs = System.currentTimeMillis(),
                        lastOnlineVerifiedAtMs = _state.value.lastOnlineVerifiedAtMs,
                    )
                } else {
                    // Fall back to the signed local certificate and explain why the online check failed.
                    val friendly = friendlyError(error, "The licensing server could not be reached.")
                    // assessLocal sets the condition from the stored certificate first; its
                    // message is then overwritten below with the network reason.
                    assessLocal(message = "Online verification unavailable. The signed local certificate remains in use when permitted.")
                    _state.value = _state.value.copy(
                        busy = false,
                        message = "$friendly Signed offline access remains available through the certificate grace date.",
                    )
                }
                false
            }
        }
    }

    /**
     * Reports the installation id and app version at most once a day unless forced.
     */
    suspend fun reportDeviceStatus(force: Boolean = false): Boolean = withContext(Dispatchers.IO) {
        // Checks the 24-hour window (86_400_000 ms) against the last successful report; e.g. a
        // report 20 hours ago (72_000_000 ms) skips this call.
        if (!isConfigured()) return@withContext false
        val now = System.currentTimeMillis()
        val lastAttemptAt = presencePreferences.getLong("lastReportedAtMs", 0L)
        if (!force && (now - lastAttemptAt) < 86_400_000L) return@withContext false
        try {
            val edition = client.reportDeviceStatus(
                installationId = identity.installationId,
                appVersion = appVersion,
            )
            // Written only on success, so a failed report is retried on the next call instead of
            // waiting a day.
            presencePreferences.edit()
                .putLong("lastReportedAtMs", now)
                .putString("lastReportedEdition", edition)
                .apply()
            true
        } catch (error: Throwable) {
            false
        }
    }

    suspend fun deactivate(): Boolean = withContext(Dispatchers.IO) {
        // With nothing stored the store is still cleared and the call succeeds without any network
        // request.
        val bundle = store.load() ?: run {
            store.clear()
            assessLocal(message = "No activation was stored.")
            return@withContext true
        }
        _state.value = _state.value.copy(busy = true, message = "Releasing this device…")
        // Without configuration or a refresh token the device is released only locally.
        if (isConfigured() && bundle.refreshToken.isNotBlank()) {
            val releaseError = runCatching {
                val signedAt = System.currentTimeMillis() / 1000L
                val requestId = UUID.randomUUID().toString()
                val message = "deactivate|${identity.installationId}|$signedAt|$requestId|$appVersion"
                client.deactivate(
                    installationId = identity.installationId,
                    refreshToken = bundle.refreshToken,
                    timestamp = signedAt,
                    nonce = requestId,
                    appVersion = appVersion,
                    proofSignature = identity.signProof(message),
                )
            }.exceptionOrNull()
            // On a failed release the stored bundle is kept, so the license stays in effect and
            // the user can retry.
            if (releaseError != null) {
                handleFailure(releaseError, "Could not release the device slot")
                return@withContext false
            }
        }
        // Local data is cleared only after the server release succeeded or was not needed.
        store.clear()
        store.setDemoPreview(false)
        assessLocal(message = "This device has been deactivated.")
        true
    }

    /**
     * Builds a base64url JSON request carrying the installation id, device key and its hash,
     * product, version and time in seconds; no "DLT1." prefix is added here.
     */
    fun offlineRequestCode(): String {
        val request = JSONObject()
            .put("version", 1)
            .put("product", product)
            .put("installation_id", identity.installationId)
            .put("device_public_key", identity.publicKeyBase64())
            .put("device_key_sha256", identity.publicKeySha256())
            .put("app_version", appVersion)
            .put("generated_at", System.currentTimeMillis() / 1000L)
        return LicenseCrypto.base64UrlEncode(request.toString().toByteArray(Charsets.UTF_8))
    }

    /**
     * Persists the flag and mirrors it in state without touching the condition.
     */
    fun setDemoPreview(enabled: Boolean) {
        store.setDemoPreview(enabled)
        _state.value = _state.value.copy(demoPreview = enabled)
    }

    /**
     * Rebuilds the state from scratch out of the stored bundle; only lastOnlineVerifiedAtMs
     * carries over from the previous state.
     */
    private fun assessLocal(message: String) {
        val demoPreview = store.demoPreview()
        // The message argument is ignored here in favor of a fixed text.
        if (!isConfigured()) {
            _state.value = LicenseState(
                condition = LicenseCondition.NOT_CONFIGURED,
                configured = isConfigured(),
                demoPreview = demoPreview,
                busy = false,
                message = "Licensing has not been configured in this build.",
                lastCheckedAtMs = System.currentTimeMillis(),
                lastOnlineVerifiedAtMs = _state.value.lastOnlineVerifiedAtMs,
            )
            return
        }

        val stored = store.load()
        if (stored == null) {
            _state.value = LicenseState(
                condition = LicenseCondition.UNLICENSED,
                configured = isConfigured(),
                demoPreview = demoPreview,
                busy = false,
                message = message,
                lastCheckedAtMs = System.currentTimeMillis(),
                lastOnlineVerifiedAtMs = _state.value.lastOnlineVerifiedAtMs,
            )
            return
        }

        // Any validation error, such as a bad signature or a changed device key, yields the ERROR
        // condition with no certificate.
        runCatching {
            validateBundle(
                LicenseApiBundle(
                    payload = stored.payload,
                    signature = stored.signature,
                    algorithm = "ES256",
                    refreshToken = stored.refreshToken,
                )
            )
        }.onSuccess { certificate ->
            val now = System.currentTimeMillis() / 1000L
            // Times are seconds and both bounds are inclusive; e.g. refreshAfter = 1000 and
            // graceUntil = 2000 give ACTIVE at 1000, OFFLINE_GRACE at 1500 and EXPIRED at 2001.
            val condition = when {
                now <= certificate.refreshAfter -> LicenseCondition.ACTIVE
                now <= certificate.graceUntil -> LicenseCondition.OFFLINE_GRACE
                else -> LicenseCondition.EXPIRED
            }
            _state.value = LicenseState(
                condition = condition,
                certificate = certificate,
                configured = isConfigured(),
                demoPreview = demoPreview,
                busy = false,
                message = when (condition) {
                    LicenseCondition.OFFLINE_GRACE -> "The server is unavailable or a refresh is due. Full access remains available during the offline grace period."
                    LicenseCondition.EXPIRED -> "The offline grace period has ended. Reconnect to the license server or import an offline activation."
                    else -> message
                },
                lastCheckedAtMs = System.currentTimeMillis(),
                lastOnlineVerifiedAtMs = _state.value.lastOnlineVerifiedAtMs,
            )
        }.onFailure { error ->
            _state.value = LicenseState(
                condition = LicenseCondition.ERROR,
                configured = isConfigured(),
                demoPreview = demoPreview,
                busy = false,
                message = friendlyError(error, "The stored license could not be verified."),
                lastCheckedAtMs = System.currentTimeMillis(),
                lastOnlineVerifiedAtMs = _state.value.lastOnlineVerifiedAtMs,
            )
        }
    }

    /**
     * Checks run in this order and each require throws IllegalArgumentException; friendlyError
     * shows its message because that type is not matched by name. Exceptions from verifyAndParse
     * propagate unchanged.
     */
    private fun validateBundle(bundle: LicenseApiBundle): LicenseCertificate {
        require(bundle.algorithm == "ES256") { "Unsupported license signature algorithm." }
        val certificate = LicenseCrypto.verifyAndParse(bundle.payload, bundle.signature, publicKey)
        require(certificate.version == 1) { "Unsupported license certificate version." }
        require(certificate.product == product) { "This license belongs to a different product." }
        require(certificate.installationId == identity.installationId) { "This license belongs to another installation." }
        val localKeyHash = identity.publicKeySha256()
        val certificateKeyHash = certificate.deviceKeySha256
        // A certificate without a key hash matches only when the local hash is also null;
        // otherwise hex case is ignored, so "AB12" matches "ab12".
        val deviceKeyMatches = if (certificateKeyHash == null) {
            localKeyHash == null
        } else {
            certificateKeyHash.equals(localKeyHash, ignoreCase = true)
        }
        require(deviceKeyMatches) { "This license belongs to another device key." }
        // A result of zero or more means the app version is at least the certificate's minimum.
        require(LicenseCrypto.compareVersions(appVersion, certificate.minAppVersion) >= 0) {
            "This license requires DriveLab Telem ${certificate.minAppVersion} or newer."
        }
        return certificate
    }

    /**
     * Shows the failure; a device without a usable license falls back to the free edition.
     */
    private fun handleFailure(error: Throwable, prefix: String) {
        // The generic fallback text is used only when friendlyError finds no usable message.
        val reason = activationFailureMessage(
            error = error,
            prefix = prefix,
            friendlyDetail = friendlyError(error, "Unknown licensing error."),
        )
        val current = _state.value
        // Only a device with no certificate and no full access drops to UNLICENSED; otherwise the
        // current condition is kept, so an existing license stays in effect after a failed
        // activation.
        val fallback = current.certificate == null && !current.canUseFullApp
        _state.value = current.copy(
            busy = false,
            condition = if (fallback) LicenseCondition.UNLICENSED else current.condition,
            message = if (fallback) "$reason DriveLab Free remains available." else reason,
            lastCheckedAtMs = System.currentTimeMillis(),
        )
    }

    /**
     * Server codes are lowercased with Locale.ROOT, so "INVALID_KEY" and "Http_404" also map to
     * the invalid-key message.
     */
    private fun friendlyError(error: Throwable, fallback: String): String =
        when (error) {
            is LicenseApiException -> if (error.code.lowercase(Locale.ROOT) in setOf(
                    "invalid_key",
                    "license_not_found",
                    "not_found",
                    "invalid_license_key",
                    "http_404",
                )
            ) {
                "Invalid serial key."
            } else {
                // Other server errors show their own message, or the fallback when it is null or
                // blank.
                error.message?.takeIf { it.isNotBlank() } ?: fallback
            }
            is SocketTimeoutException -> "The license server timed out."
            is UnknownHostException -> "The license server could not be found."
            is ConnectException -> "The license server is unavailable."
            else -> error.message?.takeIf { it.isNotBlank() } ?: fallback
        }

    /**
     * Both values are non-blank literals, so this always returns true in this class.
     */
    private fun isConfigured(): Boolean =
        serverUrl.isNotBlank() && publicKey.isNotBlank()
}
