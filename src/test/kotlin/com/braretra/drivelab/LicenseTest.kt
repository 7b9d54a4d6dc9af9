/*
 * Drives LicenseManager, LicenseStore, LicenseCrypto and the licence composables under
 * Robolectric, with AndroidKeyStoreStandIn and LicenseServerStandIn installed before each test.
 * Certificates are built as JSON by certificate() and signed with a key pair the test makes
 * itself. Any path that checks them against the maker's key must therefore refuse them. Tests read
 * state.value, the requests logged in LicenseServerStandIn.received as a path and a JSON body, and
 * what ended up in shared preferences. Cards are rendered with ComposeTaps.show and driven by
 * their visible text.
 */
package com.braretra.drivelab

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import com.braretra.drivelab.ComposeTaps.awaitText
import com.braretra.drivelab.ComposeTaps.enabled
import com.braretra.drivelab.ComposeTaps.show
import com.braretra.drivelab.ComposeTaps.tap
import com.braretra.drivelab.ComposeTaps.texts
import com.braretra.drivelab.ComposeTaps.type
import com.braretra.drivelab.stubs.AndroidKeyStoreStandIn
import com.braretra.drivelab.stubs.LicenseServerStandIn
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /** The test's own signing key: the app never holds it. */
    private val testKeys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    /**
     * X.509 public key bytes in standard Base64 with padding, the form verifyAndParse takes as its
     * key argument.
     */
    private val testPublicKey = Base64.getEncoder().encodeToString(testKeys.public.encoded)

    /**
     * URL-safe alphabet with no '=' padding, the same form the tests decode with getUrlDecoder for
     * request codes, payloads and proofs.
     */
    private fun b64url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    /**
     * ECDSA over SHA-256 with the test's private key, so the result verifies only against
     * testPublicKey; the tests show the app refuses it both at offline activation and at start.
     */
    private fun sign(payload: ByteArray): ByteArray =
        Signature.getInstance("SHA256withECDSA").run { initSign(testKeys.private); update(payload); sign() }

    /**
     * Builds a version-1 full-edition certificate bound to the given installation and device-key
     * hash, with small fixed times (issued 1000, refresh after 2000, grace until 3000). It puts no
     * min_app_version, so the 1.7.0 read back from a parsed certificate comes from the parser.
     */
    private fun certificate(installationId: String, deviceKeySha256: String) = JSONObject()
        .put("version", 1).put("product", "drivelab-telem").put("license_id", "LIC-1").put("edition", "full")
        .put("installation_id", installationId).put("device_key_sha256", deviceKeySha256)
        .put("issued_at", 1_000L).put("refresh_after", 2_000L).put("grace_until", 3_000L)
        .toString().toByteArray()

    @Before
    fun standIns() {
        // Installed before any manager is built, so the manager's device key and its HTTP calls go
        // to these objects.
        AndroidKeyStoreStandIn.install()
        LicenseServerStandIn.install()
        // received lives on the object and outlasts a test; it is emptied so that last() and none
        // {} see only this test's requests.
        LicenseServerStandIn.received.clear()
    }

    /**
     * initialize runs to completion before any state is read;
     * deviceStatusReachesTheServerAndItsRefusalStaysQuiet builds its manager without it.
     */
    private fun startedManager() = LicenseManager(context).also { runBlocking { it.initialize() } }

    @Test
    fun freeEditionLocksFullFeaturesAndOffersTheUpgrade() {
        val state = startedManager().state.value
        assertEquals(LicenseCondition.UNLICENSED, state.condition)
        assertEquals("FREE", state.appEditionLabel)
        assertTrue(state.hasFeature(DriveLabFeature.LIVE_DASHBOARD))
        assertFalse(state.hasFeature(DriveLabFeature.ANALYSIS))
        assertTrue(MainTab.RACELINK.requiresFullEdition())
        var upgrades = 0
        // onUpgrade is only a callback; the counter proves one tap calls it exactly once.
        val activity = show { FreeEditionBanner(onUpgrade = { upgrades++ }) }
        tap(activity, "UPGRADE TO FULL")
        assertEquals(1, upgrades)
    }

    @Test
    fun activationNeedsAFullKeyThenShowsTheServersRefusal() {
        val manager = startedManager()
        val activity = show {
            val state by manager.state.collectAsState()
            val scope = rememberCoroutineScope()
            // Only onActivate is wired; the four empty lambdas leave the card's other actions
            // inert.
            LicenseSettingsCard(state, "", {}, {}, {}, {}, onActivate = { key -> scope.launch { manager.activate(key) } })
        }
        // The button is disabled with an empty field and with a three-group key, so partial keys
        // are never sent.
        assertFalse(enabled(activity, "ACTIVATE FULL EDITION"))
        type(activity, "DLT-ABCD-EFGH")
        assertFalse(enabled(activity, "ACTIVATE FULL EDITION"))
        // Typed in lower case; the body checked below shows the manager upper-cases it before
        // posting to /v1/activate.
        type(activity, "dlt-abcd-efgh-jkmn-pqrs-tuvw")
        tap(activity, "ACTIVATE FULL EDITION")
        // awaitText waits for the coroutine launched by the tap to get the refusal and for the
        // card to recompose with it.
        awaitText(activity, "Activation failed: Invalid serial key. DriveLab Free remains available.")
        val (path, body) = LicenseServerStandIn.received.last()
        assertEquals("/v1/activate", path)
        assertEquals("DLT-ABCD-EFGH-JKMN-PQRS-TUVW", body.getString("license_key"))
        assertFalse(manager.state.value.canUseFullApp)
    }

    @Test
    fun offlineRequestIsCopiedAndAResponseTheMakerDidNotSignIsRefused() {
        val manager = startedManager()
        // The code is base64url JSON carrying installation_id, the device public key in standard
        // Base64 and that key's SHA-256 hex; the test rebuilds the hash to check the two agree.
        val code = manager.offlineRequestCode()
        val request = JSONObject(String(Base64.getUrlDecoder().decode(code)))
        val deviceKey = Base64.getDecoder().decode(request.getString("device_public_key"))
        assertEquals(LicenseCrypto.sha256Hex(deviceKey), request.getString("device_key_sha256"))

        val activity = show { LicenseSettingsCard(manager.state.value, code, {}, {}, {}, {}, {}) }
        // The copy button sits under the OFFLINE choice, so that is tapped first.
        tap(activity, "OFFLINE")
        tap(activity, "COPY REQUEST CODE")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text)

        // A certificate for exactly this device, but signed by the test instead of the maker.
        val payload = certificate(request.getString("installation_id"), request.getString("device_key_sha256"))
        // Response fields as the manager reads them: base64url payload and signature, the ES256
        // algorithm name and a refresh token.
        val response = JSONObject().put("payload", b64url(payload)).put("signature", b64url(sign(payload)))
            .put("algorithm", "ES256").put("refresh_token", "token")
        // An offline response is the prefix DLT1. followed by base64url of the response JSON; a
        // bad signature makes the import return false and sets the message.
        assertFalse(runBlocking { manager.importOfflineActivation("DLT1." + b64url(response.toString().toByteArray())) })
        assertEquals(
            "Offline activation failed: The license certificate signature is invalid. DriveLab Free remains available.",
            manager.state.value.message,
        )
        // A refused import persists nothing.
        assertNull(LicenseStore(context).load())
    }

    @Test
    fun refreshWithNoLicenseSaysSo() {
        val manager = startedManager()
        // With no stored bundle there is no refresh token, so even a forced refresh fails locally
        // and no /v1/refresh call is made.
        assertFalse(runBlocking { manager.refresh(force = true) })
        assertEquals("No online refresh token is available.", manager.state.value.message)
        assertTrue(LicenseServerStandIn.received.none { it.first == "/v1/refresh" })
    }

    @Test
    fun deactivateWithNoLicenseSaysSo() {
        val manager = startedManager()
        // deactivate reports success when nothing is stored and never calls /v1/deactivate.
        assertTrue(runBlocking { manager.deactivate() })
        assertEquals("No activation was stored.", manager.state.value.message)
        assertTrue(LicenseServerStandIn.received.none { it.first == "/v1/deactivate" })
    }

    @Test
    fun demoPreviewUnlocksTheScreensButNotTheLicenseAndTurnsOff() {
        val manager = startedManager()
        manager.setDemoPreview(true)
        val demo = manager.state.value
        // Demo preview opens the full screens while canUseFullApp, the licence test itself, stays
        // false.
        assertTrue(demo.fullFeaturesUnlocked && demo.hasFeature(DriveLabFeature.ANALYSIS))
        assertFalse(demo.canUseFullApp)
        // A second manager on the same context reads demoPreview as true, so the flag is saved and
        // not only held in memory.
        assertTrue(LicenseManager(context).state.value.demoPreview)
        val activity = show {
            val state by manager.state.collectAsState()
            // onLeaveDemo is the fifth callback; turning demo off relocks the features and removes
            // its button.
            LicenseSettingsCard(state, "", {}, {}, {}, onLeaveDemo = { manager.setDemoPreview(false) }, {})
        }
        tap(activity, "TURN OFF DEMO MODE")
        assertFalse(manager.state.value.fullFeaturesUnlocked)
        assertFalse("TURN OFF DEMO MODE" in texts(activity))
    }

    @Test
    fun deviceStatusReachesTheServerAndItsRefusalStaysQuiet() {
        val manager = LicenseManager(context)
        assertFalse(runBlocking { manager.reportDeviceStatus(force = true) })
        val (path, body) = LicenseServerStandIn.received.last()
        assertEquals("/v1/device/status", path)
        // The body carries the app version, the same 2.4.0 that ends the refresh proof.
        assertEquals("2.4.0", body.getString("app_version"))
        val presence = context.getSharedPreferences("drivelab_device_presence", Context.MODE_PRIVATE)
        // A refused report writes no lastReportedAtMs, and the manager's message keeps its
        // starting text instead of showing the refusal.
        assertFalse(presence.contains("lastReportedAtMs"))
        assertEquals("DriveLab Free is ready.", manager.state.value.message)
    }

    // A bundle put into storage by hand is verified again at start; its refresh token is
    // kept encrypted, and a refresh carries a proof the device key signed.
    @Test
    fun storedBundleIsVerifiedAgainAtStartAndRefreshCarriesTheDeviceProof() {
        val request = JSONObject(String(Base64.getUrlDecoder().decode(LicenseManager(context).offlineRequestCode())))
        val payload = certificate(request.getString("installation_id"), request.getString("device_key_sha256"))
        // Saved straight into the store, with no check at the time of saving.
        LicenseStore(context).save(LicenseApiBundle(b64url(payload), b64url(sign(payload)), "ES256", "refresh-secret"))
        assertEquals("refresh-secret", LicenseStore(context).load()!!.refreshToken)
        val tokens = context.getSharedPreferences("drivelab_secure_tokens", Context.MODE_PRIVATE).all.values
        // load hands back the plain token, yet no stored preference value contains it as text.
        assertFalse(tokens.any { "refresh-secret" in it.toString() })

        val manager = startedManager()
        // initialize checks the stored certificate again; the test's signature fails, giving ERROR
        // with the verifier's message.
        assertEquals(LicenseCondition.ERROR, manager.state.value.condition)
        assertEquals("The license certificate signature is invalid.", manager.state.value.message)

        // A stored token is enough for the request to go out; the server refuses it, so the call
        // returns false.
        assertFalse(runBlocking { manager.refresh(force = true) })
        val (path, body) = LicenseServerStandIn.received.last()
        assertEquals("/v1/refresh", path)
        // The signed string joins the literal "refresh", installation_id, timestamp, nonce and app
        // version with '|'. Rebuilt from the body, it must verify under the device public key
        // taken from the request code.
        val proof = "refresh|${body.getString("installation_id")}|${body.getLong("timestamp")}|${body.getString("nonce")}|2.4.0"
        val deviceKey = KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(request.getString("device_public_key"))))
        val verifier = Signature.getInstance("SHA256withECDSA").apply { initVerify(deviceKey); update(proof.toByteArray()) }
        assertTrue(verifier.verify(Base64.getUrlDecoder().decode(body.getString("proof_signature"))))
        assertFalse(manager.state.value.canUseFullApp)
    }

    @Test
    fun certificateSignatureIsCheckedAgainstTheKeyPassed() {
        val payload = certificate("install-1", "ab".repeat(32))
        // Accepted when checked against the key that made the signature.
        val certificate = LicenseCrypto.verifyAndParse(b64url(payload), b64url(sign(payload)), testPublicKey)
        assertEquals("install-1", certificate.installationId)
        assertEquals(3_000L, certificate.graceUntil)
        // 1.7.0 even though certificate() writes no min_app_version: the parser fills it in.
        assertEquals("1.7.0", certificate.minAppVersion)

        // Swapping the installation id while keeping the original signature leaves bytes that no
        // longer match what was signed.
        val tampered = String(payload).replace("install-1", "install-2").toByteArray()
        val otherKey = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        for ((signedPayload, key) in listOf(
            tampered to testPublicKey,
            payload to Base64.getEncoder().encodeToString(otherKey.public.encoded),
        )) {
            val error = assertThrows(IllegalArgumentException::class.java) {
                // The signature is always over the original payload; only the payload presented or
                // the key changes between cases.
                LicenseCrypto.verifyAndParse(b64url(signedPayload), b64url(sign(payload)), key)
            }
            // Both failures raise IllegalArgumentException with the same message.
            assertEquals("The license certificate signature is invalid.", error.message)
        }
    }

    @Test
    fun fullAccessNeedsAnActiveOrGraceConditionAndAFullCertificate() {
        val full = LicenseCertificate(1, "drivelab-telem", "LIC-1", "full", "i", "h", 1_000L, 2_000L, 3_000L, 1, 1, "1.7.0")
        // Edition is compared without regard to case: FULL during OFFLINE_GRACE still grants full
        // use.
        assertTrue(LicenseState(LicenseCondition.OFFLINE_GRACE, full.copy(edition = "FULL")).canUseFullApp)
        // REVOKED and EXPIRED refuse even a full certificate, and ACTIVE refuses any edition but
        // full.
        assertFalse(LicenseState(LicenseCondition.REVOKED, full).canUseFullApp)
        assertFalse(LicenseState(LicenseCondition.EXPIRED, full).canUseFullApp)
        assertFalse(LicenseState(LicenseCondition.ACTIVE, full.copy(edition = "basic")).canUseFullApp)
        // Status label for a revoked licence: FREE, a bullet, then the condition.
        assertEquals("FREE • LICENSE REVOKED", LicenseState(LicenseCondition.REVOKED, full).statusLabel)
    }

    @Test
    fun versionsAndKeyHashesCompareAsTheRulesNeed() {
        // Segments compare as numbers, so 2.4.0 sits below 2.10.0 even though it sorts after it as
        // text.
        assertTrue(LicenseCrypto.compareVersions("2.4.0", "1.7.0") > 0)
        assertTrue(LicenseCrypto.compareVersions("2.4.0", "2.10.0") < 0)
        // A missing segment counts as 0, and a hyphenated suffix is ignored.
        assertEquals(0, LicenseCrypto.compareVersions("2.4", "2.4.0"))
        assertEquals(0, LicenseCrypto.compareVersions("2.4.0-beta", "2.4.0"))
        // sha256Hex gives lowercase hex, 64 characters for the 32-byte digest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", LicenseCrypto.sha256Hex("abc".toByteArray()))
    }
}
