/*
 * Verifies signed license certificates and provides the encoding, hashing and version helpers
 * around them. verifyAndParse decodes the URL-safe Base64 payload and signature and checks them
 * against an EC public key given as standard Base64 X.509 bytes. It parses the payload JSON into a
 * LicenseCertificate only after that check passes. Missing certificate fields take the defaults
 * written in the constructor call.
 */
package com.braretra.drivelab

import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import org.json.JSONObject

internal object LicenseCrypto {
    fun verifyAndParse(payloadBase64: String, signatureBase64: String, publicKeyBase64: String): LicenseCertificate {
        require(publicKeyBase64.isNotBlank()) {
            "The license public key is not configured."
        }
        // Malformed Base64 here throws IllegalArgumentException from the decoder, the same
        // exception type as a blank key or a failed check.
        val payloadBytes = base64UrlDecode(payloadBase64)
        val signatureBytes = base64UrlDecode(signatureBase64)
        require(verifySignature(payloadBytes, signatureBytes, publicKeyBase64)) {
            "The license certificate signature is invalid."
        }
        val json = JSONObject(String(payloadBytes, Charsets.UTF_8))
        return LicenseCertificate(
            version = json.optInt("version", 0),
            product = json.optString("product"),
            licenseId = json.optString("license_id"),
            edition = json.optString("edition", "full"),
            installationId = json.optString("installation_id"),
            deviceKeySha256 = json.optString("device_key_sha256"),
            issuedAt = json.optLong("issued_at"),
            refreshAfter = json.optLong("refresh_after"),
            graceUntil = json.optLong("grace_until"),
            deviceLimit = json.optInt("device_limit", 1),
            activeDevices = json.optInt("active_devices", 1),
            minAppVersion = json.optString("min_app_version", "1.7.0"),
        )
    }

    /**
     * Any failure, such as a bad key encoding or a malformed signature, returns false instead of
     * throwing. The signature must be DER-encoded, as SHA256withECDSA expects.
     */
    fun verifySignature(payload: ByteArray, signature: ByteArray, publicKeyBase64: String): Boolean = runCatching {
        val keyBytes = Base64.getDecoder().decode(publicKeyBase64)
        val key = KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(keyBytes))
        val verifier = Signature.getInstance("SHA256withECDSA")
        verifier.initVerify(key)
        verifier.update(payload)
        verifier.verify(signature)
    }.getOrDefault(false)

    /**
     * Each byte becomes two lowercase hex digits, so a digest gives 64 characters.
     */
    fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes)
            .joinToString(separator = "") { byte -> "%02x".format(byte) }

    fun base64UrlDecode(value: String): ByteArray = Base64.getUrlDecoder().decode(value)

    /**
     * Output has no padding; the URL decoder above accepts input with or without it.
     */
    fun base64UrlEncode(bytes: ByteArray): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    /**
     * Returns a negative, zero or positive value, like compareTo. Text after the first '-' is
     * ignored, non-numeric segments count as 0, and shorter lists are padded with 0. For example,
     * "1.10.0-beta" against "1.9" compares 10 with 9 and returns a positive value, and "1.7"
     * equals "1.7.0".
     */
    fun compareVersions(current: String, required: String): Int {
        val currentParts = current.split('-').first().split('.').map { it.toIntOrNull() ?: 0 }
        val requiredParts = required.split('-').first().split('.').map { it.toIntOrNull() ?: 0 }
        val size = maxOf(currentParts.size, requiredParts.size)
        for (index in 0 until size) {
            val left = currentParts.getOrElse(index) { 0 }
            val right = requiredParts.getOrElse(index) { 0 }
            if (left != right) return left.compareTo(right)
        }
        return 0
    }
}
