/*
 * Fetches the latest update bundle with one HTTPS GET and turns the JSON reply into an
 * UpdateApiBundle, or into UpdateApiException for any non-2xx status. Each call opens, reads and
 * disconnects its own connection.
 */
package com.braretra.drivelab

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class UpdateClient(private val baseUrl: String) {
    @Throws(UpdateApiException::class, IOException::class)
    fun latest(): UpdateApiBundle {
        // Checked on every call before connecting; any other scheme throws
        // IllegalArgumentException.
        require(baseUrl.startsWith("https://")) { "The update server must use HTTPS." }
        val url = URL("${baseUrl.trimEnd('/')}/v1/update/latest")
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 10_000
            readTimeout = 12_000
            useCaches = false
            // A 3xx reply is not followed; it lands outside 200..299 and ends in
            // UpdateApiException.
            instanceFollowRedirects = false
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Cache-Control", "no-cache")
        }
        try {
            val statusCode = connection.responseCode
            val body = (if (statusCode in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader()
                ?.use { it.readText() }
                .orEmpty()
            // An empty or non-object body becomes an empty object, so every lookup below falls
            // back to its default.
            val payload = runCatching { JSONObject(body) }.getOrDefault(JSONObject())
            if (statusCode !in 200..299) {
                // The error code and message may sit at the top level or inside a "detail" object.
                val detail = payload.optJSONObject("detail")
                // With no code at either level this becomes "http_" plus the status, e.g.
                // http_503.
                val code = payload.optString("code").takeIf { it.isNotBlank() }
                    ?: detail?.optString("code").orEmpty().ifBlank { "http_$statusCode" }
                // A top-level detail that is itself an object reads as text starting with "{", so
                // it is skipped in favour of the nested detail.
                val message = payload.optString("detail").takeIf { it.isNotBlank() && !it.trim().startsWith("{") }
                    ?: detail?.optString("detail")?.takeIf { it.isNotBlank() }
                    ?: "The update server returned HTTP $statusCode."
                throw UpdateApiException(code, message, statusCode)
            }
            return UpdateApiBundle(
                payload = payload.optString("payload"),
                signature = payload.optString("signature"),
                algorithm = payload.optString("algorithm", "ES256")
            )
        } finally {
            // Runs whether reading succeeds or throws.
            connection.disconnect()
        }
    }
}
