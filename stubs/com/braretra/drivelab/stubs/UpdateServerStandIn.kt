// Stand-in: the update server (https://updates.example), a small working replacement: it answers update_not_published until an APK file is published, then serves a manifest built from that file (size, SHA-256, package, version) and signed (ES256) with its own key made in memory, and the APK at the manifest's apk_path.
package com.braretra.drivelab.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream
import org.json.JSONObject

object UpdateServerStandIn {
    /** The publisher's key of this stand-in; the app holds the maker's key, not this one. */
    private val keys = KeyPairGenerator.getInstance("EC")
        .apply { initialize(ECGenParameterSpec("secp256r1")) }
        .generateKeyPair()

    private class Release(val payload: String, val signature: String, val apkPath: String, val apk: ByteArray)

    @Volatile private var release: Release? = null

    /** The path of each request received, oldest first. */
    val requests = CopyOnWriteArrayList<String>()

    /** Registers the stand-in on the shared HTTPS endpoint and starts it. */
    fun install() {
        StubHttpsServer.register("updates.example") { exchange -> handle(exchange) }
        StubHttpsServer.start()
    }

    /**
     * Publishes an APK file as the latest stable release: the manifest takes the package, version
     * code, version name and minimum SDK from the APK's AndroidManifest.xml, and its size and
     * SHA-256 from the file's bytes.
     */
    fun publish(apk: File, required: Boolean = false, notes: String = "") {
        val bytes = apk.readBytes()
        val manifest = readManifest(bytes)
        val apkPath = "/v1/update/apk/${apk.name}"
        val payload = JSONObject()
            .put("kind", "drivelab_app_update")
            .put("version", 1)
            .put("product", "drivelab-telem")
            .put("package_name", manifest["manifest.package"])
            .put("channel", "stable")
            .put("version_code", manifest["manifest.versionCode"])
            .put("version_name", manifest["manifest.versionName"])
            .put("required", required)
            .put("min_android_sdk", manifest["uses-sdk.minSdkVersion"] ?: 1)
            .put("published_at", System.currentTimeMillis() / 1000L)
            .put("notes", notes)
            .put("apk_filename", apk.name)
            .put("apk_path", apkPath)
            .put("apk_sha256", MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) })
            .put("apk_size", bytes.size.toLong())
            .toString()
            .toByteArray(Charsets.UTF_8)
        val signer = Signature.getInstance("SHA256withECDSA").apply {
            initSign(keys.private)
            update(payload)
        }
        val encoder = Base64.getUrlEncoder().withoutPadding()
        release = Release(encoder.encodeToString(payload), encoder.encodeToString(signer.sign()), apkPath, bytes)
    }

    /** Takes the published release down again. */
    fun withdraw() {
        release = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += path
        val current = release
        when {
            exchange.requestMethod != "GET" ->
                StubHttpsServer.respond(exchange, 405, error("method_not_allowed", "Use GET."))
            path == "/v1/update/latest" && current == null ->
                StubHttpsServer.respond(exchange, 404, error("update_not_published", "No DriveLab Telem release has been published."))
            path == "/v1/update/latest" && current != null -> StubHttpsServer.respond(
                exchange,
                200,
                JSONObject()
                    .put("payload", current.payload)
                    .put("signature", current.signature)
                    .put("algorithm", "ES256")
                    .toString(),
            )
            current != null && path == current.apkPath -> {
                exchange.responseHeaders.set("Content-Type", "application/vnd.android.package-archive")
                exchange.sendResponseHeaders(200, current.apk.size.toLong())
                exchange.responseBody.use { it.write(current.apk) }
            }
            else -> StubHttpsServer.respond(exchange, 404, error("not_found", "Nothing is published at $path."))
        }
    }

    private fun error(code: String, detail: String) =
        JSONObject().put("code", code).put("detail", detail).toString()

    /**
     * Reads the attributes of an APK's binary AndroidManifest.xml as "element.attribute" to a
     * String (string values) or an Int (integer values).
     */
    private fun readManifest(apk: ByteArray): Map<String, Any> {
        val xml = ZipInputStream(apk.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.first { it.name == "AndroidManifest.xml" }
            zip.readBytes()
        }
        val buffer = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN)
        fun u16(at: Int) = buffer.getShort(at).toInt() and 0xffff
        var strings = emptyList<String>()
        val values = HashMap<String, Any>()
        var chunk = u16(2)
        while (chunk < xml.size) {
            val headerSize = u16(chunk + 2)
            when (u16(chunk)) {
                0x0001 -> strings = readStringPool(buffer, chunk)
                0x0102 -> {
                    // A start element: its name, then attributeCount attributes of attributeSize bytes.
                    val element = strings[buffer.getInt(chunk + 20)]
                    val first = chunk + 16 + u16(chunk + 24)
                    for (index in 0 until u16(chunk + 28)) {
                        val at = first + index * u16(chunk + 26)
                        val raw = buffer.getInt(at + 8)
                        values["$element.${strings[buffer.getInt(at + 4)]}"] = if (raw != -1) strings[raw] else buffer.getInt(at + 16)
                    }
                }
            }
            chunk += buffer.getInt(chunk + 4).takeIf { it > 0 } ?: headerSize
        }
        return values
    }

    private fun readStringPool(buffer: ByteBuffer, pool: Int): List<String> {
        fun u8(at: Int) = buffer.get(at).toInt() and 0xff
        fun u16(at: Int) = buffer.getShort(at).toInt() and 0xffff
        val utf8 = buffer.getInt(pool + 16) and 0x100 != 0
        val start = pool + buffer.getInt(pool + 20)
        return (0 until buffer.getInt(pool + 8)).map { index ->
            var at = start + buffer.getInt(pool + u16(pool + 2) + index * 4)
            if (utf8) {
                // The length in characters, then the length in bytes; each takes two bytes when high.
                at += if (u8(at) and 0x80 != 0) 2 else 1
                val length = if (u8(at) and 0x80 != 0) ((u8(at) and 0x7f) shl 8 or u8(at + 1)).also { at += 2 } else u8(at).also { at += 1 }
                String(ByteArray(length) { buffer.get(at + it) }, Charsets.UTF_8)
            } else {
                val length = if (u16(at) and 0x8000 != 0) ((u16(at) and 0x7fff) shl 16 or u16(at + 2)).also { at += 4 } else u16(at).also { at += 2 }
                String(CharArray(length) { buffer.getChar(at + it * 2) })
            }
        }
    }
}
