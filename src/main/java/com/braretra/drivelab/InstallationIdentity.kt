/*
 * Gives this app installation a random identifier kept in private preferences and an EC P-256 key
 * pair held in the Android keystore. The public key can be exported as Base64 or as a SHA-256 hex
 * digest, and signProof signs messages with the private key. Each of these calls keyPair, which
 * creates the key on first use.
 */
package com.braretra.drivelab

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.UUID

class InstallationIdentity(context: Context) {
    private val preferences = context.getSharedPreferences(
        "drivelab_license_identity",
        Context.MODE_PRIVATE,
    )
    private val alias = "drivelab-license-device-key-v1"

    /**
     * Returns the stored ID. If none is stored, or the stored one is blank, it saves a new UUID
     * asynchronously and returns it.
     */
    val installationId: String get() {
        val existing = preferences.getString("installationId", null)
        if (!existing.isNullOrBlank()) {
            return existing
        }
        val generated = UUID.randomUUID().toString()
        preferences.edit().putString("installationId", generated).apply()
        return generated
    }

    fun publicKeyBase64(): String {
        val encoded = keyPair().certificate.publicKey.encoded
        return Base64.getEncoder().encodeToString(encoded)
    }

    fun publicKeySha256(): String {
        return LicenseCrypto.sha256Hex(keyPair().certificate.publicKey.encoded)
    }

    /**
     * Signs the message's UTF-8 bytes with ECDSA over SHA-256 and returns the signature
     * Base64url-encoded.
     */
    fun signProof(message: String): String {
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initSign(keyPair().privateKey)
        signature.update(message.toByteArray(Charsets.UTF_8))
        return LicenseCrypto.base64UrlEncode(signature.sign())
    }

    /**
     * Returns the entry under the fixed alias and generates a pair only when none exists, so every
     * caller reuses one key.
     */
    private fun keyPair(): KeyStore.PrivateKeyEntry {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getEntry(alias, null) as? KeyStore.PrivateKeyEntry)?.let { return it }

        val generator = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_EC,
            "AndroidKeyStore",
        )
        // Limits the key to signing and verifying with SHA-256 on secp256r1, with no user
        // authentication.
        generator.initialize(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY,
            )
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(false)
                .build(),
        )
        generator.generateKeyPair()
        // Reloads the keystore and reads the new entry back; the cast throws if it is not a
        // private-key entry.
        return keyStore.run {
            load(null)
            getEntry(alias, null) as KeyStore.PrivateKeyEntry
        }
    }
}
