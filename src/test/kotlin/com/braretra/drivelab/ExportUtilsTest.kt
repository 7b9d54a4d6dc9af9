/*
 * Checks that shareSessionCard renders a session to a PNG in the cache's shared folder. It must
 * launch a chooser wrapping an ACTION_SEND that streams the image through the FileProvider, with
 * read permission and a text summary. forgetFileProviderRoots is also used by the story-sharing
 * test, since FileProvider caches its roots statically across tests.
 */
package com.braretra.drivelab

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExportUtilsTest {
    @Test
    fun aSessionCardIsWrittenAsPngAndSharedThroughTheFileProvider() {
        forgetFileProviderRoots()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // maxSpeedMph of 105.04 should appear rounded to one decimal, as 105.0 MPH, in the share
        // text.
        val session = SessionSummary(
            id = "abcdef123456", startedAtMs = 0L, endedAtMs = 60_000L, durationSeconds = 60.0,
            maxSpeedMph = 105.04, peakG = 1.2, distanceMeters = 1609.344, zeroTo60 = 4.3,
            quarterMile = 12.1, quarterTrapMph = 105.0, maxDriftAngleDeg = 30.0, driftScore = 455,
            abuseScore = 3, crashCount = 0, sourceAddress = "10.0.0.2", isDemo = false,
        )
        ExportUtils.shareSessionCard(activity, session)

        // nextStartedActivity returns the intent the activity started and removes it from the
        // shadow's queue.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Top speed: 105.0 MPH"))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file name takes the first eight characters of the session id, under the provider's
        // shared path.
        assertEquals("content://com.braretra.drivelab.files/shared/drivelab-session-abcdef12.png", uri.toString())
        val png = File(activity.cacheDir, "shared/drivelab-session-abcdef12.png").readBytes()
        // Compares the first four bytes of the written file with the start of the PNG file
        // signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
    }
}

/** FileProvider keeps each authority's roots in a static cache, while each test has its own cache dir. */
internal fun forgetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}
