// Stand-in: the licence server (https://activation.example), which holds no licences: it reads each request the app posts, on any path, and refuses it with the error body LicenseClient reads (code and detail).
package com.braretra.drivelab.stubs

import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

object LicenseServerStandIn {
    /** Each request received: its path and JSON body, oldest first. */
    val received = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    /** Registers the stand-in on the shared HTTPS endpoint and starts it. */
    fun install() {
        StubHttpsServer.register("activation.example") { exchange -> handle(exchange) }
        StubHttpsServer.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = runCatching { JSONObject(exchange.requestBody.bufferedReader().readText()) }.getOrNull()
        if (exchange.requestMethod != "POST" || body == null) {
            StubHttpsServer.respond(exchange, 400, error("bad_request", "Send a JSON body with POST."))
            return
        }
        received += path to body
        val installationId = body.optString("installation_id")
        // Every POST with a JSON body gets an error whatever its key or installation id, so no
        // activation, refresh, deactivation or status check ever succeeds here.
        when (path) {
            "/v1/activate" -> StubHttpsServer.respond(
                exchange, 403, error("license_not_found", "No license matches this key."),
            )
            "/v1/refresh", "/v1/deactivate" -> StubHttpsServer.respond(
                exchange, 401, error("activation_not_found", "No activation is registered for installation $installationId."),
            )
            "/v1/device/status" -> StubHttpsServer.respond(
                exchange, 403, error("device_unknown", "Installation $installationId is not registered."),
            )
            else -> StubHttpsServer.respond(exchange, 404, error("not_found", "Unknown licensing path $path."))
        }
    }

    private fun error(code: String, detail: String) =
        JSONObject().put("detail", JSONObject().put("code", code).put("detail", detail)).toString()
}
