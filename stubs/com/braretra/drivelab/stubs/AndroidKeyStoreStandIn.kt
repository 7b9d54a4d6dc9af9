// Stand-in: the device key store ("AndroidKeyStore"), which Robolectric lacks: a plain JCA provider under that name whose EC key pairs and AES keys are made by the JVM's other providers and kept in memory.
package com.braretra.drivelab.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.Provider
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Offers what the app asks of the Android Keystore: KeyStore "AndroidKeyStore", KeyPairGenerator
 * "EC" and KeyGenerator "AES", each initialised with a KeyGenParameterSpec whose alias names the
 * entry. Entries live as long as the JVM.
 */
object AndroidKeyStoreStandIn {
    private const val NAME = "AndroidKeyStore"
    /**
     * Entries are shared by every instance the provider creates and never written anywhere, unlike
     * Android, whose keys survive a restart of the app or device.
     */
    private val entries = ConcurrentHashMap<String, KeyStore.Entry>()

    /** Registers the provider; a provider left by another class loader is replaced. */
    @Synchronized
    fun install() {
        val existing = Security.getProvider(NAME)
        if (existing != null && existing.javaClass == StandInProvider::class.java) return
        if (existing != null) Security.removeProvider(NAME)
        Security.addProvider(StandInProvider())
    }

    private class StandInProvider : Provider(NAME, "1.0", "In-memory stand-in for the Android Keystore") {
        init {
            put("KeyStore.$NAME", StandInKeyStore::class.java.name)
            put("KeyPairGenerator.EC", StandInKeyPairGenerator::class.java.name)
            put("KeyGenerator.AES", StandInKeyGenerator::class.java.name)
        }
    }

    /** What Android's key store hands out for a key pair: a certificate that carries the public key. */
    private class StandInCertificate(private val key: PublicKey) : Certificate("X.509") {
        /**
         * getEncoded gives only the public key's encoding, verify accepts anything, and the class
         * is not an X509Certificate, so a cast to one fails; Android hands out a self-signed
         * X509Certificate whose encoding is the certificate itself.
         */
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = Unit
        override fun verify(key: PublicKey, sigProvider: String) = Unit
        override fun toString(): String = "Stand-in certificate for ${key.algorithm}"
        override fun getPublicKey(): PublicKey = key
    }

    class StandInKeyStore : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)
        override fun engineSize(): Int = entries.size
        override fun engineIsKeyEntry(alias: String): Boolean = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }

        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? = entries[alias]

        override fun engineGetKey(alias: String, password: CharArray?): Key? = when (val entry = entries[alias]) {
            is KeyStore.PrivateKeyEntry -> entry.privateKey
            is KeyStore.SecretKeyEntry -> entry.secretKey
            else -> null
        }

        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            (entries[alias] as? KeyStore.PrivateKeyEntry)?.certificateChain

        override fun engineGetCertificate(alias: String): Certificate? =
            (entries[alias] as? KeyStore.PrivateKeyEntry)?.certificate

        /**
         * Each call gives the current time, unlike Android, which reports when the entry was
         * created.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (entries.containsKey(alias)) Date() else null

        // Keys enter only through the generators, as on a device.
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("Keys are generated inside the key store.")

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("Keys are generated inside the key store.")

        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("Certificates are generated inside the key store.")

        override fun engineGetCertificateAlias(cert: Certificate): String? = null
    }

    class StandInKeyPairGenerator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("Pass a KeyGenParameterSpec.")

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun generateKeyPair(): KeyPair {
            val spec = checkNotNull(spec) { "The key pair generator was not initialised." }
            val generator = KeyPairGenerator.getInstance("EC")
            // Only the alias and the curve are taken from the spec. Purposes, digests and
            // user-authentication settings are not enforced, and the private key's getEncoded
            // gives its bytes, unlike Android, whose key store private keys give null there.
            generator.initialize(spec.algorithmParameterSpec)
            val pair = generator.generateKeyPair()
            entries[spec.keystoreAlias] = KeyStore.PrivateKeyEntry(pair.private, arrayOf<Certificate>(StandInCertificate(pair.public)))
            return pair
        }
    }

    class StandInKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(random: SecureRandom?) =
            throw UnsupportedOperationException("Pass a KeyGenParameterSpec.")

        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("Pass a KeyGenParameterSpec.")

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "The key generator was not initialised." }
            val generator = KeyGenerator.getInstance("AES")
            generator.init(if (spec.keySize > 0) spec.keySize else 256)
            val key = generator.generateKey()
            entries[spec.keystoreAlias] = KeyStore.SecretKeyEntry(key)
            return key
        }
    }
}
