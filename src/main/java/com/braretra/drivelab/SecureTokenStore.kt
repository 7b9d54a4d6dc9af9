/*
 * Stores one string token encrypted under an AES key that lives in the Android Keystore, with the
 * Base64 IV and ciphertext kept in private shared preferences. put encrypts and writes both
 * entries, get reads and decrypts them, and clear removes them. get and put both obtain the key
 * through key(), which creates it on first use.
 */
package com.braretra.drivelab

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Keeps the license refresh token encrypted with AES-GCM under a key held in the Android Keystore.
 * The preferences hold only the IV and the ciphertext.
 */
class SecureTokenStore(context: Context) {
    private val preferences = context.getSharedPreferences("drivelab_secure_tokens", Context.MODE_PRIVATE)
    private val alias = "drivelab-license-token-key-v1"

    /** Returns "" when no token is stored or the stored one can no longer be decrypted. */
    fun get(): String {
        // If either entry is missing, get returns "" before the keystore is touched.
        val iv = preferences.getString("iv", null) ?: return ""
        val token = preferences.getString("token", null) ?: return ""
        return runCatching {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // 128 is the GCM tag length in bits. doFinal checks the tag, so a changed IV, altered
            // ciphertext or different key makes it throw, and runCatching turns that into "".
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, Base64.getDecoder().decode(iv)))
            String(cipher.doFinal(Base64.getDecoder().decode(token)), Charsets.UTF_8)
        }.getOrDefault("")
    }

    fun put(token: String) {
        // The keystore picks a fresh IV for every encryption; it is stored beside the ciphertext.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key())
        val encrypted = cipher.doFinal(token.toByteArray(Charsets.UTF_8))
        // Both entries go in one edit, so the IV and ciphertext are replaced together. apply
        // writes them in the background.
        preferences.edit()
            .putString("iv", Base64.getEncoder().encodeToString(cipher.iv))
            .putString("token", Base64.getEncoder().encodeToString(encrypted))
            .apply()
    }

    fun clear() {
        // Only the preference entries are removed. The key under alias stays in the keystore, and
        // a later put reuses it.
        preferences.edit().remove("iv").remove("token").apply()
    }

    /**
     * Reuses the key under alias; a key is generated only when none exists yet.
     */
    private fun key(): SecretKey {
        // load(null) has to run before the AndroidKeyStore can be queried.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // The key is limited to GCM with no padding, the same transformation get and put request,
        // so the cipher init calls accept it.
        generator.init(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build(),
        )
        return generator.generateKey()
    }
}
