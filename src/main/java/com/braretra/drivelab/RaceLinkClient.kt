/*
 * Sends signed RaceLink actions to the DriveLab server as JSON POST requests and returns the
 * parsed reply. action checks for an HTTPS base URL and a stored license with a refresh token. It
 * then builds a proof message from the payload's SHA-256 hash, the installation id, time, nonce
 * and app version, and has identity sign it. post sends the request body and reads the reply from
 * the success or error stream. It turns any non-2xx status into RaceLinkApiException. Each call
 * does blocking network I/O.
 */
package com.braretra.drivelab

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONObject

class RaceLinkClient(context: Context) {
    private val identity = InstallationIdentity(context)
    private val licenseStore = LicenseStore(context)
    /**
     * Trailing slashes are stripped so that appending a path such as "/v1/..." gives exactly one
     * slash.
     */
    private val baseUrl = "https://server.example".trim().trimEnd('/')

    /**
     * Drops any suffix after the first '-', so "2.4.0-beta" would be sent as "2.4.0".
     */
    private val appVersion = "2.4.0".substringBefore('-')

    val configured: Boolean
        get() = baseUrl.isNotBlank()

    fun action(
        action: String,
        payload: JSONObject = JSONObject(),
    ): JSONObject {
        // Throws IllegalArgumentException before the license is read or any network work starts.
        require(baseUrl.startsWith("https://")) { "RaceLink requires an HTTPS DriveLab server." }
        val license = licenseStore.load() ?: throw RaceLinkApiException("full_required", "RaceLink requires an active DriveLab Full license.")
        if (license.refreshToken.isBlank()) throw RaceLinkApiException("full_required", "RaceLink requires an online Full activation token.")
        // The payload is serialized once, so the hashed text and the sent text are identical and
        // the server can recompute the same hash.
        val payloadText = payload.toString()
        // Unix time in whole seconds, matching the seconds-based timestamp in the proof message.
        val timestamp = System.currentTimeMillis() / 1000L
        val nonce = UUID.randomUUID().toString()
        // Signed proof binds the action and payload hash to this installation, time, nonce and app version.
        val message = "racelink:$action:${sha256Hex(payloadText)}|${identity.installationId}|$timestamp|$nonce|$appVersion"
        // The payload travels as a string field rather than a nested object, which keeps the exact
        // signed bytes intact.
        val request =
            JSONObject()
                .put("installation_id", identity.installationId)
                .put("refresh_token", license.refreshToken)
                .put("timestamp", timestamp)
                .put("nonce", nonce)
                .put("app_version", appVersion)
                .put("action", action)
                .put("payload", payloadText)
                .put("proof_signature", identity.signProof(message))
        return post("/v1/racelink/action", request)
    }

    private fun post(
        path: String,
        body: JSONObject,
    ): JSONObject {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        // The timeouts are in milliseconds: 10 s to connect and 15 s between reads.
        connection.connectTimeout = 10_000
        connection.readTimeout = 15_000
        connection.doOutput = true
        connection.useCaches = false
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.setRequestProperty("Accept", "application/json")
        try {
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            // Reading responseCode sends the written body and waits for the server's status.
            val code = connection.responseCode
            // errorStream can be null, and the safe call plus orEmpty turn that into empty text.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            // A body that is not JSON becomes an empty object, so a 2xx reply with such a body
            // returns {}.
            val json = runCatching { JSONObject(text) }.getOrDefault(JSONObject())
            if (code !in 200..299) {
                val detail = json.opt("detail")
                val detailObject = detail as? JSONObject
                val detailString = detail as? String
                // The code comes from the top-level "code", then detail.code, then
                // "http_<status>": for example, a 404 with neither gives "http_404". The message
                // comes from detail.detail, then a string detail, then a generic text.
                throw RaceLinkApiException(
                    code =
                        json.optString("code").ifBlank {
                            detailObject?.optString("code").orEmpty().ifBlank { "http_$code" }
                        },
                    message =
                        detailObject?.optString("detail").orEmpty().ifBlank {
                            detailString.orEmpty()
                        }.ifBlank { "RaceLink returned HTTP $code." },
                    httpStatus = code,
                )
            }
            return json
        } finally {
            // Runs on success and on both thrown exceptions, so the connection is always released.
            connection.disconnect()
        }
    }

    /**
     * Returns lowercase hex, two characters per byte, 64 characters in total.
     */
    private fun sha256Hex(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest
            .digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") {
                "%02x".format(it)
            }
    }
}
