/*
 * Exercises AppUpdateManager and the update composables against UpdateServerStandIn, whose
 * install, withdraw and request log are reset before every test. Test APKs are built on the fly by
 * aapt from a minimal manifest, and the AppUpdate values describing them carry each file's real
 * SHA-256 and length. The tests cover a check with nothing published, a published release whose
 * manifest fails its signature check, the release-notes card, the startup notice, and the private
 * verifyDownloadedApk step, which is reached by reflection.
 */
package com.braretra.drivelab

import android.app.Application
import android.content.Context
import com.braretra.drivelab.ComposeTaps.show
import com.braretra.drivelab.ComposeTaps.tap
import com.braretra.drivelab.ComposeTaps.texts
import com.braretra.drivelab.stubs.UpdateServerStandIn
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun standIn() {
        UpdateServerStandIn.install()
        UpdateServerStandIn.withdraw()
        UpdateServerStandIn.requests.clear()
    }

    /** Builds a real APK (manifest only) with Debian's aapt, the tool the build itself uses. */
    private fun apk(versionCode: Int, versionName: String): File {
        // Each versionCode gets its own source directory.
        val dir = File(context.cacheDir, "apk-src-$versionCode").apply { mkdirs() }
        File(dir, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.braretra.drivelab"
                android:versionCode="$versionCode" android:versionName="$versionName">
                <uses-sdk android:minSdkVersion="26" android:targetSdkVersion="35" /></manifest>""",
        )
        val out = File(dir, "drivelab-$versionName.apk")
        // Packages the manifest against the framework resources into an APK at out.
        val aapt = ProcessBuilder(
            "aapt", "package", "-f", "-M", File(dir, "AndroidManifest.xml").path,
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.path,
        ).redirectErrorStream(true).start()
        // A nonzero exit fails the test with the tool's combined output.
        check(aapt.waitFor() == 0) { aapt.inputStream.bufferedReader().readText() }
        return out
    }

    /**
     * The hash is lowercase hex with two digits per byte, 64 characters in all, and apkSize is the
     * file's length. The update therefore matches the file unless a test changes one of those
     * fields.
     */
    private fun update(file: File, versionCode: Long = 38L, versionName: String = "2.5.0") = AppUpdate(
        1, "drivelab-telem", "com.braretra.drivelab", "stable", versionCode, versionName, false, 26, 0L, "",
        file.name, "/v1/update/apk/${file.name}",
        MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) },
        file.length(),
    )

    @Test
    fun checkWithNothingPublishedShowsUpToDateAndWhenItChecked() {
        val manager = AppUpdateManager(context)
        // check returns false when there is nothing newer, but still records when it checked.
        assertFalse(runBlocking { manager.check(force = true) })
        val state = manager.state.value
        assertEquals(UpdateCondition.CURRENT, state.condition)
        assertTrue(state.lastCheckedAtMs > 0L)
        val activity = show { UpdateSettingsCard(state, {}, {}) }
        val screen = texts(activity)
        assertTrue("UP TO DATE" in screen)
        assertTrue("No newer DriveLab Telem release has been published." in screen)
        assertTrue(screen.any { it.startsWith("Last checked: ") && it != "Last checked: Never" })
    }

    @Test
    fun aPublishedApkIsRefusedUnverifiedAndNothingIsDownloaded() {
        // Only the APK is published, so the check fails at the manifest signature and no update is
        // kept.
        UpdateServerStandIn.publish(apk(38, "2.5.0"))
        val manager = AppUpdateManager(context)
        assertFalse(runBlocking { manager.check(force = true) })
        assertEquals(UpdateCondition.ERROR, manager.state.value.condition)
        assertEquals("The update manifest signature is invalid.", manager.state.value.message)
        assertNull(manager.state.value.update)

        // With no update kept, downloading is refused before any request is made.
        assertFalse(runBlocking { manager.downloadAndInstall() })
        assertEquals("Check for an update before downloading.", manager.state.value.message)
        // The only request was the latest-release check, so nothing was downloaded.
        assertEquals(listOf("/v1/update/latest"), UpdateServerStandIn.requests.toList())
        assertTrue(File(context.cacheDir, "app-updates").listFiles().isNullOrEmpty())
    }

    @Test
    fun releaseNotesShowTheirEntriesAndMarkTheReleaseSeen() {
        val activity = show { UpdateSettingsCard(UpdateState(), {}, {}) }
        // NEW shows until the release notes are viewed.
        assertTrue("NEW" in texts(activity))
        tap(activity, "VIEW")
        val screen = texts(activity)
        assertTrue(listOf("CURRENT RELEASE", "DriveLab Telem 2.4.0", "DriveLab Telem 1.9.7").all { it in screen })
        assertFalse("NEW" in screen)
        val notes = context.getSharedPreferences("drivelab_release_notes", Context.MODE_PRIVATE)
        // Viewing stores a seen flag for the current release in a separate preferences file.
        assertTrue(notes.getBoolean("seen_release_37_automatic_intelligence_final", false))
    }

    @Test
    fun startupNoticeLaterHidesThatVersionAndARequiredUpdateStays() {
        val offered = update(apk(38, "2.5.0"))
        val activity = show { StartupUpdateManagedNotice(UpdateState(UpdateCondition.AVAILABLE, offered), {}) }
        assertTrue("DriveLab Update Available" in texts(activity))
        // Later hides the notice for this version.
        tap(activity, "Later")
        assertFalse("DriveLab Update Available" in texts(activity))

        val required = show { StartupUpdateManagedNotice(UpdateState(UpdateCondition.AVAILABLE, offered.copy(required = true)), {}) }
        // A required update offers no Later button.
        assertFalse("Later" in texts(required))
        // Pressing back does not dismiss a required notice.
        ShadowDialog.getLatestDialog().onBackPressed()
        assertTrue("DriveLab Update Required" in texts(required))
    }

    /** Runs AppUpdateManager's own check of a downloaded APK and returns its refusal. */
    private fun refusal(update: AppUpdate, file: File): String? {
        // verifyDownloadedApk is private, so it is called by reflection. It refuses by throwing,
        // and invoke wraps that in an InvocationTargetException whose target carries the message.
        val check = AppUpdateManager::class.java.getDeclaredMethod("verifyDownloadedApk", AppUpdate::class.java, File::class.java)
        check.isAccessible = true
        return try {
            check.invoke(AppUpdateManager(context), update, file)
            null
        } catch (error: InvocationTargetException) {
            error.targetException.message
        }
    }

    @Test
    fun downloadedApkMustMatchTheSignedSizeAndHashAndBeReadable() {
        val file = apk(38, "2.5.0")
        val good = update(file)
        // A size one byte over the file's length is refused.
        assertEquals("The downloaded APK size does not match the signed manifest.", refusal(good.copy(apkSize = file.length() + 1), file))
        assertEquals("The downloaded APK failed SHA-256 verification.", refusal(good.copy(apkSha256 = "0".repeat(64)), file))
        // Robolectric's package manager reads no APK archive, so the package, version and signer
        // checks that follow are not reached here: an APK that cannot be inspected is refused.
        assertEquals("Android could not inspect the downloaded APK.", refusal(good, file))
    }
}
