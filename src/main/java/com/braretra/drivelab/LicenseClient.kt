/*
 * Sends license requests as JSON POSTs to a server under baseUrl and turns the replies into
 * results. Activation and refresh go through postBundle, which copies the payload, signature,
 * algorithm and refresh token fields out of the reply. Deactivation and device status call
 * postJson directly. Refresh and deactivate share one body built by signedBody, so the caller must
 * pass in a timestamp, nonce and proof signature it has already computed. Every request goes
 * through postJson, which rejects non-HTTPS base URLs and turns any non-2xx reply into a
 * LicenseApiException.
 */
package com.braretra.drivelab

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal class LicenseClient(private val baseUrl: String) {
    /**
     * Only the license key is trimmed; the other fields are sent exactly as given.
     */
    fun activate(
        licenseKey: String,
        installationId: String,
        devicePublicKey: String,
        appVersion: String,
    ): LicenseApiBundle =
        postBundle(
            "/v1/activate",
            JSONObject()
                .put("license_key", licenseKey.trim())
                .put("installation_id", installationId)
                .put("device_public_key", devicePublicKey)
                .put("app_version", appVersion),
        )

    fun refresh(
        installationId: String,
        refreshToken: String,
        timestamp: Long,
        nonce: String,
        appVersion: String,
        proofSignature: String,
    ): LicenseApiBundle =
        postBundle(
            "/v1/refresh",
            signedBody(
                installationId = installationId,
                refreshToken = refreshToken,
                timestamp = timestamp,
                nonce = nonce,
                appVersion = appVersion,
                proofSignature = proofSignature,
            ),
        )

    fun deactivate(
        installationId: String,
        refreshToken: String,
        timestamp: Long,
        nonce: String,
        appVersion: String,
        proofSignature: String,
    ) {
        // The reply body is parsed and then thrown away, so a failure shows up only as a thrown
        // LicenseApiException.
        postJson(
            "/v1/deactivate",
            signedBody(
                installationId = installationId,
                refreshToken = refreshToken,
                timestamp = timestamp,
                nonce = nonce,
                appVersion = appVersion,
                proofSignature = proofSignature,
            ),
        )
    }

    /**
     * Falls back to "free" when the edition field is missing, so an empty 2xx body, which parses
     * as an empty object, yields "free".
     */
    fun reportDeviceStatus(installationId: String, appVersion: String): String =
        postJson(
            "/v1/device/status",
            JSONObject()
                .put("installation_id", installationId)
                .put("app_version", appVersion),
        ).optString("edition", "free").lowercase()

    private fun signedBody(
        installationId: String,
        refreshToken: String,
        timestamp: Long,
        nonce: String,
        appVersion: String,
        proofSignature: String,
    ): JSONObject =
        JSONObject()
            .put("installation_id", installationId)
            .put("refresh_token", refreshToken)
            .put("timestamp", timestamp)
            .put("nonce", nonce)
            .put("app_version", appVersion)
            .put("proof_signature", proofSignature)

    private fun postBundle(path: String, body: JSONObject): LicenseApiBundle {
        val response = postJson(path, body)
        // optString without a fallback gives an empty string for a missing field, so a reply
        // without these fields still builds a bundle; no value is checked here.
        return LicenseApiBundle(
            payload = response.optString("payload"),
            signature = response.optString("signature"),
            algorithm = response.optString("algorithm", ""),
            refreshToken = response.optString("refresh_token"),
        )
    }

    private fun postJson(path: String, body: JSONObject): JSONObject {
        // Checked on every call before any connection opens, so a misconfigured URL fails with
        // IllegalArgumentException.
        require(baseUrl.startsWith("https://")) { "The license server must use HTTPS." }
        val connection = URL("${baseUrl.trimEnd('/')}$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        // Values are in milliseconds: 10 s to connect and 12 s for each read.
        connection.connectTimeout = 10000
        connection.readTimeout = 12000
        connection.doOutput = true
        connection.useCaches = false
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.setRequestProperty("Accept", "application/json")
        try {
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            // Reading responseCode sends the request and waits for the status. errorStream can be
            // null when there is no error body, which is why the next line uses safe calls and
            // orEmpty.
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // An unparsable body is treated as an empty object.
            val json = runCatching { JSONObject(raw) }.getOrDefault(JSONObject())
            if (status !in 200..299) {
                val detail = json.opt("detail")
                val detailObject = detail as? JSONObject
                // The code is taken from a top-level "code" first, then from detail.code, and
                // otherwise built from the status; for example, a 503 with no body gives
                // "http_503".
                val code = json.optString("code").ifBlank { null }
                    ?: detailObject?.optString("code")?.ifBlank { null }
                    ?: "http_$status"
                // detail may be a nested object that carries its own detail text, or a plain
                // string; anything else gets a generic message that includes the status.
                val message = when (detail) {
                    is JSONObject -> detail.optString("detail").ifBlank { null }
                    is String -> detail.ifBlank { null }
                    else -> null
                } ?: "The licensing server returned HTTP $status."
                throw LicenseApiException(code, message, status)
            }
            return json
        } finally {
            // Runs on success and on every exception, including the LicenseApiException thrown
            // above.
            connection.disconnect()
        }
    }
}
