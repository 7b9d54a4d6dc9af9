// Stand-in: the one HTTPS endpoint on 127.0.0.1:443 behind the servers the app names
// (activation.example, updates.example, server.example), which the run's hosts file maps here.
// It dispatches each request by its Host header to the stand-in registered for that name.
package com.braretra.drivelab.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubHttpsServer {
    private val handlers = ConcurrentHashMap<String, HttpHandler>()
    private var server: HttpsServer? = null

    fun register(host: String, handler: HttpHandler) {
        handlers[host] = handler
    }

    @Synchronized
    fun start() {
        if (server != null) return
        val keyStoreFile = File(System.getProperty("drivelab.stubs.keystore") ?: "target/stubs/server.p12")
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply { keyStoreFile.inputStream().use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool { Thread(it, "stub-https").apply { isDaemon = true } }
            createContext("/") { exchange -> dispatch(exchange) }
            start()
        }
    }

    private fun dispatch(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val handler = handlers[host]
        if (handler == null) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        } else {
            handler.handle(exchange)
        }
    }

    /** Answers with a JSON body and closes the exchange. */
    fun respond(exchange: HttpExchange, status: Int, json: String) {
        val body = json.toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
