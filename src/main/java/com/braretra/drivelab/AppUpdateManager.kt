/*
 * Checks a remote feed for a signed update manifest, downloads the APK it names, verifies that
 * file against the manifest and the installed app's signers, and hands it to Android's
 * PackageInstaller. check() fetches a bundle, verifies it in verifyBundle, caches the raw bundle
 * in SharedPreferences and publishes an UpdateState. downloadAndInstall() reads the update back
 * out of that state, so it needs a check or cache restore first. Both public suspend operations
 * take the same Mutex and run on Dispatchers.IO, so a download never overlaps a check. Errors in
 * the network, verification and install steps are caught and reported to observers as an ERROR
 * state through the flow.
 */
package com.braretra.drivelab

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale

class AppUpdateManager(context: Context) {
    /**
     * Keeping only the application context lets this object live longer than the Activity or
     * Service that created it without holding on to that component.
     */
    private val appContext = context.applicationContext
    /**
     * Trailing slashes are stripped because download() appends an apkPath that starts with "/",
     * giving exactly one slash between host and path.
     */
    private val serverUrl = "https://updates.example".trim().trimEnd('/')
    /**
     * Passed to LicenseCrypto.verifySignature for every manifest, both freshly fetched and
     * restored from the cache.
     */
    private val publicKey =
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEndUtGWqscoBKar7DUpg/ZIsrIlFA0XCMxhus2AiZzBxwL9HbPhQa7DR6EKRngD1053cN6uNGWNl39AiYNudNsw==".trim()
    /**
     * Must equal the manifest's "product" field, or verifyBundle rejects the manifest.
     */
    private val product = "drivelab-telem"
    /**
     * Built on first use, which happens only after isConfigured has passed in check().
     */
    private val client by lazy { UpdateClient(serverUrl) }
    private val preferences = appContext.getSharedPreferences(
        PREFERENCES_NAME,
        Context.MODE_PRIVATE
    )
    /**
     * Shared by check() and downloadAndInstall(). A kotlinx Mutex is not reentrant, so neither may
     * call the other while holding it.
     */
    private val operationMutex = Mutex()
    /**
     * Most transitions use copy(), which keeps the verified update in the state;
     * downloadAndInstall() depends on finding it there after the messages have changed.
     */
    private val _state = MutableStateFlow(UpdateState())
    val state = _state.asStateFlow()

    /**
     * Checked first in check(); when false, no request is made and the state becomes
     * NOT_CONFIGURED.
     */
    private val isConfigured: Boolean
        get() = serverUrl.isNotBlank() && publicKey.isNotBlank()

    /**
     * Meant for when the user returns from the screen opened by openUnknownSourcesSettings. It
     * only turns INSTALL_PERMISSION_REQUIRED into AVAILABLE and keeps the stored update, so
     * Download and install can be pressed again. It runs without the mutex.
     */
    fun checkInstallPermissionAfterReturn() {
        if (
            _state.value.condition == UpdateCondition.INSTALL_PERMISSION_REQUIRED &&
            appContext.packageManager.canRequestPackageInstalls()
        ) {
            _state.value = _state.value.copy(
                condition = UpdateCondition.AVAILABLE,
                message = "Install permission enabled. Press Download and install to continue."
            )
        }
    }

    /**
     * A non-forced check reuses a cached result from the last 24 hours instead of contacting the
     * server.
     */
    suspend fun initialize() {
        check(force = false)
    }

    /**
     * Returns true only when a verified update has a higher version code than this build. It
     * returns false when not configured, when already current, when no release is published and on
     * any error.
     */
    suspend fun check(force: Boolean = true): Boolean = operationMutex.withLock {
        withContext(Dispatchers.IO) {
            if (!isConfigured) {
                _state.value = UpdateState(
                    condition = UpdateCondition.NOT_CONFIGURED,
                    message = "This build does not contain the update-server URL or verification key."
                )
                return@withContext false
            }

            val now = System.currentTimeMillis()
            val lastChecked = preferences.getLong(KEY_LAST_CHECKED_AT, 0L)
            // Example: a check made 3 hours earlier gives 10,800,000 ms, below 86,400,000, so the
            // cache is tried. When nothing was ever checked, lastChecked is 0 and the difference
            // is large, so the network is used.
            if (!force && now - lastChecked < AUTO_CHECK_INTERVAL_MS) {
                // A null result means nothing usable was cached, so execution falls through to the
                // network check below.
                restoreCachedState(lastChecked)?.let { return@withContext it }
            }

            // copy() keeps any update published earlier while the check is running.
            _state.value = _state.value.copy(
                condition = UpdateCondition.CHECKING,
                message = "Checking the signed DriveLab update feed...",
                progressPercent = 0
            )

            runCatching {
                // The bundle is verified before anything is written, so only manifests that pass
                // verifyBundle reach the cache.
                val bundle = client.latest()
                val update = verifyBundle(bundle)
                // The raw payload, signature and algorithm are cached rather than the parsed
                // update. restoreCachedState can then re-verify them with the same rules.
                preferences.edit()
                    .putLong(KEY_LAST_CHECKED_AT, now)
                    .putString(KEY_CACHED_PAYLOAD, bundle.payload)
                    .putString(KEY_CACHED_SIGNATURE, bundle.signature)
                    .putString(KEY_CACHED_ALGORITHM, bundle.algorithm)
                    .putBoolean(KEY_NO_UPDATE_PUBLISHED, false)
                    .apply()
                publishVerifiedState(update, now)
            }.getOrElse { throwable ->
                if (
                    throwable is UpdateApiException &&
                    throwable.code == "update_not_published"
                ) {
                    // The server code "update_not_published" is treated as a completed check. The
                    // time is recorded and the cached bundle is replaced by a flag, so non-forced
                    // checks within the interval report CURRENT without contacting the server.
                    preferences.edit()
                        .putLong(KEY_LAST_CHECKED_AT, now)
                        .remove(KEY_CACHED_PAYLOAD)
                        .remove(KEY_CACHED_SIGNATURE)
                        .remove(KEY_CACHED_ALGORITHM)
                        .putBoolean(KEY_NO_UPDATE_PUBLISHED, true)
                        .apply()
                    _state.value = UpdateState(
                        condition = UpdateCondition.CURRENT,
                        message = "No newer DriveLab Telem release has been published.",
                        lastCheckedAtMs = now
                    )
                } else {
                    // Other failures leave the preferences untouched and report the previous check
                    // time. A later non-forced check can therefore still use an earlier cache or
                    // retry the network.
                    _state.value = _state.value.copy(
                        condition = UpdateCondition.ERROR,
                        message = throwable.friendlyError(),
                        progressPercent = 0,
                        lastCheckedAtMs = lastChecked
                    )
                }
                // Both failure branches end here, so check() returns false after any exception.
                false
            }
        }
    }

    /**
     * Returns true once the install session is committed. That only means Android's installer has
     * the file; the outcome is delivered to UpdateInstallReceiver through the status intent.
     */
    suspend fun downloadAndInstall(): Boolean = operationMutex.withLock {
        withContext(Dispatchers.IO) {
            // Re-checking the version here also rejects a CURRENT state whose stored update is not
            // newer than this build.
            val update = _state.value.update
            // 37 is the version code of this build.
            if (update == null || update.versionCode <= 37L) {
                _state.value = _state.value.copy(
                    condition = UpdateCondition.ERROR,
                    message = "Check for an update before downloading."
                )
                return@withContext false
            }
            // Without the per-app install permission, the state becomes
            // INSTALL_PERMISSION_REQUIRED and the settings screen opens. The stored update is kept
            // for the retry.
            if (!appContext.packageManager.canRequestPackageInstalls()) {
                _state.value = _state.value.copy(
                    condition = UpdateCondition.INSTALL_PERMISSION_REQUIRED,
                    message = "Android must allow DriveLab Telem to install its signed updates. " +
                        "Enable Allow from this source, return here, and press Download and install again."
                )
                openUnknownSourcesSettings()
                return@withContext false
            }

            runCatching {
                // Lives under cacheDir, so the downloaded files are private to the app.
                val updateDirectory = File(appContext.cacheDir, "app-updates").apply { mkdirs() }
                val partial = File(updateDirectory, "${update.apkFilename}.part")
                val completed = File(updateDirectory, update.apkFilename)
                // Removing both files first means that a file left by an earlier attempt cannot be
                // mistaken for this download.
                partial.delete()
                completed.delete()

                _state.value = _state.value.copy(
                    condition = UpdateCondition.DOWNLOADING,
                    message = "Downloading DriveLab Telem ${update.versionName}...",
                    progressPercent = 0
                )
                // The callback runs on the IO thread once per buffer read. coerceIn keeps the
                // published value between 0 and 100.
                download(update, partial) { progress ->
                    _state.value = _state.value.copy(progressPercent = progress.coerceIn(0, 100))
                }
                // When renameTo returns false, copying and then deleting gives the same end
                // result: the bytes under the final name and no .part file.
                if (!partial.renameTo(completed)) {
                    partial.copyTo(completed, overwrite = true)
                    partial.delete()
                }

                _state.value = _state.value.copy(
                    condition = UpdateCondition.VERIFYING,
                    message = "Verifying update signature, package, version, and SHA-256...",
                    progressPercent = 100
                )
                // This throws on any mismatch, so stageInstall is reached only for a file that
                // matches the manifest's size, hash, package, version, minimum SDK and signers.
                verifyDownloadedApk(update, completed)

                _state.value = _state.value.copy(
                    condition = UpdateCondition.INSTALLING,
                    message = "Opening Android's trusted installer. Approve the update when prompted."
                )
                // The runCatching block yields Unit on success, so execution continues to the true
                // below.
                stageInstall(completed)
            }.onFailure { throwable ->
                _state.value = _state.value.copy(
                    condition = UpdateCondition.ERROR,
                    message = throwable.friendlyError(),
                    progressPercent = 0
                )
                // Leaves withContext early so that a failure returns false instead of reaching
                // true.
                return@withContext false
            }
            true
        }
    }

    /**
     * Expects a manifest that has already passed verifyBundle. It builds a new UpdateState instead
     * of using copy(), so an old error message or progress value is cleared.
     */
    private fun publishVerifiedState(update: AppUpdate, checkedAt: Long): Boolean {
        // 37 is the version code of this build.
        val updateAvailable = update.versionCode > 37L
        _state.value = UpdateState(
            condition = if (updateAvailable) UpdateCondition.AVAILABLE else UpdateCondition.CURRENT,
            update = update,
            lastCheckedAtMs = checkedAt,
            message = if (updateAvailable) {
                "DriveLab Telem ${update.versionName} is available." +
                    if (update.required) " This update is marked as required." else ""
            } else {
                "DriveLab Telem 2.4.0 is the newest published version."
            }
        )
        return updateAvailable
    }

    /**
     * Has three outcomes. It returns false when the no-update flag is set, and the result of
     * publishVerifiedState when the cached bundle still verifies. It returns null when nothing is
     * cached or verification fails; a failure also removes every key, including the last-checked
     * time, so the next check goes to the network.
     */
    private fun restoreCachedState(lastChecked: Long): Boolean? {
        if (preferences.getBoolean(KEY_NO_UPDATE_PUBLISHED, false)) {
            _state.value = UpdateState(
                condition = UpdateCondition.CURRENT,
                message = "No newer DriveLab Telem release has been published.",
                lastCheckedAtMs = lastChecked
            )
            return false
        }

        val payload = preferences.getString(KEY_CACHED_PAYLOAD, null) ?: return null
        val signature = preferences.getString(KEY_CACHED_SIGNATURE, null) ?: return null
        // Defaults to "ES256" when no algorithm was stored; verifyBundle accepts only that value.
        val algorithm = preferences.getString(KEY_CACHED_ALGORITHM, "ES256") ?: "ES256"
        return runCatching {
            val update = verifyBundle(UpdateApiBundle(payload, signature, algorithm))
            publishVerifiedState(update, lastChecked)
        }.getOrElse {
            preferences.edit()
                .remove(KEY_CACHED_PAYLOAD)
                .remove(KEY_CACHED_SIGNATURE)
                .remove(KEY_CACHED_ALGORITHM)
                .remove(KEY_NO_UPDATE_PUBLISHED)
                .remove(KEY_LAST_CHECKED_AT)
                .apply()
            null
        }
    }

    /**
     * The algorithm and the signature over the decoded bytes are checked before the payload is
     * parsed. Each require failure throws IllegalArgumentException with a message that
     * friendlyError passes on to the user.
     */
    private fun verifyBundle(bundle: UpdateApiBundle): AppUpdate {
        require(bundle.algorithm == "ES256") { "Unsupported update signature algorithm." }
        val payloadBytes = LicenseCrypto.base64UrlDecode(bundle.payload)
        require(LicenseCrypto.verifySignature(payloadBytes, LicenseCrypto.base64UrlDecode(bundle.signature), publicKey)) {
            "The update manifest signature is invalid."
        }

        // The JSON is parsed from the same bytes whose signature was verified.
        val json = JSONObject(payloadBytes.toString(Charsets.UTF_8))
        require(json.optString("kind") == "drivelab_app_update") {
            "The signed payload is not a DriveLab app update."
        }
        // Missing fields get opt* defaults: empty strings, 0 for numbers, "stable", false and SDK
        // 26. The checks below then reject a zero version, version code or size, and an empty
        // filename.
        val update = AppUpdate(
            version = json.optInt("version", 0),
            product = json.optString("product"),
            packageName = json.optString("package_name"),
            channel = json.optString("channel", "stable"),
            versionCode = json.optLong("version_code"),
            versionName = json.optString("version_name"),
            required = json.optBoolean("required", false),
            minAndroidSdk = json.optInt("min_android_sdk", 26),
            publishedAt = json.optLong("published_at"),
            notes = json.optString("notes"),
            apkFilename = json.optString("apk_filename"),
            apkPath = json.optString("apk_path"),
            apkSha256 = json.optString("apk_sha256").lowercase(Locale.US),
            apkSize = json.optLong("apk_size")
        )

        require(update.version == 1) { "Unsupported update manifest version." }
        require(update.product == this.product) { "The update belongs to a different product." }
        require(update.packageName == appContext.packageName) {
            "The update package name does not match DriveLab Telem."
        }
        require(update.channel == "stable") { "This build accepts only stable DriveLab updates." }
        // Rejects blank names and names over 40 characters.
        require(!update.versionName.isNullOrBlank() && update.versionName.length <= 40) {
            "The update version name is invalid."
        }
        require(update.versionCode > 0) { "The update version code is invalid." }
        // Example: a manifest requiring SDK 30 on a device running SDK 29 fails this check.
        require(update.minAndroidSdk <= Build.VERSION.SDK_INT) {
            "This update requires Android ${update.minAndroidSdk} or newer."
        }
        // Only letters, digits, dot, underscore and hyphen are allowed, ending in ".apk". With no
        // "/" possible, the name stays a single file inside app-updates and a single segment of
        // the download URL.
        require(Regex("[A-Za-z0-9._-]+\\.apk").matches(update.apkFilename)) {
            "The update filename is invalid."
        }
        // The path must be exactly the one derived from the filename, so download() can request
        // only that path on serverUrl.
        require(update.apkPath == "/v1/update/apk/${update.apkFilename}") {
            "The update download path is invalid."
        }
        require(Regex("[0-9a-f]{64}").matches(update.apkSha256)) { "The update checksum is invalid." }
        // MAX_APK_BYTES is 262,144,000, so a size of 0 or 262,144,001 is rejected.
        require(update.apkSize in 1..MAX_APK_BYTES) { "The update file size is invalid." }
        return update
    }

    /**
     * Streams the APK into destination while enforcing the signed size, both from the header and
     * from the bytes actually read.
     */
    private fun download(
        update: AppUpdate,
        destination: File,
        onProgress: (Int) -> Unit
    ) {
        val connection = URL("$serverUrl${update.apkPath}").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 15_000
            connection.readTimeout = 60_000
            connection.useCaches = false
            // Redirects are not followed, so a 3xx response falls into the non-2xx error below.
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Accept", "application/vnd.android.package-archive")

            // Reading responseCode sends the request and waits for the status line.
            val status = connection.responseCode
            if (status !in 200..299) {
                // Example: a 404 gives the code "download_http_404". friendlyError shows the
                // message for UpdateApiException.
                throw UpdateApiException(
                    "download_http_$status",
                    "The update download returned HTTP $status.",
                    status
                )
            }
            // contentLengthLong is -1 when the server sends no length; the check is then skipped
            // and only the byte count below applies.
            val reportedSize = connection.contentLengthLong
            if (reportedSize > 0 && reportedSize != update.apkSize) {
                throw IllegalStateException("The update server reported an unexpected APK size.")
            }

            connection.inputStream.use { input ->
                var total = 0L
                destination.outputStream().buffered().use { output ->
                    val buffer = ByteArray(128 * 1024)
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        total += count
                        // Checked before writing, so the file never grows past the signed size.
                        if (total > MAX_APK_BYTES || total > update.apkSize) {
                            throw IllegalStateException("The update download exceeded its signed size.")
                        }
                        output.write(buffer, 0, count)
                        // Example: for a 5,000,000-byte APK after 1,310,720 bytes, 131,072,000 /
                        // 5,000,000 gives 26. coerceAtLeast(1) rules out division by zero.
                        onProgress(((total * 100L) / update.apkSize.coerceAtLeast(1)).toInt())
                    }
                }
                // A stream that ends early is caught here; a stream that runs long is caught
                // inside the loop.
                require(total == update.apkSize) { "The update download was incomplete." }
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * The checks run from cheapest to most expensive: size, full-file hash, package parsing, then
     * the signer comparison.
     */
    private fun verifyDownloadedApk(update: AppUpdate, file: File) {
        require(file.isFile && file.length() == update.apkSize) {
            "The downloaded APK size does not match the signed manifest."
        }
        require(file.sha256().equals(update.apkSha256, ignoreCase = true)) {
            "The downloaded APK failed SHA-256 verification."
        }

        // Requests signing data so that signerDigests() has certificates to hash.
        val archive = packageArchiveInfo(file)
            ?: throw IllegalStateException("Android could not inspect the downloaded APK.")
        require(archive.packageName == appContext.packageName) {
            "The downloaded APK has the wrong package name."
        }
        require(archive.longVersionCode() == update.versionCode) {
            "The downloaded APK version code does not match the signed manifest."
        }
        require(archive.versionName == update.versionName) {
            "The downloaded APK version name does not match the signed manifest."
        }
        val archiveApplication = checkNotNull(archive.applicationInfo) {
            "Android could not read the downloaded APK minimum SDK."
        }
        require(archiveApplication.minSdkVersion == update.minAndroidSdk) {
            "The downloaded APK minimum SDK does not match the signed manifest."
        }
        // 37 is the version code of this build.
        require(update.versionCode > 37L) {
            "Android will not install an older or identical version."
        }

        // Set equality requires the same signers on both sides. An empty installed set is
        // rejected, so two empty sets cannot pass.
        val installed = installedPackageInfo().signerDigests()
        val downloaded = archive.signerDigests()
        require(installed.isNotEmpty() && installed == downloaded) {
            "The downloaded APK is not signed by the permanent DriveLab Telem update key."
        }
    }

    /**
     * Copies the APK into a new PackageInstaller session as "base.apk" and commits it. The result
     * is reported through a broadcast to UpdateInstallReceiver.
     */
    private fun stageInstall(file: File) {
        val packageInstaller = appContext.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL
        ).apply {
            setAppPackageName(appContext.packageName)
            setSize(file.length())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later this asks that the user always confirm the install.
                setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED)
            }
        }

        // The session id also serves as the PendingIntent request code, so each session gets its
        // own PendingIntent.
        val sessionId = packageInstaller.createSession(params)
        packageInstaller.openSession(sessionId).use { session ->
            try {
                FileInputStream(file).use { input ->
                    session.openWrite("base.apk", 0, file.length()).use { output ->
                        input.copyTo(output, bufferSize = 128 * 1024)
                        // fsync forces the written bytes to storage before the stream closes and
                        // the session commits.
                        session.fsync(output)
                    }
                }
            } catch (error: Exception) {
                // A failed write abandons the session, so no staged copy is left behind.
                session.abandon()
                throw error
            }
            val statusIntent = Intent(appContext, UpdateInstallReceiver::class.java).apply {
                action = UpdateInstallReceiver.ACTION_INSTALL_STATUS
            }
            // On Android 12 and later a mutability flag is required. Mutable lets the installer
            // add its status extras to the intent.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else {
                0
            }
            val sender = PendingIntent.getBroadcast(
                appContext,
                sessionId,
                statusIntent,
                flags
            ).intentSender
            // commit returns at once; use then closes this handle to the session.
            session.commit(sender)
        }
    }

    /**
     * Opens the per-app unknown-sources screen. FLAG_ACTIVITY_NEW_TASK is needed because the
     * activity is started from the application context.
     */
    private fun openUnknownSourcesSettings() {
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${appContext.packageName}")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Throws when no activity on the device can handle the intent.
        if (intent.resolveActivity(appContext.packageManager) == null) {
            throw IllegalArgumentException(
                "This Android device does not expose the per-app installation-source settings screen."
            )
        }
        appContext.startActivity(intent)
    }

    /**
     * Android 13 and later take a flags object, Android 9 and later take int signing-certificate
     * flags, and older versions use the deprecated signatures flag.
     */
    private fun packageArchiveInfo(file: File): PackageInfo? =
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                appContext.packageManager.getPackageArchiveInfo(
                    file.absolutePath,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                appContext.packageManager.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)
            else -> @Suppress("DEPRECATION") appContext.packageManager.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNATURES)
        }

    /**
     * Uses the same API-level branches as packageArchiveInfo, so the installed and downloaded
     * signer sets are read the same way.
     */
    private fun installedPackageInfo(): PackageInfo =
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                appContext.packageManager.getPackageInfo(
                    appContext.packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                appContext.packageManager.getPackageInfo(appContext.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            else -> @Suppress("DEPRECATION") appContext.packageManager.getPackageInfo(appContext.packageName, PackageManager.GET_SIGNATURES)
        }

    /**
     * Inside, the bare name resolves to the PackageInfo property, because members take precedence
     * over this extension; older versions widen the int versionCode.
     */
    private fun PackageInfo.longVersionCode(): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            longVersionCode
        } else {
            @Suppress("DEPRECATION")
            versionCode.toLong()
        }

    /**
     * Hashes each signer certificate to lowercase SHA-256 hex. A set is returned, so order and
     * duplicates do not affect the comparison; missing signing info gives an empty set.
     */
    private fun PackageInfo.signerDigests(): Set<String> {
        val signers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            signingInfo?.apkContentsSigners.orEmpty()
        } else {
            @Suppress("DEPRECATION")
            signatures.orEmpty()
        }
        return signers.map { signature ->
            MessageDigest.getInstance("SHA-256")
                .digest(signature.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }.toSet()
    }

    /**
     * Reads in 1 MiB chunks, so the whole APK is never held in memory. It returns 64 lowercase hex
     * characters.
     */
    private fun File.sha256(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        inputStream().use { input ->
            val buffer = ByteArray(1024 * 1024)
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                digest.update(buffer, 0, count)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * UpdateApiException messages are passed through, a SecurityException is mapped to the
     * install-permission hint, and blank messages get a generic text.
     */
    private fun Throwable.friendlyError(): String = when (this) {
        is UpdateApiException -> message ?: "The update operation failed."
        is SecurityException ->
            "Android blocked the update installer. Enable Allow from this source and try again."
        else -> message?.takeIf { it.isNotBlank() } ?: "The update operation failed."
    }

    companion object {
        private const val PREFERENCES_NAME = "drivelab_updates"
        private const val KEY_LAST_CHECKED_AT = "lastCheckedAtMs"
        private const val KEY_CACHED_PAYLOAD = "cachedPayload"
        private const val KEY_CACHED_SIGNATURE = "cachedSignature"
        private const val KEY_CACHED_ALGORITHM = "cachedAlgorithm"
        private const val KEY_NO_UPDATE_PUBLISHED = "noUpdatePublished"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        private const val AUTO_CHECK_INTERVAL_MS = 24L * 60L * 60L * 1000L
        /**
         * 250 × 1024 × 1024 = 262,144,000 bytes.
         */
        private const val MAX_APK_BYTES = 250L * 1024L * 1024L
    }
}
